/*
 * OK button of a page's alert() dialog: confirming the JsResult lets the blocked alert() call
 * return.
 */
package com.norveza;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
	
	private JsResult result;
	
	JsAlertOkListener(final JsResult result){
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}

}
