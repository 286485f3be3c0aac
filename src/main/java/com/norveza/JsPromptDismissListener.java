package com.norveza;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

/**
 * Back or outside-touch dismissal makes the page's prompt() return null.
 */
final class JsPromptDismissListener implements DialogInterface.OnCancelListener {
	
	private JsPromptResult result;
	
	JsPromptDismissListener(final JsPromptResult result){
		this.result = result;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();

	}

}
