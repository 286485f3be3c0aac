/*
 * Shows a one-line message with an action button in its own overlay window at the bottom of the
 * screen, and removes it after a delay or when dismiss is called. Setters set text, action and an
 * optional analytics event name before show; dismiss reports under that name whether the action
 * was used. SnackbarDismissTask calls dismiss back when the delay ends.
 */
package com.norveza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.analytics.Analytics;

/**
 * Simple snackbar view implementation. Calling show while the snackbar is already
 * showing does nothing.
 */
public final class SnackbarBuilder {
    private String title;
    private String actionText;
    private String analyticsName;
    private View.OnClickListener actionListener;
    private Context context;
    private LinearLayout layout;
    private boolean showing;
    private Handler handler;
    /**
     * Set by dismissAsClicked just before dismiss, so the analytics event can tell an action click
     * from a timeout.
     */
    private boolean clicked = false;

    public SnackbarBuilder(Context context) {
        this.context = context;
    }

    public final SnackbarBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public final SnackbarBuilder setRestoreSessionTitle(int id) {
        this.title = context.getResources().getString(R.string.restore_session);
        return this;
    }

    public final SnackbarBuilder setActionText(int id) {
        actionText = context.getResources().getString(id);
        return this;
    }

    public final SnackbarBuilder setAnalyticsName(String name) {
        this.analyticsName = name;
        return this;
    }

    public final SnackbarBuilder setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public final void show(int duration) {
        // layout doubles as the showing marker: it is non-null from addView until dismiss removes
        // the window.
        if (layout == null) {
            layout = new LinearLayout(context);
            View.inflate(context, R.layout.snackbar, layout);
            // A TYPE_PHONE window floats above other apps and needs the system alert window
            // permission; FLAG_NOT_FOCUSABLE lets key input pass to the window beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.windowAnimations = R.style.AnimationPopup;
            TextView text = (TextView)layout.findViewById(R.id.message);
            // Text and listener are read now, so setters called after show do not change the
            // visible snackbar.
            text.setText(title);
            TextView action = (TextView)layout.findViewById(R.id.action_btn);
            action.setText(actionText);
            action.setOnClickListener(actionListener);
            WindowManager windowManager = (WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE);
            windowManager.addView(layout, params);
            showing = true;

            // new Handler() binds to the calling thread's looper, so show must run on a looper
            // thread. dismiss cancels the task, so it never dismisses a later show.
            handler = new Handler();
            // duration is in milliseconds, as postDelayed expects.
            handler.postDelayed(new SnackbarDismissTask(this), duration);
        }
    }

    public final void dismiss() {
        if (layout != null) {
            WindowManager windowManager = (WindowManager)context.getSystemService(
                Context.WINDOW_SERVICE);
            // A second dismiss finds layout null and does nothing, so the analytics event is sent
            // once per show.
            windowManager.removeView(layout);
            handler.removeCallbacksAndMessages(null);
            layout = null;
            showing = false;

            if (analyticsName != null) {
                Analytics.track(analyticsName)
                    .put("clicked", Boolean.toString(clicked))
                    .send();
            }
        }
    }

    public final void dismissAsClicked() {
        clicked = true;
        dismiss();
    }

    public final boolean isShowing() {
        return showing;
    }
}
