/*
 * Spring listener that slides the configurator view vertically, mapping spring value 0 to
 * mRevealPx and 1 to mStashPx, so the panel follows the spring as it moves.
 */
package com.facebook.rebound.ui;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;

class RevealerSpringListener implements SpringListener {
  final SpringConfiguratorView view;

  private RevealerSpringListener(SpringConfiguratorView view) {
    this.view = view;
  }

  @Override
  public void onSpringUpdate(Spring spring) {
    // Example: with mRevealPx 100, mStashPx 300 and spring value 0.5, translation is 200.
    float currentValue = (float) spring.getCurrentValue();
    float startValue = view.mRevealPx;
    // Map the spring value linearly from the start to the end translation.
    float mappedValue = currentValue * (view.mStashPx - startValue) + startValue;
    view.setTranslationY(mappedValue);
  }

  /**
   * The byte argument is unused; it only forwards to the private constructor.
   */
  RevealerSpringListener(SpringConfiguratorView view, byte b) {
    this(view);
  }
}
