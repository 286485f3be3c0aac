package com.norveza;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Back or outside-touch dismissal makes the page's prompt() return null and its confirm() false.
 */
final class JsPromptDismissListener implements DialogInterface.OnCancelListener {
	
	private JsResult result;
	
	JsPromptDismissListener(final JsResult result){
		this.result = result;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();

	}

}
