package com.facebook.rebound.ui;

import com.facebook.rebound.h;
import com.facebook.rebound.l;

class a_2 implements l {
  final SpringConfiguratorView a;

  private a_2(SpringConfiguratorView view) {
    this.a = view;
  }

  @Override
  public void a(h spring) {
    // Example: with f 100, e_3 300 and spring value 0.5, translation is 200.
    float currentValue = (float) spring.b();
    float startValue = a.f;
    // Map the spring value linearly from the start to the end translation.
    float mappedValue = currentValue * (a.e_3 - startValue) + startValue;
    a.setTranslationY(mappedValue);
  }

  a_2(SpringConfiguratorView view, byte b) {
    this(view);
  }
}
