/*
 * A FrameLayout that paints the signin_btn drawable as its background and centres a fixed white
 * sign-in label. The one-argument constructor delegates with null attributes; layout inflation
 * uses the two-argument one.
 */
package com.norveza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
	private TextView label;

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.signin_btn);
		label = new TextView(getContext());
		label.setText("Sign in with Google");
		label.setTextColor(0xffffffff);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		addView(label, params);
	}
	
}
