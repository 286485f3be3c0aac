/*
 * Click handler that forwards each click to the content view's reportIssue method.
 */
package com.norveza;

import android.view.View;

final class ReportIssueListener implements View.OnClickListener {
    private ContentView contentView;

    ReportIssueListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.reportIssue();
    }
}
