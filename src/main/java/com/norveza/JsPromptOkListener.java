/*
 * OK button of a page's prompt() dialog, passing the dialog's input text back as prompt()'s return
 * value.
 */
package com.norveza;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptOkListener implements DialogInterface.OnClickListener {
	
	private View promptView;
	
	private JsPromptResult result;
	
	JsPromptOkListener(final View promptView, final JsPromptResult result){
		this.promptView = promptView;
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, so edits to the default value reach the page.
		String value = ((EditText) promptView.findViewById(R.id.input)).getText().toString();
		result.confirm(value);
	}

}
