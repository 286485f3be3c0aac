/*
 * A WebView that both constructors configure for reader pages: JavaScript and DOM storage are on,
 * pinch zoom works without on-screen controls, and file access is on while file-URL cross-origin
 * access is off from API 17. onScrollChanged moves the attached progress bar. Font size, theme and
 * font family changes are sent to a window.SF object in the page through runScript. dispose tears
 * the view down, and it cannot be used afterwards.
 */
package com.norveza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norveza.analytics.DeviceInfo;
import com.norveza.reader.AssetLoader;

public class ReadingModeView extends WebView {

	LinkLongClickHandler linkLongClickHandler;

	final Context context;
	/**
	 * onScrollChanged dereferences this field, so setProgressBar must be called before the page
	 * can scroll; dispose sets it back to null.
	 */
	private ProgressBar progressBar;

	AssetLoader assetLoader = null;

	public ReadingModeView(Context context) {
		super(context);

		this.context = context;
		setupSettings();
	}

	public ReadingModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		setupSettings();
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@SuppressLint("NewApi")
	private void setupSettings() {
		assetLoader = new AssetLoader(context.getApplicationContext());

		// Link long-presses and page loading go to package classes that are given this view.
		setWebViewClient(new ReaderWebViewClient(this));
		setLongClickable(true);
		setOnLongClickListener(new ReaderLongClickListener(this));
		setAnimationCacheEnabled(false);
		setBackgroundColor(getResources().getColor(android.R.color.white));

		// setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (DeviceInfo.sdkVersion > 15) {
			this.getRootView().setBackground(null);
		} else {
			//noinspection deprecation
			this.getRootView().setBackgroundDrawable(null);
		}

		final WebSettings settings = this.getSettings();

		// These deprecated settings are applied only on the API levels below each cutoff.
		if (DeviceInfo.sdkVersion < 18) {
			//noinspection deprecation
			settings.setAppCacheMaxSize(Long.MAX_VALUE);
			settings.setSavePassword(false);
		}

		if (DeviceInfo.sdkVersion < 17) {
			//noinspection deprecation
			settings.setEnableSmoothTransition(true);
		}

		if (DeviceInfo.sdkVersion > 16) {
			settings.setMediaPlaybackRequiresUserGesture(true);
		}
		if (DeviceInfo.sdkVersion < 19) {
			//noinspection deprecation
			settings.setDatabasePath(context.getFilesDir().getAbsolutePath() + "/databases");
		}

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCachePath(context.getCacheDir().toString());
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setGeolocationDatabasePath(context.getCacheDir().getAbsolutePath());
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowContentAccess(true);
		settings.setDefaultTextEncodingName("utf-8");

		// These two setters exist only from API 17, so older versions keep the WebView defaults.
		if (DeviceInfo.sdkVersion > 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Reading progress in thousandths of the scrollable height
		final int pixels = t * 1000;
		// Example: a scroll range of 5000 and a view height of 1000 leave 4000 scrollable pixels;
		// t = 2000 gives 2,000,000 / 4000 = 500, so the bar fills only when its max is 1000.
		final int height = this.computeVerticalScrollRange();
		final int totalHeight = height - this.getHeight();

		// When the content is exactly as tall as the view, the zero divisor is skipped and the bar
		// is left unchanged.
		if (totalHeight != 0) {
			final int progress = pixels / totalHeight;
			progressBar.setProgress(progress);
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	public final void increaseFontSize() {
		runScript("window.SF.increaseFontSize();");
	}

	public final void decreaseFontSize() {
		runScript("window.SF.decreaseFontSize();");
	}

	public void setReaderTheme(ReaderTheme theme) {
		// The enum's toString text is placed inside single quotes in the script, so it must not
		// contain a quote.
		runScript("window.SF.setTheme('"+ theme.toString() + "');");
	}

	public void setReaderFontFamily(FontFamily fontFamily) {
		runScript("window.SF.setFont('" + fontFamily.toString() + "');");
	}

	@SuppressLint("NewApi")
	private void runScript(String scriptStr) {
		if (DeviceInfo.sdkVersion > 18) {
			try {
				this.evaluateJavascript("(function(){" + scriptStr + "})();", null);
			} catch (Exception ex) {
				this.loadUrl("javascript:(function(){" + scriptStr + "})();");
			}
		} else {
			this.loadUrl("javascript:(function(){" + scriptStr + "})();");
		}
	}

	public final void dispose() {
		// Teardown order: detach touches, stop and pause loading, clear history, hide, drop child
		// views, then destroy, which comes last because the WebView is unusable after it.
		this.setOnTouchListener(null);

		this.stopLoading();
		this.onPause();

		this.clearHistory();
		this.setVisibility(View.GONE);

		this.removeAllViews();
		this.destroy();

		progressBar = null;
	}
}
