/*
 * Cancel button of a page's prompt() dialog: cancelling the JsPromptResult makes the page's
 * prompt() call return null.
 */
package com.norveza;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnClickListener {
	
	private JsPromptResult result;
	
	JsPromptCancelListener(final JsPromptResult result){
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();

	}

}
