/*
 * Seek bar listener that turns the configurator's two bars into the selected spring's tension and
 * friction. Each progress value is scaled to a display value, converted for the spring config and
 * shown in its label. It writes into the shared mSelectedSpringConfig, so whichever config
 * SpringSelectedListener last picked is the one that changes.
 */
package com.facebook.rebound.ui;

import android.widget.SeekBar;

import com.facebook.rebound.OrigamiValueConverter;

final class SeekbarListener
  implements SeekBar.OnSeekBarChangeListener {
  private SpringConfiguratorView view;

  private SeekbarListener(SpringConfiguratorView view) {
    this.view = view;
  }

  SeekbarListener(SpringConfiguratorView view, byte b) {
    this(view);
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    // fromUser is not checked, so progress set in code also rewrites the config and the label.
    if (seekBar == view.mTensionSeekBar) {
      // Example: progress 50000 gives tension 100.0, and progress 100000 gives 200.0.
      float tValue = (progress) * 200.0F / 100000.0F + 0.0F;

      // The config stores the converted value, while the label shows the unconverted one.
      view.mSelectedSpringConfig.tension = OrigamiValueConverter.tensionFromOrigamiValue(tValue);
      String tension = SpringConfiguratorView.DECIMAL_FORMAT.format(tValue);
      view.mTensionLabel.setText("T:" + tension);
    }

    if (seekBar == view.mFrictionSeekBar) {
      // Example: progress 50000 gives friction 25.0, and progress 100000 gives 50.0.
      float fValue = (progress) * 50.0F / 100000.0F + 0.0F;

      view.mSelectedSpringConfig.friction = OrigamiValueConverter.frictionFromOrigamiValue(fValue);
      String friction = SpringConfiguratorView.DECIMAL_FORMAT.format(fValue);
      view.mFrictionLabel.setText("F:" + friction);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
  }
