/*
 * Cancel button of a page's confirm() dialog: cancelling the JsResult makes the page's confirm()
 * return false.
 */
package com.norveza;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {

	private JsResult result;
	
	JsConfirmCancelListener(final JsResult result){
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();

	}

}
