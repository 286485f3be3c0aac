package com.norveza;

import io.fabric.sdk.android.Fabric;

import android.content.Context;
import android.net.Uri;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norveza.analytics.DeviceInfo;
import com.norveza.data.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NorvezaView extends WebView implements View.OnTouchListener {
	
	/**
	 * Static and created by the first view with that view's context; every later view reuses the
	 * same three objects.
	 */
	private static NorvezaWebViewClient webClient;
	private static NorvezaChromeClient chromeClient;
	private static FileDownloadListener downloadHandler;
	final ViewController controller;
	final Context context;
		
	private boolean active = false;
	private ViewMode mode = ViewMode.WEB;
	private String pageUrl;
	private boolean itemSaved = false, faviconLoaded = false, touchIconLoaded = false, titleUpdated = false;
	private ImageView faviconView;
	private ProgressWheel progressWheel;
	private LinkOpenTracker linkOpenTracker;
	/**
	 * Run by releaseResources after the WebView is destroyed.
	 */
	private List<SimpleCallback> listeners = new ArrayList<SimpleCallback>();
	LinkInfo linkInfo = new LinkInfo();
	ViewConfiguration viewConfig;
	SnackbarBuilder dropDownSnackbar;
	DatabaseHandler database;
	SelectionActionMode actionModeView;
	private GestureDetector gestureDetector;
	
	public NorvezaView(Context context, ViewController controller) {
		super(context);
		this.context = context;
		this.controller = controller;
		this.linkOpenTracker = new LinkOpenTracker(this);
		this.database = DatabaseHandler.getInstance(this.context);
		this.viewConfig = ViewConfiguration.get(this.context);
		this.gestureDetector = new GestureDetector(this.context, new EdgeGestureListener(this));
		if(NorvezaView.webClient == null) NorvezaView.webClient = new NorvezaWebViewClient(this.context);
		if(NorvezaView.chromeClient == null) NorvezaView.chromeClient = new NorvezaChromeClient(this.context);
		if(NorvezaView.downloadHandler == null) NorvezaView.downloadHandler = new FileDownloadListener(this.context); 
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
		this.setWebViewClient(NorvezaView.webClient);
		this.setWebChromeClient(NorvezaView.chromeClient);
		this.setDownloadListener(NorvezaView.downloadHandler);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setLongClickable(true);
		this.setOnLongClickListener(new LinkLongClickListener(this));
		this.setAnimationCacheEnabled(false);
		this.setBackgroundColor(getResources().getColor(android.R.color.white));		
		if(DeviceInfo.sdkVersion > 15){
			// setBackground exists from API 16, so older versions use the deprecated
			// setBackgroundDrawable.
			getRootView().setBackground(null);
		} else {
			getRootView().setBackgroundDrawable(null);
		}
		this.setSaveEnabled(true);
		if(DeviceInfo.sdkVersion > 20) WebView.enableSlowWholeDocumentDraw();
		WebSettings settings = this.getSettings();
		if(DeviceInfo.sdkVersion < 18){
			settings.setAppCacheMaxSize(Long.MAX_VALUE);
			settings.setSavePassword(false);
		}
		if(DeviceInfo.sdkVersion < 17) settings.setEnableSmoothTransition(true);
		if(DeviceInfo.sdkVersion < 19) settings.setDatabasePath(this.getContext().getFilesDir().getAbsolutePath()+"/databases");
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCachePath(this.getContext().getCacheDir().toString());
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setGeolocationDatabasePath(this.getContext().getCacheDir().getAbsolutePath());
		// Page access to file urls is off, while content-provider urls stay allowed.
		settings.setAllowFileAccess(false);
		settings.setDatabaseEnabled(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// TEXT_AUTOSIZING exists only from API 19, so older versions use NARROW_COLUMNS.
		if(DeviceInfo.sdkVersion < 19){
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);	
		} else {
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}
			
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowContentAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportMultipleWindows(true);
		// Below API 17 page script could reach every public method through the bridge object.
		if(DeviceInfo.sdkVersion >= 17) this.addJavascriptInterface(new WebJavascriptBridge(this), "FLNX");
		this.setVerticalScrollBarEnabled(false);
		// This view is its own touch listener; onTouch returns false, so events still reach
		// onTouchEvent.
		this.setOnTouchListener(this);
	}
		
	public final void addLifecycleListener(SimpleCallback listener){
		this.listeners.add(listener);
	}
	
	@Override
	protected void onScrollChanged(int left, int top, int oldleft, int oldtop) {
		// Every scroll pushes the position from getProgress to the content view's scroll bar.
		this.controller.getContentView().getScrollBar().setProgress(this.getProgress());
		super.onScrollChanged(left, top, oldleft, oldtop);
	}
	
	public final void updateProgress(){
		this.controller.getContentView().getScrollBar().setProgress(this.getProgress());
	}

	@Override
	public int getProgress() {
        int ofs = 0;
        try{
        	ofs = computeVerticalScrollRange() - getHeight();
        } catch (Exception ex){}
        if (ofs > 0) {
        	int per = getScrollY() * 1000 / ofs;
        	// Values outside 0 to 1000, for example during overscroll, become 0 rather than being
        	// clamped to an end.
        	if (per < 0 || per > 1000) per = 0;
        	return per;
        } else {
            return 0;
        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is consumed on key up and handed to the content view; other keys return false
		// without going through the WebView's own key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			controller.getContentView().handleBack();
		} else {
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void loadUrl(String url) {
		try{
			final Uri uri = Uri.parse(url);
			// Only hierarchical urls outside the norveza scheme are rewritten; javascript: and
			// other opaque urls, and norveza urls, load unchanged. A url with no scheme throws
			// here and ends in the error toast.
			if(uri.isHierarchical() && !uri.getScheme().equalsIgnoreCase("norveza")){				
				this.setPageUrl(url);
				url = this.pageUrl;
				if(this.mode != ViewMode.WEB){
   					// Uri.encode percent-encodes the page url's ':', '/', '?', '=' and '&', so the
   					// whole url survives as one query value that setPageUrl can read back.
   					url = "norveza://reader?url="+Uri.encode(url);
				}
			}
			super.loadUrl(url);
		}catch (Exception ex){
			Toast.makeText(this.context, this.context.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void evaluateJavascript(String script, ValueCallback<String> callback){
		// evaluateJavascript exists from API 19. Below that, or if it throws, the script runs as a
		// javascript: url through super.loadUrl, which skips the rewriting above, and the callback
		// is never called.
		if(DeviceInfo.sdkVersion > 18){
			try{
				super.evaluateJavascript(script, callback);
			}catch(Exception ex){
				Fabric.getLogger().e("fv", "JS eval", ex);
				super.loadUrl("javascript:"+script);
			}
		} else{
			super.loadUrl("javascript:"+script);
		}
	}
	
	public final ViewController getController() {
		return controller;
	}

	public final String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		final Uri uri = Uri.parse(pageUrl);
		// Reader urls are unwrapped to their decoded url parameter, so pageUrl holds the
		// underlying page and loadUrl can wrap it again; any other url is kept as given.
		this.pageUrl = (uri.getScheme().equals("norveza")) ? uri.getQueryParameter("url") : pageUrl;
	}

	public final ViewMode getMode() {
		return mode;
	}
	
	public final ViewMode getCurrentMode() {
		try{
			// Reads the url actually loaded rather than the requested mode; before anything is
			// loaded getUrl is null and the NullPointerException yields WEB.
			if(Uri.parse(this.getUrl()).getScheme().equals("norveza")){
				return ViewMode.ARTICLE;
			}else{
				return ViewMode.WEB;
			}
		} catch(NullPointerException ex){}
		return ViewMode.WEB;
	}

	public void setMode(ViewMode mode) {
		this.mode = mode;
	}

	public final boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public final LinkOpenTracker getLinkOpenTracker() {
		return this.linkOpenTracker;
	}
	
	public final LinkInfo getLinkInfo() {		
		return linkInfo;
	}	
	
	public final ImageView getFaviconView() {
		return faviconView;
	}

	public void setFaviconView(ImageView faviconView) {
		this.faviconView = faviconView;
		// A newly attached icon view starts with the generic browser image.
		this.faviconView.setImageResource(R.drawable.browser);
	}
	
	public final ProgressWheel getProgressWheel() {
		return progressWheel;
	}

	public void setProgressBar(ProgressWheel progressBar) {
		this.progressWheel = progressBar;
	}

	public final boolean isFaviconLoaded() {
		return faviconLoaded;
	}

	public void setFaviconLoaded(boolean faviconLoaded) {
		this.faviconLoaded = faviconLoaded;
	}

	public final boolean isTitleUpdated() {
		return titleUpdated;
	}

	public void setTitleUpdated(boolean titleUpdated) {
		this.titleUpdated = titleUpdated;
	}

	public final boolean isTouchIconLoaded() {
		return touchIconLoaded;
	}

	public void setTouchIconLoaded(boolean touchIconLoaded) {
		this.touchIconLoaded = touchIconLoaded;
	}

	public final boolean isItemSaved() {
		return itemSaved;
	}

	public void setItemSaved(boolean savedToServer) {
		this.itemSaved = savedToServer;
	}	
			
	public void setReaderTheme(ReaderTheme theme){				
		// The theme name is inserted into a single-quoted script for the page's window.SF object.
		String themeJs = "window.SF.setTheme('"+theme.toString()+"');";
		this.evaluateJavascript(themeJs, null);
	}
	
	public void setReaderFontFamily(FontFamily family){
		String familyJs = "window.SF.setFont('"+family.toString()+"');";
		this.evaluateJavascript(familyJs, null);
	}
	
	public final void releaseResources(){
		// Input and loading stop before destroy, and the lifecycle listeners run only after
		// destroy, so they must not rely on this view's web content.
		this.setOnTouchListener(null);
		this.stopLoading();
		this.onPause();
		this.clearHistory();
		this.setVisibility(View.GONE);
		this.removeAllViews();
		this.destroy();
		for(SimpleCallback listener : this.listeners){
			listener.execute();
		}
		this.progressWheel = null;
		this.faviconView = null;
	}
	
	public final void hideController(){
		this.controller.hide();
	}
	
	public final void closeCurrentTab(){
		this.controller.closeCurrent(true, false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Any touch-down closes open popups; returning false lets the WebView handle the touch
			// as usual.
			this.controller.getContentView().dismissPopups();
		}
		return false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = gestureDetector.onTouchEvent(event);
		// The edge gesture detector sees every event first; when it consumes one, the WebView does
		// not get it.
		return consumed ? true : super.onTouchEvent(event);
	}
			
	@Override
	public ActionMode startActionMode(final ActionMode.Callback callback, int type) {
		// Routes the typed variant to the one-argument version, so both paths show the custom
		// selection mode.
		return startActionMode(callback);
	}
	
	@Override
	public ActionMode startActionMode(final ActionMode.Callback callback){
		// The callback passed in is not used; a new SelectionActionModeCallback drives the mode,
		// and null is returned when createActionMode fails, so no mode starts.
		SelectionActionModeCallback cb = new SelectionActionModeCallback(this);
		this.actionModeView = new SelectionActionMode(this, cb);
		if(this.actionModeView.createActionMode()){
			this.actionModeView.invalidate();
	        return this.actionModeView;
		} else {
			return null;
		}
	}
	
	public final void clearSelection(){
		// Clears the page selection through script; below API 19 the custom action mode is also
		// finished and dropped here.
		this.evaluateJavascript("!function(){var a=window.getSelection()||window.document.getSelection();a.removeAllRanges()}();", null);
		if(DeviceInfo.sdkVersion < 19){
			this.actionModeView.finish();
			this.actionModeView = null;
		}
	}
}
