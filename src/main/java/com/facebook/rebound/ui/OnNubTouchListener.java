/*
 * Touch listener that flips the configurator panel between its two positions once per gesture, by
 * calling togglePosition on the view it was built with.
 */
package com.facebook.rebound.ui;

import android.view.MotionEvent;
import android.view.View;

final class OnNubTouchListener implements View.OnTouchListener {
  private SpringConfiguratorView view;

  private OnNubTouchListener(SpringConfiguratorView view) {
    this.view = view;
  }

  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  OnNubTouchListener(SpringConfiguratorView view, byte b) {
    this(view);
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // Only the initial press acts. Moves and releases are ignored.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      view.togglePosition();
    }
    // Returning true for every action consumes the whole gesture.
    return true;
  }
}
