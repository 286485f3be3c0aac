/*
 * A floating overlay view that springs a close target in from below the bottom edge and back,
 * centered horizontally. A size setting picks one of three layouts and its pixel size. show and
 * hide record the current position as origin and a vertical target, then drive a spring from 0 to
 * 1. The BubbleSpringListener reads the shared origin and target fields together with the window
 * manager.
 */
package com.norveza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class CloseBubble extends FrameLayout {
  boolean visible = true;
  int originX;
  int originY;
  int targetY;
  int targetX;
  private final Context context;
  private int bubbleSize;
  private Spring spring;

  public CloseBubble(Context context, int bubbleSizeConfig) {
    super(context);
    this.context = context;
    // 0 picks the small layout, 1 the normal one, and any other value, negatives included, the
    // large one.
    if (bubbleSizeConfig == 0) {
      inflate(this.context, R.layout.close_bubble_small, this);
      bubbleSize = this.context.getResources().getDimensionPixelSize(R.dimen.close_bubble_size_small);
    }
    else if (bubbleSizeConfig == 1) {
      inflate(this.context, R.layout.close_bubble, this);
      bubbleSize = this.context.getResources().getDimensionPixelSize(R.dimen.close_bubble_size);
    }
    else {
      inflate(this.context, R.layout.close_bubble_large, this);
      bubbleSize = this.context.getResources().getDimensionPixelSize(R.dimen.close_bubble_size_large);
    }

    final WindowManager.LayoutParams params =
        new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSPARENT);

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
    // Centers the bubble: on a 1080px-wide screen with a 150px bubble, x is (1080 - 150) / 2 =
    // 465.
    params.x = (metrics.widthPixels - bubbleSize) / 2;
    // With BOTTOM gravity y is measured up from the bottom edge, so -2 × size starts below the
    // screen (-300 for 150px), while show targets y = size, one bubble height above the edge.
    params.y = -(bubbleSize * 2);
    setLayoutParams(params);
    spring = SpringSystem.create().createSpring();
    final WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    spring.setSpringConfig(new SpringConfig(220, 23));
    spring.addListener(new BubbleSpringListener(this, windowManager));
    // The view stays GONE until show is first called.
    setVisibility(GONE);
  }

  public final void show() {
    visible = true;
    setVisibility(VISIBLE);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    originX = params.x;
    originY = params.y;
    targetX = params.x;
    targetY = bubbleSize;
    // Resetting to 0 before setting end 1 restarts the run from the recorded origin on every call.
    spring.setCurrentValue(0);
    spring.setEndValue(1);
  }

  public final void hide() {
    // hide does not change visibility, so the view stays VISIBLE while it slides back down to -2 ×
    // size.
    visible = false;
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    originX = params.x;
    originY = params.y;
    targetX = params.x;
    targetY = -(bubbleSize * 2);
    spring.setCurrentValue(0);
    spring.setEndValue(1);
  }

  public final int getBubbleSize() {
    return bubbleSize;
  }
}
