/*
 * Runs the full-width overlay window that shows the active page view below the status bar and
 * close bubble, wires its toolbar and footer buttons to listener classes, and handles back and
 * touch to manage two lazily built option popups. The host ViewController supplies screen metrics,
 * the close bubble, tab actions and overlay management, and setActiveWebView supplies the page
 * view that most methods act on. Several action methods dismiss webViewOptionsPopup without a null
 * check, so showWebOptions must have built it first. handleBack, shareCurrentPage, showWebOptions
 * and goForward likewise need webView to be set.
 */
package com.norveza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;
import com.norveza.analytics.DeviceInfo;
import com.norveza.article.ArticleIssueTask;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.PageInfo;

/**
 * Overlay window that hosts the active NorvezaView with its toolbar, footer and option popups. Child
 * views added through addView and removeView go into contentLayout, not into this frame.
 */
public class ContentView extends FrameLayout implements View.OnKeyListener, View.OnTouchListener {
	/**
	 * Owner of overlay windows and tab state; every tab and window action here is delegated to it.
	 */
	final ViewController host;

	final Context context;

	/**
	 * Real parent for views added through the overridden addView and removeView. It is null until
	 * the constructor looks it up after inflation and window setup, so those overrides cannot be
	 * used earlier.
	 */
	private LinearLayout contentLayout;

	/**
	 * Popup with all available options for WebView
	 */
	private PopupWindow webViewOptionsPopup;

	/**
	 * Reader options
	 */
	private PopupWindow readerOptionsPopup;

	private ProgressBar scrollBar;

	/**
	 * The page view the actions below operate on; it is replaced through setActiveWebView and is
	 * null until then.
	 */
	NorvezaView webView;

	public ContentView(Context ctx, ViewController host) {
		super(ctx);

		this.context = ctx;

		this.host = host;

		// Create child views
		inflate(context, R.layout.content_view, this);

		// Create layout params and add your content view to the overlay
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSPARENT);

		// The window is pinned to the top-left and pushed down past the status bar plus one close
		// bubble, and its height takes the rest of the screen. For example, a 72 px status bar and
		// a 160 px bubble on a 1920 px screen give y = 232 and height = 1688.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0;
		windowParams.y = AppSettings.getStatusBarHeight() + host.getCloseBubble().getBubbleSize();

		windowParams.height = host.getScreenHeight() - windowParams.y;

		// Pan mode scrolls the window instead of resizing it when the keyboard opens.
		windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		windowParams.windowAnimations = R.style.AnimationPopup;

		// Starts hidden; the window is added now and becomes visible only when something changes
		// its visibility later.
		setVisibility(View.GONE);

		// Focus is needed for the key listener set below to receive the back key.
		setFocusable(true);
		setFocusableInTouchMode(true);

		setBackgroundColor(getResources().getColor(R.color.white));

		// Add the view to the window.
		host.addOverlayView(this, windowParams);

		contentLayout = ((LinearLayout) findViewById(R.id.content_layout));
		// Makes the content area fill the frame whatever the layout file declared.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		scrollBar = (ProgressBar) findViewById(R.id.scroll_bar);

		// The host keeps these bars so it can show or hide them from outside this view.
		host.setToolbarView(findViewById(R.id.menu_bar));
		host.setFooterView(findViewById(R.id.context_menu_bar));

		setOnTouchListener(this);
		setOnKeyListener(this);

		View readModeButton = findViewById(R.id.read_mode);
		readModeButton.setOnClickListener(new ArticleModeListener(this));
		readModeButton.setOnLongClickListener(new ArticleModeLongClickListener(this));

		View webModeButton = findViewById(R.id.browser_mode);
		webModeButton.setOnClickListener(new WebModeClickListener(this));
		webModeButton.setOnLongClickListener(new WebModeLongClickListener(this));

		View bookmarkButton = findViewById(R.id.read_later);
		bookmarkButton.setOnClickListener(new ContentClickListener(this));
		bookmarkButton.setOnLongClickListener(new ReadLaterLongClickListener(this));

