/*
 * Handles page-level WebView events for NorvezaView tabs: loading progress, favicons and touch
 * icons, titles, JavaScript dialogs and new-window requests. onReceivedTitle is where a visit is
 * recorded. It fills the view's LinkInfo, has LinkOpenTracker record it, refreshes the saved state
 * and toolbar, and sets the title-updated flag that NorvezaWebViewClient.onPageFinished checks.
 * Each JavaScript dialog hands its JsResult to the listener classes.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.analytics.DeviceInfo;
import com.norveza.data.DatabaseHandler;
import com.squareup.picasso.Picasso;

public final class NorvezaChromeClient extends WebChromeClient {

	private final Context context;
	
	private final Picasso imageLoader;
	
	private Picasso.Listener errorListener = new ImageLoadErrorLogger(this);
	
	public NorvezaChromeClient(final Context context){
		this.context = context;
		this.imageLoader = new Picasso.Builder(this.context).listener(errorListener).build();
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		try{
			final NorvezaView wv = (NorvezaView)view;
			// WebView reports 0 to 100 and the wheel takes a fraction, so 45 becomes 0.45. A
			// missing wheel's NullPointerException is caught and the update skipped.
			wv.getProgressWheel().setProgress(newProgress / 100f);
		} catch (final NullPointerException e){
		}
	}
	
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		final NorvezaView wv = (NorvezaView)view;
		try{
			// Once a touch icon is loaded it takes precedence, so later plain favicons are
			// ignored.
			if(!wv.isTouchIconLoaded()){
				wv.getFaviconView().setImageBitmap(icon.copy(icon.getConfig(), true));
				wv.setFaviconLoaded(true);
			}
		} catch (Exception e) {
			Log.e("fwcc", " " + e.getMessage(), e);
		}
		super.onReceivedIcon(view, icon);
	}
	
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		final NorvezaView wv = (NorvezaView)view;
		try{
			if(!wv.isTouchIconLoaded() && url != null){
				final Drawable errorDrawable;
				// getDrawable with a Theme argument exists only from API 21; older versions use
				// the one-argument form.
				if(DeviceInfo.sdkVersion < 21){
					errorDrawable = this.context.getResources().getDrawable(R.drawable.browser);
				}else{
					errorDrawable = this.context.getResources().getDrawable(R.drawable.browser, null);
				}
				// The browser drawable shows while the icon loads and stays if the load fails.
				imageLoader.load(url).placeholder(errorDrawable).error(errorDrawable).into(wv.getFaviconView());
				// Both flags are set as soon as the load is queued, not when it completes, so
				// onReceivedIcon stops overriding it.
				wv.setTouchIconLoaded(true);
				wv.setFaviconLoaded(true);
			}
		} catch(Exception e) {
			Log.e("fwcc", " " + e.getMessage(), e);
		}
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		final NorvezaView wv = (NorvezaView)view;
		// Title and URL must be set before trackLinkOpen, which reads them and then replaces the
		// LinkInfo.
		wv.getLinkInfo().setTitle(title);
		wv.getLinkInfo().setUrl(wv.getPageUrl());
		wv.getLinkOpenTracker().trackLinkOpen();
		wv.setItemSaved(DatabaseHandler.getInstance(context).isSaved(wv.getPageUrl()));
		if(wv.isActive()){
			wv.getController().updateToolbar(wv);
		}
		// Marks the page as handled so onPageFinished skips its own saved-state lookup.
		wv.setTitleUpdated(true);
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		AlertDialog.Builder dialogBuilder;
		// Dialogs are themed only on sdkVersion 15 and up; older devices get the default theme.
		if(DeviceInfo.sdkVersion > 14){
			dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}else{
			dialogBuilder = new AlertDialog.Builder(context);
		}
		dialogBuilder.setTitle("The page at " + url + " says:")
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new JsAlertOkListener(result)).setCancelable(false);
		 AlertDialog dialog = dialogBuilder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		// true tells the WebView that this client shows the dialog and will resolve the result.
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		AlertDialog.Builder dialogBuilder;
		// OK confirms; Cancel, back and an outside touch all cancel. Each way out of the dialog
		// resolves the result.
		if(DeviceInfo.sdkVersion > 14){
			dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("The page at " + url + " says:")
			.setMessage(message).setPositiveButton(android.R.string.ok, new JsConfirmOkListener(result))
			.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(result))
			.setOnCancelListener(new JsPromptDismissListener(result));
		}else{
			dialogBuilder = new AlertDialog.Builder(context).setTitle("The page at " + url + " says:").setMessage(message).setPositiveButton(
					android.R.string.ok, new JsConfirmOkListener(result)).setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(result))
					.setOnCancelListener(new JsPromptDismissListener(result));
		}
		AlertDialog dialog = dialogBuilder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		return true;
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		LayoutInflater factory = LayoutInflater.from(context);
        // The prompt layout shows the page's message and prefills the input with defaultValue.
        // JsPromptOkListener reads that same input on OK.
        final View v = factory.inflate(R.layout.js_prompt, null);
        ((TextView) v.findViewById(R.id.msg_text)).setText(message);
        ((EditText) v.findViewById(R.id.input)).setText(defaultValue);
		AlertDialog.Builder dialogBuilder;
		if(DeviceInfo.sdkVersion > 14){
			dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("The page at " + url + " says:").setView(v)
					.setPositiveButton(
					android.R.string.ok, new JsPromptOkListener(v, result)).setNegativeButton(android.R.string.cancel, new JsPromptCancelListener(result))
					.setOnCancelListener(new JsPromptDismissListener(result));
		}else{
			dialogBuilder = new AlertDialog.Builder(context).setTitle("The page at " + url + " says:").setView(v).setPositiveButton(
					android.R.string.ok, new JsPromptOkListener(v, result)).setNegativeButton(android.R.string.cancel, new JsPromptCancelListener(result))
					.setOnCancelListener(new JsPromptDismissListener(result));	
		}
		AlertDialog dialog = dialogBuilder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		return true;
	}

	/**
	 * These overrides are empty, so requests to show a fullscreen custom view are ignored and the
	 * callback is not called.
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
	}
	
	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		// Without a message there is no way to hand back a WebView, so the new window is refused.
		if(resultMsg == null){
			return false;
		}
			// The new window opens as a fresh tab in WEB mode with an empty URL. Sending the
			// message returns the transport to the opener, which loads the popup into that tab's
			// NorvezaView.
			final LinkHead link = ((NorvezaView)view).getController().addLinkHead("", true, ViewMode.WEB);
			final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(link.getNorvezaView());
			resultMsg.sendToTarget();
			return true;
	}
	
	@Override
	public void onCloseWindow(WebView view) {
		((NorvezaView)view).closeCurrentTab();
		super.onCloseWindow(view);
	}
	
}
