package com.norveza;

/**
 * Advances the tutorial steps
 */
final class TutorialAdvancer implements Runnable {
    /**
     * Instance of TutorialActivity
     */
    private TutorialActivity activity;

    /**
     * Class constructor
     * 
     * @param activity TutorialActivity
     */
    TutorialAdvancer(final TutorialActivity activity) {
        this.activity = activity;
    }

    /**
     * Jumps straight to tutorial step 3, whatever step is showing when this runs.
     */
    @Override
    public void run() {
        this.activity.showStep(3);
    }
}
