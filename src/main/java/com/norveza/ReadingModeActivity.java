/*
 * Shows a saved article's HTML full screen in a ReadingModeView, taking the file path and the
 * original URL and title from the launching intent. onCreate reads the file with readFile; if
 * nothing comes back, the activity finishes with an error toast. Touches on the reader close the
 * options popup and then go to a GestureDetector built with this activity and the window's decor
 * view. The static showSystemUi, hideSystemUi and setControlsVisible helpers give other classes in
 * the package access to the private UI toggles. The options popup is built on the first format
 * selection and reused after that; back, touch and setControlsVisible(false) close it.
 */
package com.norveza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.DeviceInfo;
import com.norveza.article.ArticleIssueTask;
import com.norveza.data.PageInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ReadingModeActivity extends ActionBarActivity implements View.OnTouchListener {

	/**
	 * Package-private, so classes in com.norveza that hold this activity can reach these views
	 * directly.
	 */
	ReadingModeView readingView;
	/**
	 * showSystemUi makes this view visible; nothing in this class hides it.
	 */
	TextView dummyView;

	/**
	 * Null until the format item is first selected, then reused for the life of the activity.
	 */
	private PopupWindow optionsPopup;
	private GestureDetector gestureDetector;
	private PageInfo article;

	/**
	 * Set by onCreateContextMenu and cleared only when a back press reaches super; this class
	 * never reads it.
	 */
	boolean contextMenuOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_readingmode);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setElevation(0);

		dummyView = (TextView)findViewById(R.id.dummy_view);
		readingView = (ReadingModeView)findViewById(R.id.reading_view);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.reading_progress);
		readingView.setProgressBar(progressBar);

		// A long press on the reader then triggers onCreateContextMenu, which adds no items and
		// only sets contextMenuOpen.
		registerForContextMenu(readingView);

		// The listener gets the decor view, the same view that onCreate passes to hideSystemUi.
		gestureDetector = new GestureDetector(this, new ReaderGestureListener(this, this.getWindow().getDecorView()));
		readingView.setOnTouchListener(this);

		String path = getIntent().getStringExtra("webArchivePath");
		String content = readFile(path);

		// Built before the content check because share, open-in-bubble and issue reporting all
		// read its URL.
		article = new PageInfo(getIntent().getStringExtra("originalUrl"), getIntent().getStringExtra("originalTitle"));

		if (content != null) {
			// The custom base URL becomes the page's origin, and the article URL is passed as the
			// history URL.
			readingView.loadDataWithBaseURL("norveza://reader", content, "text/html", "utf-8", article.getUrl());
			Analytics.track("Article Opened")
					.send();
		} else {
			finish();
			Toast.makeText(this,this.getResources().getString(R.string.error_msg),
					Toast.LENGTH_SHORT).show();
		}

		// Runs last, so the reader opens full screen with the action bar hidden.
		hideSystemUi(this.getWindow().getDecorView());
	}

	/**
	 * Returns the file text as stored, line breaks included, or null on any IOException.
	 */
	private static String readFile(String path) {
		String data = null;
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(path));
			// Reads in chunks of up to 4096 chars, so a 10,000-char file might arrive as 4096,
			// 4096 and 1808 before read returns -1.
			char[] buffer = new char[4096];
			int read;

			while ((read = br.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
			br.close();
			data = sb.toString();
		} catch (IOException ignored) {}

		return data;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_reading_mode, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();

		if (id == R.id.action_share) {
			Analytics.share(this, article, null);
			result = true;
		} else if (id == R.id.action_format) {
			// If no view with this id is in the layout, no popup is shown, but the item still
			// counts as handled.
			final View anchor = findViewById(R.id.action_format);
			if (anchor != null) {
				if (optionsPopup == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.reader_options, null);

					// Sized to its content and touchable, so the theme, font and size buttons
					// inside it get clicks.
					optionsPopup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					optionsPopup.setTouchable(true);

					// Each listener is given the activity so it can act on the reader.
					layout.findViewById(R.id.bg_light).setOnClickListener(new LightThemeClickListener2(this));
					layout.findViewById(R.id.bg_sepia).setOnClickListener(new SepiaThemeClickListener2(this));
					layout.findViewById(R.id.bg_darkgrey).setOnClickListener(new DarkGreyThemeClickListener2(this));
					layout.findViewById(R.id.bg_dark).setOnClickListener(new DarkThemeClickListener2(this));

					layout.findViewById(R.id.font_sans_serif).setOnClickListener(new SansSerifFontClickListener2(this));
					layout.findViewById(R.id.font_serif).setOnClickListener(new SerifFontClickListener2(this));

					layout.findViewById(R.id.font_increase).setOnClickListener(new ReaderSettingsClickListener(this));
					layout.findViewById(R.id.font_decrease).setOnClickListener(new ReaderToggleClickListener(this));
				}

				// Selecting format a second time closes the popup instead of opening another one.
				if (optionsPopup.isShowing()) {
					optionsPopup.dismiss();
				} else {
					// showAsDropDown places the popup below the anchor; a y offset of minus the
					// anchor's height moves its top up to the anchor's top.
					optionsPopup.showAsDropDown(anchor, 0, -anchor.getHeight());
				}
			}
			result = true;
		} else if (id == R.id.action_open_in_bubble) {
			// Opens the article's original URL in OpenLinkActivity with both boolean extras set.
			Intent bubble = new Intent(ReadingModeActivity.this, OpenLinkActivity.class);
			bubble.setData(Uri.parse(article.getUrl()));
			bubble.putExtra("norveza", true);
			bubble.putExtra("webMode", true);
			startActivity(bubble);

			result = true;
		} else {
			// The report is sent only when online, and nothing tells the user when offline; the
			// result comes from super in either case.
			if (id == R.id.action_report_issue && Analytics.isOnline(this)) {
				new ArticleIssueTask().execute(article.getUrl());
				Toast.makeText(this, this.getResources().getString(R.string.issue_reported), Toast.LENGTH_SHORT).show();
			}
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Does not call super or add items, so no menu appears; only the flag changes.
		contextMenuOpen = true;
	}

	/**
	 * On API 16 and above, the layout flags stay set so content keeps its full-screen layout while
	 * the bars return; on 14 and 15 all flags are cleared; below 14 only the action bar and dummy
	 * view change.
	 */
	private void showSystemUi(View v) {
		dummyView.setVisibility(View.VISIBLE);
		getSupportActionBar().show();
		if (DeviceInfo.sdkVersion >= 16) {
			v.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else if (DeviceInfo.sdkVersion >= 14) {
			v.setSystemUiVisibility(0);
		}
	}

	/**
	 * On API 19 and above, immersive sticky keeps the bars hidden after touches. On 16 to 18, bars
	 * are hidden without sticky, so Android shows the navigation bar again on the next touch. On
	 * 14 and 15, the bars are only dimmed.
	 */
	private void hideSystemUi(View v) {
		Handler handler = new Handler();
		// HideReaderControlsRunnable runs 200 ms later, on the looper of the thread that called this.
		handler.postDelayed(new HideReaderControlsRunnable(this), 200);

		getSupportActionBar().hide();
		if (DeviceInfo.sdkVersion >= 19) {
			v.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (DeviceInfo.sdkVersion >= 16) {
			v.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (DeviceInfo.sdkVersion >= 14) {
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * These static wrappers expose the private instance methods to other classes in the package.
	 */
	static void showSystemUi(ReadingModeActivity activity, View v) {
		activity.showSystemUi(v);
	}

	static void hideSystemUi(ReadingModeActivity activity, View v) {
		activity.hideSystemUi(v);
	}

	/**
	 * The reader controls are the options popup; false closes it when it is showing.
	 */
	static void setControlsVisible(ReadingModeActivity activity, boolean visible) {
		if (!visible && activity.optionsPopup != null && activity.optionsPopup.isShowing()) {
			activity.optionsPopup.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open popup, and the next one leaves the activity.
		if (optionsPopup != null && optionsPopup.isShowing()) {
			optionsPopup.dismiss();
		} else {
			contextMenuOpen = false;
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the activity, and onResume resumes it after the activity.
		if (readingView != null) {
			readingView.onPause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (readingView != null) {
			readingView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// dispose destroys the WebView, so readingView must not be used after this.
		readingView.dispose();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Every touch closes an open popup first; the return value then depends only on whether
		// the gesture detector consumed the event.
		if (optionsPopup != null && optionsPopup.isShowing()) {
			optionsPopup.dismiss();
		}

		return gestureDetector.onTouchEvent(motionEvent);
	}
}
