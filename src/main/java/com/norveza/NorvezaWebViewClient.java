/*
 * Drives page loading for NorvezaView tabs. When a page starts, it sets per-mode WebView settings
 * and favicon state. It serves reader and reader_asset requests on the norveza scheme from the
 * article and asset loaders. For each navigated URL, it decides whether the URL stays in the
 * WebView or goes to another app. onPageStarted clears the title-updated flag that onReceivedTitle
 * sets, and onPageFinished uses that flag to decide whether to look up the saved state itself.
 */
package com.norveza;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norveza.analytics.AppSettings;
import com.norveza.analytics.DeviceInfo;
import com.norveza.data.DatabaseHandler;
import com.norveza.reader.ArticleFetchTask;
import com.norveza.reader.ArticleLoader;
import com.norveza.reader.AssetLoader;
import com.norveza.webview.ExtractionListener;
import com.norveza.webview.WebViewInterceptor;

import java.net.URISyntaxException;
import java.util.List;

public final class NorvezaWebViewClient extends WebViewInterceptor {

	/**
	 * For each enabled select element, adds capture-phase touchend and touchcancel handlers that
	 * stop the event and call FLNX.onDropDownClicked(). It then disables the element so a later
	 * run skips it.
	 */
	private static String dropDownScript = "(function(){var e=document.getElementsByTagName('select'),t,n=function(e){e.stopPropagation();e.preventDefault();FLNX.onDropDownClicked();return false};for(t in e){var r=e[t];if(r.disabled==false){r.addEventListener('touchend',n,true);r.addEventListener('touchcancel',n,true);r.disabled=true}}})();";
	
	private final Context context;
	
	private ArticleLoader readerSource;
	
	private final AssetLoader assetResolver;
	
	public NorvezaWebViewClient(Context context) {
		this.context = context;
		this.readerSource = new ArticleLoader(this.context);
		this.assetResolver = new AssetLoader(this.context);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try{
			final NorvezaView wv = (NorvezaView)view;
			wv.getProgressWheel().setVisibility(View.VISIBLE);
			final ViewMode mode = wv.getCurrentMode();
			final WebSettings settings = wv.getSettings();
			// WEB mode takes its JavaScript setting from AppSettings.isJavascriptEnabled() and needs a
			// gesture for media. Other modes always allow JavaScript and autoplay.
			if(mode == ViewMode.WEB){
				settings.setJavaScriptEnabled(AppSettings.isJavascriptEnabled());
				if(DeviceInfo.sdkVersion >= 17){
					settings.setMediaPlaybackRequiresUserGesture(true);
				}
			}else{
				settings.setJavaScriptEnabled(true);
				if(DeviceInfo.sdkVersion >= 17){
					settings.setMediaPlaybackRequiresUserGesture(false);
				}
			}
			// Reset for each page: onReceivedTitle sets it again, and onPageFinished checks it.
			wv.setTitleUpdated(false);
			wv.setPageUrl(url);
			if(favicon != null){
				wv.getFaviconView().setImageBitmap(favicon.copy(favicon.getConfig(), true));
				wv.setFaviconLoaded(true);
			}else{
				final Drawable f;
				if(DeviceInfo.sdkVersion < 21){
					 f = this.context.getResources().getDrawable(R.drawable.browser);
				}else{
					f = this.context.getResources().getDrawable(R.drawable.browser, null);
				}
				wv.getFaviconView().setImageDrawable(f);
				// False lets onPageFinished put the WebView's favicon in place of the default
				// browser icon.
				wv.setFaviconLoaded(false);
			}
		} catch(Exception e) {
			Log.e("fwvc", " " + e.getMessage(), e);
		}
	}

	@Override
	protected WebResourceResponse interceptRequest(WebView view, Uri uri) {
		final NorvezaView wv = (NorvezaView)view;
		final WebResourceResponse response;
		if(uri.getScheme().equals("norveza") && uri.getAuthority().equals("reader")){
			// Any explicit mode forces the reader page. Only AUTO_DETECT lets a non-article redirect.
			final boolean articleMode = wv.getMode() != ViewMode.AUTO_DETECT;
			this.readerSource.setForceReader(articleMode);
			final ExtractionListener callback = new ReaderCallbackImpl(this, wv);
			final ArticleFetchTask task = this.readerSource.load(uri, callback);
			wv.addLifecycleListener(task);
			response = task.getResponse();
		}else if(uri.getScheme().equals("norveza") && uri.getAuthority().equals("reader_asset")){
			response = this.assetResolver.loadAsset(uri);
		}else{
			response = null;
		}
		return response;
	}
	
