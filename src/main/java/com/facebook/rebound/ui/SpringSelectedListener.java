/*
 * Spinner listener that makes the picked spring config the selected one and then moves the seek
 * bars to its values.
 */
package com.facebook.rebound.ui;

import android.view.View;
import android.widget.AdapterView;

final class SpringSelectedListener
  implements AdapterView.OnItemSelectedListener {
  private SpringConfiguratorView configuratorView;

  private SpringSelectedListener(SpringConfiguratorView view) {
    this.configuratorView = view;
  }

  SpringSelectedListener(SpringConfiguratorView view, byte b) {
    this(view);
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view,
      int pos, long id) {
    // pos indexes mSpringConfigs directly, so the spinner's items must be in the same order.
    this.configuratorView.mSelectedSpringConfig = this.configuratorView.mSpringConfigs.get(pos);
    // The selection is made first so that the progress changes this causes are written into the
    // newly picked config, not the old one.
    this.configuratorView.updateSeekBarsForSpringConfig(this.configuratorView.mSelectedSpringConfig);
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
