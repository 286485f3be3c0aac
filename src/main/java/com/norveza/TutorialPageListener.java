/*
 * On click, asks the tutorial activity to show step 2, whatever step is shown now.
 */
package com.norveza;

import android.view.View;

final class TutorialPageListener implements View.OnClickListener {
    private TutorialActivity activity;

    TutorialPageListener(TutorialActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        activity.showStep(2);
    }
}
