package com.norveza;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens demo.html webpage
 */
final class DemoLinkLauncher implements Runnable {
    /**
     * Instance of TutorialActivity
     */
    private TutorialActivity activity;

    /**
     * Class constructor
     * 
     * @param activity TutorialActivity
     */
    DemoLinkLauncher(final TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // getLocationInWindow fills [x, y]. Only y is passed on, as bubbleTop, so the opened page
        // lines up with the arrow2 view.
        final int[] coords = new int[2];
        this.activity.findViewById(R.id.arrow_2).getLocationInWindow(coords);

        // The demo page opens in web mode. The norveza flag is set on the intent.
        final Intent intent = new Intent(this.activity, OpenLinkActivity.class);
        intent.setData(Uri.parse("norveza://reader_asset/html/demo.html"));
        intent.putExtra("norveza", true);
        intent.putExtra("webMode", true);
        intent.putExtra("bubbleTop", coords[1]);
        this.activity.startActivity(intent);
    }
}
