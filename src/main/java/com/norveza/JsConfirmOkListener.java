/*
 * OK button of a page's confirm() dialog: confirming the JsResult makes the page's confirm()
 * return true.
 */
package com.norveza;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {
	
	private JsResult result;
	
	JsConfirmOkListener(final JsResult result){
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}

}