	/**
	 * Returning true means the URL was handled here and the WebView does not load it; false lets
	 * the WebView load it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final NorvezaView wv = (NorvezaView)view;
		final Uri u;
		try{
			u = Uri.parse(url);
		} catch (Exception e) {
			return false;
		}
		// norveza: and about: URLs stay in the WebView, and interceptRequest serves the norveza ones.
		if(u.getScheme().equals("norveza") || url.startsWith("about:")){
			return false;
		}else if(url.startsWith("mailto:")){
			AppSettings.setExternalLaunch(true);
			final MailTo mt = MailTo.parse(url);
			final String to = mt.getTo();
			final String subject = mt.getSubject();
			final String body = mt.getBody();
			final String cc = mt.getCc();
			// The mailto: parts are copied into an ACTION_SEND intent of type message/rfc822,
			// which mail apps handle.
			final Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			i.putExtra(Intent.EXTRA_TEXT, body);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			// Mail apps read CC, like the To field, as a String array.
			if(cc != null) i.putExtra(Intent.EXTRA_CC, new String[] { cc });
			i.setType("message/rfc822");
			wv.hideController();
			return startExternalIntent(i);
		}else if(url.startsWith("tel:")){
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			final Intent intent = new Intent(Intent.ACTION_DIAL, u);
			wv.hideController();
			return startExternalIntent(intent);
		}else if(url.startsWith("intent://")){
			try {
				final Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				restrictToBrowsable(i);
				wv.hideController();
				return startExternalIntent(i);
			} catch (URISyntaxException e) {
				return false;
			}
		}else{
			final PackageManager pm = this.context.getPackageManager();
			final Intent i;
			try {
				// Other URLs are parsed as intent URIs too, which gives a VIEW intent for plain
				// web links so installed apps can be found.
				i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				return false;
			}
			// When no app can open the URL, the WebView loads it if no package is named; otherwise
			// the package's store page opens.
			if(pm.resolveActivity(i, 0) == null){
			//	no app installed which can handle the url
				if(i.getPackage() == null){
				//	nothing we can do
					return false;
				}else{
				//	try App Store
					wv.hideController();
					return openInPlayStore(i.getPackage());
				}
			}else{
				restrictToBrowsable(i);
				i.putExtra(this.context.getPackageName() + ".Origin", 1);
				final List<ResolveInfo> intentActivities = pm.queryIntentActivities(i, PackageManager.GET_RESOLVED_FILTER);
				if(!intentActivities.isEmpty()){
					for(ResolveInfo info : intentActivities){
						final IntentFilter filter = info.filter;
						// Only a filter naming both a host and a path counts as an app claiming
						// this link. Example: 1 authority and 1 path launches the app, while 0
						// authorities keeps checking.
						if(filter != null && filter.countDataAuthorities() != 0 &&
								filter.countDataPaths() != 0){
							wv.hideController();
							i.putExtra("webMode", true);
							AppSettings.setExternalLaunch(true);
							return startExternalIntent(i);
						}
					}
					//	fall through to web mode
					final ViewMode mode = AppSettings.getModeForUrl(url);
					// Outside WEB mode, the view switches to the mode AppSettings picks for this
					// URL and loads it itself, returning true. In WEB mode the parent class
					// decides.
					if(wv.getMode() != ViewMode.WEB){
						wv.setMode(mode);
						wv.loadUrl(url);
						return true;
					}else{
						return super.shouldOverrideUrlLoading(view, url);
					}
				}else{
					return false;
				}
			}
		}
	}
	
	/**
	 * Adds CATEGORY_BROWSABLE and drops any explicit component and selector, so only activities
	 * declaring that category can match. setSelector exists from API 15.
	 */
	@SuppressLint("NewApi")
	private static void restrictToBrowsable(final Intent i) {
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.setComponent(null);
		if(DeviceInfo.sdkVersion >= 15){
			i.setSelector(null);
		}
	}
	
	/**
	 * Opens the package's store page, with FLAG_ACTIVITY_NEW_TASK because context need not be an
	 * Activity. Returns false when nothing handles market: URLs.
	 */
	private boolean openInPlayStore(final String packageName) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.putExtra(this.context.getPackageName() + ".Origin", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			this.context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Starts the intent in another app, tagged with the .Origin extra. If no activity matches, a
	 * named package is sent to the store. With no package, the URL is still reported handled, so
	 * nothing opens. Any other exception returns false.
	 */
	private boolean startExternalIntent(final Intent i) {
		i.putExtra(this.context.getPackageName() + ".Origin", 1);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			this.context.startActivity(i);
			return true;
		} catch (ActivityNotFoundException e) {
		//	try App Store
			final String packageName = i.getPackage(); 
			if(packageName == null || packageName.isEmpty()){
				return true;
			}else{
				return openInPlayStore(packageName);
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onPageFinished(WebView view, String url) {
	    super.onPageFinished(view, url);
	    try{
	    	final NorvezaView wv = (NorvezaView)view;
	    	wv.getProgressWheel().setVisibility(View.GONE);
	    	// Only WEB mode records the URL the load finished on and injects dropDownScript;
	    	// evaluateJavascript needs API 19.
	    	if(wv.getCurrentMode() == ViewMode.WEB){
	    		wv.setPageUrl(url);
	    		wv.evaluateJavascript(dropDownScript, null);
	    	}
	    	// Fills the favicon from the WebView when neither onPageStarted nor a received icon
	    	// supplied one.
	    	if(!wv.isFaviconLoaded() && view.getFavicon() != null){
	    		wv.getFaviconView().setImageBitmap(view.getFavicon());
	    	}
	    	// If no title arrived, the saved-state lookup that onReceivedTitle would have done
	    	// happens here.
	    	if(!wv.isTitleUpdated()){
	    		wv.setItemSaved(DatabaseHandler.getInstance(context).isSaved(wv.getPageUrl()));
	    	}
	    	if(wv.isActive()){
				wv.getController().updateToolbar(wv);
			}
	    	wv.setTitleUpdated(true);
	    }catch(Exception e){
	    	Log.e("fwvc", " " + e.getMessage(), e);
	    }
	}
	
}
