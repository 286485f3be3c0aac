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
    // Example: with mStashPx 100, mRevealPx 300 and spring value 0.5, translation is 200.
    float currentValue = (float) spring.getCurrentValue();
    float startValue = view.mStashPx;
    // Map the spring value linearly from the start to the end translation.
    float mappedValue = currentValue * (view.mRevealPx - startValue) + startValue;
    view.setTranslationY(mappedValue);
  }

  RevealerSpringListener(SpringConfiguratorView view, byte b) {
    this(view);
  }
}
