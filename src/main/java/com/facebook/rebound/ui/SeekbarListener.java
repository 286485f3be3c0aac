package com.facebook.rebound.ui;

import android.widget.SeekBar;

final class c
  implements SeekBar.OnSeekBarChangeListener {
  private SpringConfiguratorView a;

  private c(SpringConfiguratorView view) {
    this.a = view;
  }

  c(SpringConfiguratorView view, byte b) {
    this(view);
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    if (seekBar == a.i) {
      // Example: progress 50000 gives tension 100.0, and progress 100000 gives 200.0.
      float tValue = (progress) * 200.0F / 100000.0F + 0.0F;

      a.n.b = android.support.v4.os.a_2.a(tValue);
      String tension = SpringConfiguratorView.a.format(tValue);
      a.m_2.setText("T:" + tension);
    }

    if (seekBar == a.j_2) {
      // Example: progress 50000 gives friction 25.0, and progress 100000 gives 50.0.
      float fValue = (progress) * 50.0F / 100000.0F + 0.0F;

      a.n.a = android.support.v4.os.a_2.c(fValue);
      String friction = SpringConfiguratorView.a.format(fValue);
      a.l.setText("F:" + friction);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
  }
