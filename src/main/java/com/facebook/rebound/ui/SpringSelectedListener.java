package com.facebook.rebound.ui;

import android.view.View;
import android.widget.AdapterView;

import com.facebook.rebound.j;

final class e
  implements AdapterView.OnItemSelectedListener {
  private SpringConfiguratorView a;

  private e(SpringConfiguratorView view) {
    this.a = view;
  }

  e(SpringConfiguratorView view, byte b) {
    this(view);
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view,
      int pos, long id) {
    // pos indexes a.c directly, so the spinner's items must be in the same order as a.c.
    this.a.n = (j) this.a.c.get(pos);
    SpringConfiguratorView.access$2000(this.a, this.a.n);
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
