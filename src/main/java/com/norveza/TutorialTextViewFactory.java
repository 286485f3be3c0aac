/*
 * Creates the TextViews that a ViewSwitcher in the tutorial swaps between: full-size,
 * top-anchored, horizontally centered text in the asset font fonts/PatrickHandSC.ttf.
 */
package com.norveza;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class TutorialTextViewFactory implements ViewSwitcher.ViewFactory {
    private TutorialActivity activity;

    TutorialTextViewFactory(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View makeView() {
        // The switcher calls makeView for each child it needs, and each call loads the font from
        // assets again.
        TextView textView = new TextView(activity);
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Size 28 is in scaled pixels, the default unit of setTextSize(float).
        textView.setTextSize(28);
        textView.setTextColor(activity.getResources().getColor(R.color.tut_text));
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/PatrickHandSC.ttf");
        textView.setTypeface(font);
        return textView;
    }
}