		findViewById(R.id.share_options).setOnClickListener(new ShowMenuClickListener(this));

		findViewById(R.id.link_options).setOnClickListener(new ShowOptionsClickListener(this));

		findViewById(R.id.copy_text).setOnClickListener(new TextSelectionClickListener(this));

		findViewById(R.id.share_text).setOnClickListener(new TextSelectionListener(this));

		findViewById(R.id.exit_action_mode).setOnClickListener(new ReloadListener(this));
	}

	/**
	 * Back is consumed in a fixed order: an open reader popup, then an open web options popup,
	 * then page history, then closing the tab if the setting asks for it, and finally hiding the
	 * overlay. It always returns true, so the system never handles back itself.
	 */
	public final boolean handleBack() {

		if (readerOptionsPopup != null && readerOptionsPopup.isShowing()) {
			readerOptionsPopup.dismiss();
		} else if (webViewOptionsPopup != null && webViewOptionsPopup.isShowing()) {
			webViewOptionsPopup.dismiss();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else if (AppSettings.shouldBackCloseTab()) {
				// closeTab closes only this tab when others remain and otherwise ends the whole
				// service.
				closeTab(null);
			} else {
				host.hide();
			}
		}

		return true;
	}

	public final void shareCurrentPage() {
		try {

			String pageUrl = webView.getPageUrl();
			// A null URL means there is nothing to share, so an error toast is shown instead.
			if (pageUrl == null) {
				Toast.makeText(context, this.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			} else {
				// An empty title is passed as null, so PageInfo receives either a real title or
				// none.
				String title = null;
				if (webView.getTitle() != null && !webView.getTitle().isEmpty()) {
					title = webView.getTitle();
				}
				Analytics.share(context, new PageInfo(pageUrl, title), host);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showWebOptions(View anchor) {
		try {
			// The popup and its listeners are built once and reused; later calls only refresh the
			// parts below that depend on the current page.
			if (webViewOptionsPopup == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.webview_options, null);

				webViewOptionsPopup = new PopupWindow(viewGroup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				webViewOptionsPopup.setTouchable(true);

				viewGroup.findViewById(R.id.go_forward).setOnClickListener(new ZoomOutListener(this));

				viewGroup.findViewById(R.id.reload_link).setOnClickListener(new ZoomInListener(this));

				View openInBrowser = viewGroup.findViewById(R.id.open_in_browser);
				openInBrowser.setOnClickListener(new NightModeListener(this));
				openInBrowser.setOnLongClickListener(new OpenInBrowserLongClickListener(this));

				viewGroup.findViewById(R.id.copy_link).setOnClickListener(new BookmarkListener(this));

				viewGroup.findViewById(R.id.reader_options).setOnClickListener(new ShareListener(this));

				viewGroup.findViewById(R.id.report_issue).setOnClickListener(new ReportIssueListener(this));

				viewGroup.findViewById(R.id.user_agent).setOnClickListener(new UserAgentToggleListener(this));

				viewGroup.findViewById(R.id.close_link).setOnClickListener(new ViewSelectListener(this));

				viewGroup.findViewById(R.id.close_all).setOnClickListener(new CloseViewListener(this));

				viewGroup.findViewById(R.id.share_norveza).setOnClickListener(new ReadLaterListener(this));

			}

			TextView userAgent = (TextView) webViewOptionsPopup.getContentView().findViewById(R.id.user_agent);

			TextView readerOptions = (TextView) webViewOptionsPopup.getContentView().findViewById(R.id.reader_options);

			TextView reportIssue = (TextView) webViewOptionsPopup.getContentView().findViewById(R.id.report_issue);

			// User-agent switching applies only in WEB mode, while reader settings and issue
			// reporting apply only outside it. The label names the agent a tap switches to, so a
			// head on "mobile" shows the desktop label; any other stored value leaves the text as
			// it was.
			if (webView.getCurrentMode() == ViewMode.WEB) {
				String ua = host.getCurrentHead().getUserAgent();
				if (ua.equals("mobile")) {
					userAgent.setText(getResources().getString(R.string.useragent_desktop));
				} else if (ua.equals("desktop")) {
					userAgent.setText(getResources().getString(R.string.useragent_mobile));
				}
				userAgent.setVisibility(View.VISIBLE);
				readerOptions.setVisibility(View.GONE);
				reportIssue.setVisibility(View.GONE);
			} else {
				userAgent.setVisibility(View.GONE);
				readerOptions.setVisibility(View.VISIBLE);
				reportIssue.setVisibility(View.VISIBLE);
			}

			ImageButton fwd = (ImageButton) webViewOptionsPopup.getContentView().findViewById(R.id.go_forward);

			// Forward is disabled and shown greyed out whenever the page history has nothing
			// ahead.
			if (webView.canGoForward()) {
				fwd.setEnabled(true);
				fwd.setImageResource(R.drawable.forward);
			} else {
				fwd.setEnabled(false);
				fwd.setImageResource(R.drawable.forward_disabled);
			}

			// Calling this while the popup is open closes it, so the same button toggles it.
			if (webViewOptionsPopup.isShowing()) {
				webViewOptionsPopup.dismiss();
			} else {
				// A y offset of minus the anchor height lines the popup's top up with the anchor's
				// top instead of its bottom.
				webViewOptionsPopup.showAsDropDown(anchor, 0, -anchor.getHeight());
			}
		} catch (Exception e) {
			Log.d("chs", e.getMessage(), e);
		}

	}

	public final void showReaderOptions() {
		// Reached from the web options popup, which must already exist; it is closed first so only
		// one popup shows at a time.
		webViewOptionsPopup.dismiss();

		if (readerOptionsPopup == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.reader_options, null);

			readerOptionsPopup = new PopupWindow(viewGroup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			readerOptionsPopup.setTouchable(true);

			viewGroup.findViewById(R.id.bg_light).setOnClickListener(new LightThemeClickListener(this));

			viewGroup.findViewById(R.id.bg_sepia).setOnClickListener(new SepiaThemeClickListener(this));

			viewGroup.findViewById(R.id.bg_darkgrey).setOnClickListener(new DarkGreyThemeClickListener(this));

			viewGroup.findViewById(R.id.bg_dark).setOnClickListener(new DarkThemeClickListener(this));

			viewGroup.findViewById(R.id.font_sans_serif).setOnClickListener(new SansSerifFontClickListener(this));

			viewGroup.findViewById(R.id.font_serif).setOnClickListener(new SerifFontClickListener(this));

			viewGroup.findViewById(R.id.font_increase).setOnClickListener(new IncreaseFontSizeClickListener(this));

			viewGroup.findViewById(R.id.font_decrease).setOnClickListener(new DecreaseFontSizeClickListener(this));

		}

		if (readerOptionsPopup.isShowing()) {
			readerOptionsPopup.dismiss();
		} else {
			// Shows the popup at the link_options button, using the same overlapping offset as the
			// web options popup.
			View options = findViewById(R.id.link_options);
			readerOptionsPopup.showAsDropDown(options, 0, -options.getHeight());
		}

	}

	public final void goForward() {
		webViewOptionsPopup.dismiss();
		webView.goForward();
	}

	public final void reloadPage() {
		webViewOptionsPopup.dismiss();
		if (webView != null) {
			// Stopping first cancels any load in progress before the page is fetched again.
			webView.stopLoading();
			webView.reload();
		}
	}

	/**
	 * When getDefaultBrowserPackage() returns a value, the URL is opened in it and the current tab is closed. The
	 * overlay is hidden only if tabs remain afterwards.
	 */
	public final void openInBrowser() {
		try {
			webViewOptionsPopup.dismiss();
			String url = webView.getPageUrl();
			if (url != null) {
				if (AppSettings.getDefaultBrowserPackage() != null) {
					Analytics.openInBrowser(context, AppSettings.getDefaultBrowserPackage(), url);
					host.closeCurrent(true, true);
					if (AppSettings.getTabCount() > 0) {
						host.hide();
					}
				} else {
					// With no stored default browser, the choice is left to a chooser and the tab
					// stays open.
					Analytics.showBrowserChooser(context, url, null, host);
				}
			} else {
				Toast.makeText(context, this.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.e("chs", e.getMessage(), e);
		}
	}

	public final void copyLink() {
		webViewOptionsPopup.dismiss();
		if (webView != null) {
			// The URL is passed exactly as returned, and the confirmation toast appears either
			// way.
			Analytics.copyToClipboard(context, webView.getPageUrl());
			Toast.makeText(context, this.getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
		}
	}

	public final void toggleBookmark(View imageView) {
		try {
			DatabaseHandler db = DatabaseHandler.getInstance(context);
			// The view's own saved flag picks the branch. The database row is deleted only if it
			// exists, but the icon and the flag are reset regardless, so the view ends up unsaved.
			if (webView.isItemSaved()) {
				if (db.isSaved(webView.getPageUrl())) {
					db.deleteSavedItemByUrl(webView.getPageUrl());
					Analytics.track("Link Unsaved").put("from", "options").send();
				}
				((ImageView) imageView).setImageResource(R.drawable.bookmark);
				webView.setItemSaved(false);
				Toast.makeText(context, this.getResources().getString(R.string.unsaved), Toast.LENGTH_SHORT).show();
			} else {
				// The "options" argument records where the save came from, matching the "from"
				// property tracked on unsave.
				host.saveArticle(webView.getPageUrl(), webView.getTitle(), "options");
				webView.setItemSaved(true);
				((ImageView) imageView).setImageResource(R.drawable.saved);
			}
		} catch (Exception e) {
			Log.d("chs", e.getMessage(), e);
		}
	}

	/**
	 * The lint suppression covers WebSettings.getDefaultUserAgent, which needs API 17 and is only
	 * called behind the sdkVersion check below.
	 */
	@SuppressLint("NewApi")
	public final void toggleUserAgent() {
		webViewOptionsPopup.dismiss();
		if (webView != null) {

			// The agent is stored per head as "mobile" or "desktop". Each branch sets the WebView
			// string, records the other value on the head, forces WEB mode and reloads the
			// original URL, so the page is requested again with the new agent. Any other stored
			// value changes nothing.
			String ua = host.getCurrentHead().getUserAgent();
			if (ua.equals("mobile")) {
				webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.0.0 Safari/537.36");
				host.getCurrentHead().setUserAgent("desktop");
				webView.setMode(ViewMode.WEB);
				webView.loadUrl(webView.getOriginalUrl());

			} else if (ua.equals("desktop")) {

				if (DeviceInfo.sdkVersion > 16) {
					webView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(context));
				} else {
					// Devices below API 17 get a fixed mobile agent string because the default one
					// cannot be queried there.
					webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/37.0.0.0 Mobile Safari/537.36");
				}
				host.getCurrentHead().setUserAgent("mobile");
				webView.setMode(ViewMode.WEB);
				webView.loadUrl(webView.getOriginalUrl());
			}
		}

	}

	public final void closeTab(View button) {
		// With more than one tab only the current one closes; the last tab instead ends the whole
		// overlay service through closeView.
		if (AppSettings.getTabCount() > 1) {
			if (webViewOptionsPopup != null) {
				webViewOptionsPopup.dismiss();
			}
			host.closeCurrent(true, false);
		} else {
			closeView();
		}
	}

	public final void closeView() {
		if (webViewOptionsPopup != null) {
			webViewOptionsPopup.dismiss();
		}
		// The popup is dismissed before the service stops, so it is not left on screen.
		host.stopService();
	}

	public final void addToReadLater() {
		webViewOptionsPopup.dismiss();
		Analytics.addToReadLater(context, host);
	}

	public final void showLinkOptions(final String url, final String imageUrl) {

		// With both URLs null, no dialog is built. Otherwise the link rows and the image rows are
		// each made visible for whichever URL is present, so a linked image shows both sets.
		if (url != null || imageUrl != null) {
			View layout = LayoutInflater.from(context).inflate(R.layout.long_click_options, null);

			AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(layout).create();

			// A system-alert window type lets the dialog appear as its own system window, as this
			// overlay does, rather than needing an activity window.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			if (url != null) {
				TextView tv_url = (TextView) layout.findViewById(R.id.url);
				tv_url.setText(url);
				tv_url.setVisibility(View.VISIBLE);

				View copy = layout.findViewById(R.id.copy_link);
				copy.setVisibility(View.VISIBLE);
				// Each listener receives the dialog along with its URL.
				copy.setOnClickListener(new CopyLinkClickListener(this, url, dialog));

				View share = layout.findViewById(R.id.share_link);
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new ShareLinkClickListener(this, url, dialog));

				View open_new_tab = layout.findViewById(R.id.open_new_tab);
				open_new_tab.setVisibility(View.VISIBLE);
				open_new_tab.setOnClickListener(new OpenLinkInNewTabClickListener(this, url, dialog));

				View open_link = layout.findViewById(R.id.open_link);
				open_link.setVisibility(View.VISIBLE);
				open_link.setOnClickListener(new OpenLinkInModeClickListener(this, url, dialog));

			}

			if (imageUrl != null) {
				View copy_image = layout.findViewById(R.id.copy_image_url);
				copy_image.setVisibility(View.VISIBLE);
				copy_image.setOnClickListener(new CopyImageUrlClickListener(this, imageUrl, dialog));

				View saveImage = layout.findViewById(R.id.save_image);
				saveImage.setVisibility(View.VISIBLE);
				saveImage.setOnClickListener(new DownloadImageClickListener(this, imageUrl, dialog));

				View open_new_tab = layout.findViewById(R.id.open_image_new_tab);
				open_new_tab.setVisibility(View.VISIBLE);
				open_new_tab.setOnClickListener(new OpenLinkInReaderClickListener(this, imageUrl, dialog));

				View open_link = layout.findViewById(R.id.open_image);
				open_link.setVisibility(View.VISIBLE);
				open_link.setOnClickListener(new OpenLinkInWebClickListener(this, imageUrl, dialog));
			}
			dialog.show();
		}
	}

	public final void reportIssue() {
		// When offline nothing is sent and no toast appears, but the popup is still closed below.
		if (Analytics.isOnline(context)) {
			if (webView != null && webView.getPageUrl() != null) {
				// The report runs as a background AsyncTask that is given the single page URL.
				new ArticleIssueTask().execute(new String[] { webView.getPageUrl() });
				Toast.makeText(context, this.getResources().getString(R.string.issue_reported), Toast.LENGTH_SHORT).show();
			}
		}

		if (webViewOptionsPopup != null && webViewOptionsPopup.isShowing()) {
			webViewOptionsPopup.dismiss();
		}
	}

	public final void dismissPopups() {
		// Both popups are checked for null, so this works before either has been built; onTouch
		// calls it on every press.
		if (readerOptionsPopup != null && readerOptionsPopup.isShowing()) {
			readerOptionsPopup.dismiss();
		}
		if (webViewOptionsPopup != null && webViewOptionsPopup.isShowing()) {
			webViewOptionsPopup.dismiss();
		}
	}

	public void setActiveWebView(NorvezaView webView) {
		this.webView = webView;
	}

	@Override
	public void addView(View v) {
		// Children go into the inner content layout, so they land inside the inflated layout
		// instead of becoming extra frame children.
		contentLayout.addView(v);
	}

	@Override
	public void removeView(View v) {
		contentLayout.removeView(v);
	}

	@Override
	public void removeAllViews() {
		// Clears the content area and then this frame's direct children, which also removes the
		// views inflated in the constructor.
		contentLayout.removeAllViews();
		super.removeAllViews();
	}

	public final ProgressBar getScrollBar() {
		return scrollBar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any new press on the overlay closes open popups; returning false lets the press carry on
		// to normal handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dismissPopups();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Acting only on key-up keeps back from firing twice per press, and other keys return
		// false so they are handled normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			handled = true;
			handleBack();
		}
		return handled;
	}
}
