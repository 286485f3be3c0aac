/*
 * View that draws its progress as a clockwise arc inside its own bounds. setProgress stores the
 * fraction and requests a redraw, and the value survives instance-state saving through
 * WheelSavedState.
 */
package com.norveza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Load spinner over a link head's favicon: an arc that grows with the page's load progress (0..1).
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF bounds = new RectF();

	private float progress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp in pixels, for example 8 px at density 2.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(33, 150, 243));
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the whole stroke inside the view: with an 8 px stroke
		// and a 48 px view, the arc's box runs from 4 to 44.
		final float inset = paint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// The arc starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 draws a
		// quarter circle.
		canvas.drawArc(bounds, -90, 360 * progress, false, paint);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final WheelSavedState state = new WheelSavedState(super.onSaveInstanceState());
		state.progress = progress;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State not created by this class goes to the superclass unchanged.
		if (!(state instanceof WheelSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		super.onRestoreInstanceState(((WheelSavedState) state).getSuperState());
		setProgress(((WheelSavedState) state).progress);
	}

	static class WheelSavedState extends BaseSavedState {

		public static final Parcelable.Creator<?> CREATOR = new WheelSavedStateCreator();

		float progress;

		WheelSavedState(Parcelable superState) {
			super(superState);
		}

		WheelSavedState(Parcel in) {
			super(in);
			progress = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The superclass data is written first and the float last; the Parcel constructor
			// reads them in that same order.
			super.writeToParcel(out, flags);
			out.writeFloat(progress);
		}
	}
}
