package com.facebook.rebound.ui;

import android.view.MotionEvent;
import android.view.View;

final class b_2 implements View.OnTouchListener {
  private SpringConfiguratorView a;

  private b_2(SpringConfiguratorView view) {
    this.a = view;
  }

  b_2(SpringConfiguratorView view, byte b) {
    this(view);
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // Only the initial press acts. Moves and releases are ignored.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      SpringConfiguratorView.access$2500(a);
    }
    // Returning true for every action consumes the whole gesture.
    return true;
  }
}
