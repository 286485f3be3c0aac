package com.norveza;

import android.view.View;
import android.view.WindowManager;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;

/**
 * Spring listener moving the close bubble
 * along its animation.
 */
final class BubbleSpringListener extends SimpleSpringListener {
	private CloseBubble bubble;
	private WindowManager windowManager;
	
	/**
	 * Class constructor
	 * @param bubble CloseBubble that is being animated.
	 * @param windowManager Window manager holding the bubble
	 */
	BubbleSpringListener(final CloseBubble bubble, final WindowManager windowManager)
	{
		super();
		this.bubble = bubble;
		this.windowManager = windowManager;
	}
	
	/**
	 * Each spring update moves the bubble window. x uses originX and targetX, y uses originY and
	 * targetY, each truncated to int.
	 */
	@Override
	public final void onSpringUpdate(final Spring spring) {
		try {
	        final double val = spring.getCurrentValue();	
	        final double animX = SpringUtil.mapValueFromRangeToRange(val, 0.0, 1.0, this.bubble.originX, this.bubble.targetX);
	        final double animY = SpringUtil.mapValueFromRangeToRange(val, 0.0, 1.0, this.bubble.originY, this.bubble.targetY);
	        
	        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.bubble.getLayoutParams();
	        layoutParams.x = (int) animX;
	        layoutParams.y = (int) animY;
	        this.windowManager.updateViewLayout(this.bubble, layoutParams);
            // A bubble marked not visible is set GONE once the spring value passes 0.999. Any
            // exception during the update is swallowed.
            if (!this.bubble.visible && (spring.getCurrentValue() > 0.999)) { 
            	this.bubble.setVisibility(View.GONE);
            }
        } catch (Exception x) { }	
	}
}
