/*
 * Runnable posted by SnackbarBuilder.show that dismisses the same snackbar when the delay expires.
 */
package com.norveza;

final class SnackbarDismissTask implements Runnable {
    private SnackbarBuilder snackbar;

    SnackbarDismissTask(SnackbarBuilder snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void run() {
        snackbar.dismiss();
    }
}
