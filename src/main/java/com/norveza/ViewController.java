package com.norveza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.analytics.AppSettings;
import com.norveza.article.ArticleSaveTask;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;

/**
 * Handles the display of the various UI components:
 * <ul>
 * <li>CloseBubble</li>
 * <li>ContentView - displays the web page contents/article view</li>
 * <li>LinkHeadsView - shows the heads of the open pages in the tab strip</li>
 * </ul>
 * 
 */
public final class ViewController {
	/**
	 * Context to use for creating views
	 */
	Context context;
	/**
	 * Window manager to manage the view layers.
	 */
	private WindowManager windowManager;
	/**
	 * View showing the tab strip with the 
	 * heads of open pages.
	 */
	private LinkHeadsView linkHeadsView;
	/**
	 * ContentView showing the web pages
	 */
	ContentView contentView;
	/**
	 * ClosEBubble view
	 */
	private CloseBubble closeBubble;
	/**
	 * Reference to the active LinkHead
	 */
	LinkHead currentHead;
	/**
	 * Reference to the secondary LinkHead
	 */
	private LinkHead secondaryHead;
	/**
	 * Point to store the size of the screen
	 */
	private Point screenSize;
	/**
	 * The fling view.
	 */
	private FlingView flingView;

	/**
	 * Overlay views.
	 */
	private FrameLayout overlay, bottomOverlay;

	/**
	 * Count of pages opened
	 */
	private int openCount;

	private View toolbarView;
	
	private View footerView;

	/**
	 * View controller constructor. Intialiase view controller
	 * with the context to use for view display.
	 * 
	 * @param context Context to use for views
	 */
	public ViewController(final Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.updateScreenSize();
		// The count starts from getTotalLinksOpened() rather than zero and is handed back in destroy().
		this.openCount = AppSettings.getTotalLinksOpened();

		final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Overlays start hidden and are added before the bubble, head strip and fling view.
		// Windows of the same type stack in add order, so these stay underneath.
		this.bottomOverlay = (FrameLayout) inflater.inflate(R.layout.bottom_overlay, null);
		this.bottomOverlay.setVisibility(View.GONE);
		final WindowManager.LayoutParams botOverParams = new WindowManager.LayoutParams(

				WindowManager.LayoutParams.MATCH_PARENT,

				WindowManager.LayoutParams.MATCH_PARENT,

				WindowManager.LayoutParams.TYPE_PHONE,

				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

				PixelFormat.TRANSPARENT

		);

		botOverParams.gravity = Gravity.TOP | Gravity.LEFT;
		this.bottomOverlay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		botOverParams.x = 0;
		// Shifting up by the status bar height lets the overlay cover the area behind the status
		// bar too.
		botOverParams.y = -AppSettings.getStatusBarHeight();

		this.addOverlayView(this.bottomOverlay, botOverParams);

		this.overlay = (FrameLayout) inflater.inflate(R.layout.overlay, null);
		this.overlay.setVisibility(View.GONE);

		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(

				WindowManager.LayoutParams.MATCH_PARENT,

				WindowManager.LayoutParams.MATCH_PARENT,

				WindowManager.LayoutParams.TYPE_PHONE,

				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

				PixelFormat.TRANSPARENT

		);

		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		this.overlay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		layoutParams.x = 0;
		layoutParams.y = -AppSettings.getStatusBarHeight();
		// FLAG_LAYOUT_NO_LIMITS lets this window run past the screen. The extra 200 px keeps it
		// covering the bottom edge after the status bar offset.
		layoutParams.height = this.screenSize.y + 200;

		this.addOverlayView(this.overlay, layoutParams);

		this.closeBubble = new CloseBubble(context, AppSettings.getBubbleSize());
		this.addOverlayView(this.closeBubble, this.closeBubble.getLayoutParams());

		this.linkHeadsView = new LinkHeadsView(this.context, this);
		this.addOverlayView(this.linkHeadsView, this.linkHeadsView.getLayoutParams());

		// contentView is created here but is not added to the window manager in this constructor.
		this.contentView = new ContentView(this.context, this);

		this.flingView = new FlingView(this.context, this);
		this.addOverlayView(this.flingView, this.flingView.getLayoutParams());
	}

	/**
	 * Hide the overlay.
	 */
	public final void hide() {
		// Exceptions are swallowed so a call after destroy() has nulled the views does nothing
		// instead of crashing.
		try{
			this.contentView.setVisibility(View.GONE);
			this.closeBubble.hide();
			this.overlay.setVisibility(View.GONE);
			if (this.bottomOverlay != null) {
				this.bottomOverlay.setVisibility(View.GONE);
			}
			// The strip's current scroll offset is handed to setScrollOffset before the heads are
			// redrawn.
			this.linkHeadsView.setScrollOffset(this.linkHeadsView.getScrollX());
			this.linkHeadsView.updateHeads(false, false);
			AppSettings.setHidden(true);
		}catch(NullPointerException npx){
			// ignore
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Show the overlay, and then reveal the content view.
	 */
	public final void show() {
		// Only the overlay appears now. The content view follows 200 ms later through
		// ShowContentTask.
		try{
			AppSettings.setHidden(false);
			this.linkHeadsView.repositionHeads();
			this.overlay.setVisibility(View.VISIBLE);
			final Handler handler = new Handler();
			handler.postDelayed(new ShowContentTask(this), 200);
		}catch(Exception ignore){

		}
	}

	/**
	 * Open a URL in a LinkHead. Adds a new LinkHead.
	 * 
	 * @param url URL to open
	 * @return LinkHead thats opening the web page
	 */
	public final LinkHead openUrl(final String url) {
		return this.addLinkHead(url, false, AppSettings.getModeForUrl(url));
	}

	/**
	 * Open a web URL in a LinkHead. Adds a new LinkHead.
	 * 
	 * @param url URL to open
	 * @return LinkHead thats opening the web page
	 */
	public final LinkHead openWebUrl(final String url) {
		return this.addLinkHead(url, false, ViewMode.WEB);
	}

	/**
	 * Add a new LinkHead with a given URL and mode.
	 * 
	 * @param url URL to add
	 * @param background Open in background or not
	 * @param viewMode Mode to use for this link
	 * @return LinkHead thats opening the web page, null if not opened
	 */
	public final LinkHead addLinkHead(final String url, final boolean background, final ViewMode viewMode) {
		// In background mode the current head's view is detached while the new head is added, then
		// re-attached below so it stays on screen.
		if ((AppSettings.isBubbleMode() || background) && this.currentHead != null) {
			this.contentView.removeView(this.currentHead.getNorvezaView());
			this.currentHead.getNorvezaView().setActive(false);
			this.currentHead.grow();
		}

		LinkHead head = this.linkHeadsView.addHead(background);

		if (AppSettings.isBubbleMode() || background) {
			this.contentView.addView(this.currentHead.getNorvezaView());
			this.currentHead.getNorvezaView().setActive(true);
			this.contentView.setActiveWebView(this.currentHead.getNorvezaView());
		}

		// With no NorvezaView the head counts as not opened and null is returned. Background heads
		// get no mode or URL here.
		if (head.getNorvezaView() == null) {
			head = null;
		} else {
			if (!background) {
				head.getNorvezaView().setMode(viewMode);
				head.getNorvezaView().loadUrl(url);
			}
			++this.openCount;
		}

		return head;
	}

	/**
	 * Close the current LinkHead
	 * 
	 * @param showIfHeadsRemain Whether to show the view again if heads remain
	 * @param forBackgroundLoad Whether to skip showing the view again
	 */
	public final void closeCurrent(boolean showIfHeadsRemain, boolean forBackgroundLoad) {
		this.closeHead(this.currentHead, showIfHeadsRemain, forBackgroundLoad);
	}

	/**
	 * Close a particular LinkHead
	 * 
	 * @param head LinkHead to close
	 * @param showIfHeadsRemain Whether to show the view again if heads remain
	 * @param forBackgroundLoad Whether to skip showing the view again
	 */
	public final void closeHead(final LinkHead head, final boolean showIfHeadsRemain, final boolean forBackgroundLoad) {
		try {
			this.linkHeadsView.removeHead(head);
			this.closeBubble.hide();
			this.bottomOverlay.setVisibility(View.GONE);
			this.overlay.setVisibility(View.GONE);
			AppSettings.decrementTabCount();

			// With showIfHeadsRemain false, the else branch runs even when heads remain. The strip
			// is hidden and the service is stopped after 500 ms.
			if (AppSettings.getTabCount() > 0 && showIfHeadsRemain) {
				if (!forBackgroundLoad) {
					this.show();
				}
			} else {
				this.flingView.setVisibility(View.GONE);
				this.linkHeadsView.setVisibility(View.GONE);
				final Handler handler = new Handler();
				handler.postDelayed(new StopServiceTask(this), 500);
			}
		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * Set the mode to use for the current linkhead.
	 * 
	 * @param newMode Mode to use
	 */
	public final void setHeadMode(final ViewMode newMode) {
		final NorvezaView norvezaView = this.currentHead.getNorvezaView();
		norvezaView.setMode(newMode);
		// Stopping and reloading the same URL applies the new mode to the page.
		norvezaView.stopLoading();
		norvezaView.loadUrl(norvezaView.getPageUrl());
		this.updateToolbar(this.currentHead.getNorvezaView());
	}

	/**
	 * Possibly show the ratings prompt popup
	 */
	public final void maybeShowRatings() {
		// A prompt level of -1 blocks the prompt. At 0 or below it needs more than 8 opens, and below
		// 2 more than 20. For example, level 1 with 15 opens shows nothing.
		if (AppSettings.getRatingPromptLevel() != -1 &&
				(this.openCount > 8 && AppSettings.getRatingPromptLevel() <= 0 || this.openCount > 20 && AppSettings.getRatingPromptLevel() < 2)) {
			AppSettings.setRatingPromptLevel(AppSettings.getRatingPromptLevel() + 1);
			final int promptLevel = AppSettings.getRatingPromptLevel();
			final Handler handler = new Handler();
			handler.postDelayed(new RatingPromptTask(this, promptLevel), 2000);
		}
	}

	/**
	 * Relayout the views within the display.
	 */
	public final void relayout() {
		// Content sits below the status bar and close bubble and fills the rest. For example,
		// screen 1920, status bar 72, bubble 120 gives y=192 and height 1728.
		this.updateScreenSize();
		if (this.linkHeadsView != null) {
			this.linkHeadsView.layoutHeads();
		}
		if (this.contentView != null) {
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.contentView.getLayoutParams();
			layoutParams.x = 0;
			layoutParams.y = AppSettings.getStatusBarHeight() + this.closeBubble.getBubbleSize();

			layoutParams.height = this.screenSize.y - layoutParams.y;

			this.updateOverlayLayout(this.contentView, layoutParams);

			WindowManager.LayoutParams bubbleParams = (WindowManager.LayoutParams) this.closeBubble.getLayoutParams();
			// Centres the bubble horizontally. For example, 1080 wide with bubble 120 gives x=480,
			// y=60.
			bubbleParams.x = (this.screenSize.x - this.closeBubble.getBubbleSize()) / 2;
			bubbleParams.y = this.closeBubble.getBubbleSize() / 2;
			this.updateOverlayLayout(this.closeBubble, bubbleParams);

			this.contentView.dismissPopups();
		}
	}

	/**
	 * Stop the service.
	 */
	public final void stopService() {
		if (this.context instanceof NorvezaService) {
			((NorvezaService) this.context).stopNorveza();
		}
	}

	/**
	 * Destroy the view and clean up references.
	 */
	public final void destroy() {
		// Each view is null-checked and nulled after removal, so a second destroy() skips it.
		// Popups are dismissed before the content view leaves the window.
		if (this.contentView != null) {
			this.contentView.dismissPopups();
			this.contentView.removeAllViews();
			this.windowManager.removeView(this.contentView);
			this.contentView.setOnKeyListener(null);
			this.contentView = null;
		}

		if (this.linkHeadsView != null) {
			this.linkHeadsView.destroy();
			this.windowManager.removeView(this.linkHeadsView);
			this.linkHeadsView = null;
		}

		if (this.flingView != null) {
			this.windowManager.removeView(this.flingView);
			this.flingView = null;
		}

		if (this.closeBubble != null) {
			this.windowManager.removeView(this.closeBubble);
			this.closeBubble = null;
		}

		if(this.bottomOverlay != null) {
			this.windowManager.removeView(this.bottomOverlay);
			this.bottomOverlay = null;
		}

		if(this.overlay != null) {
			this.windowManager.removeView(this.overlay);
			this.overlay = null;
		}

		AppSettings.reset();
		AppSettings.setTotalLinksOpened(this.openCount);
		AppSettings.savePreferences(this.context);
	}

	/**
	 * @return the current
	 */
	public final LinkHead getCurrentHead() {
		return this.currentHead;
	}

	/**
	 * @param current the current to set
	 */
	public final void setCurrentHead(final LinkHead current) {
		this.currentHead = current;
	}

	/**
	 * @return the closeBubble
	 */
	public final CloseBubble getCloseBubble() {
		return this.closeBubble;
	}

	/**
	 * @return the overlay
	 */
	public final FrameLayout getOverlay() {
		return this.overlay;
	}

	/**
	 * @return the contentView
	 */
	public final ContentView getContentView() {
		return this.contentView;
	}

	/**
	 * @return the secondary head
	 */
	public final LinkHead getSecondaryHead() {
		return this.secondaryHead;
	}

	/**
	 * @param secondHead LinkHead to set as secondary head
	 */
	public final void setSecondaryHead(final LinkHead secondHead) {
		this.secondaryHead = secondHead;
	}

	/**
	 * Set the size of the screen.
	 */
	private void updateScreenSize() {
		final Display display = this.windowManager.getDefaultDisplay();
		// A fresh Point is used on each call, so the size follows rotation when relayout() runs.
		this.screenSize = new Point();
		display.getSize(this.screenSize);
	}

	/**
	 * @return the screenWidth
	 */
	public final int getScreenWidth() {
		return this.screenSize.x;
	}

	/**
	 * @return the screenHeight
	 */
	public final int getScreenHeight() {
		return this.screenSize.y;
	}

	public final void showBottomOverlay() {
		this.closeBubble.show();
		this.bottomOverlay.setVisibility(View.VISIBLE);
	}

	public final void hideBottomOverlay() {
		this.closeBubble.hide();
		this.bottomOverlay.setVisibility(View.GONE);
	}

	/**
	 * Select the next head; returns true only if the tab strip was scrolled.
	 */
	public final boolean moveToNext() {
		// If currentHead is not in the list, pos is -1 and the first head gets selected.
		final int pos = this.linkHeadsView.getHeads().indexOf(this.currentHead);

		if (pos < this.linkHeadsView.getHeadCount() - 1) {
			LinkHead head = this.linkHeadsView.getHeads().get(pos + 1);
			this.selectHead(head);

			final Rect scrollBounds = new Rect();
			this.linkHeadsView.getFocusedRect(scrollBounds);
			if (!head.getLocalVisibleRect(scrollBounds)) {
				// Scrolls to the old index times head width. For example, pos 2 and width 100
				// gives 200, which keeps the previous head at the left edge.
				this.linkHeadsView.smoothScrollTo(pos * this.currentHead.getWidth(), 0);
				return true;
			}
		}

		return false;
	}

	/**
	 * Select the previous head; returns true only if the tab strip was scrolled.
	 */
	public final boolean moveToPrevious() {
		final int pos = this.linkHeadsView.getHeads().indexOf(this.currentHead);

		if (pos > 0) {
			LinkHead head = this.linkHeadsView.getHeads().get(pos - 1);
			this.selectHead(head);

			final Rect scrollBounds = new Rect();
			this.linkHeadsView.getHitRect(scrollBounds);
			if (!head.getLocalVisibleRect(scrollBounds)) {
				// Puts the newly selected head at the left edge. For example, pos 3 and width 100
				// gives 200.
				this.linkHeadsView.smoothScrollTo((pos - 1) * this.currentHead.getWidth(), 0);
				return true;
			}
		}

		return false;
	}

	/**
	 * Requires a non-null currentHead. The old head grows and goes inactive before the new one is
	 * activated, shrunk and attached.
	 */
	public final void selectHead(final View head) {
		if (this.contentView != null) {
			this.contentView.removeView(this.currentHead.getNorvezaView());
		}
		this.currentHead.grow();
		this.currentHead.getNorvezaView().setActive(false);
		this.currentHead = (LinkHead) head;
		this.currentHead.getNorvezaView().setActive(true);
		this.currentHead.shrink();
		this.contentView.addView(this.currentHead.getNorvezaView());
		this.contentView.setActiveWebView(this.currentHead.getNorvezaView());
		this.currentHead.getNorvezaView().updateProgress();
		this.updateToolbar(this.currentHead.getNorvezaView());
	}

	public final void addOverlayView(View view, ViewGroup.LayoutParams layoutParams) {
		this.windowManager.addView(view, layoutParams);
	}

	public final void updateOverlayLayout(View view, WindowManager.LayoutParams layoutParams) {
		this.windowManager.updateViewLayout(view, layoutParams);
	}

	public final void saveArticle(String url, String title, String source) {
		try {
			DatabaseHandler database = DatabaseHandler.getInstance(this.context);

			SavedItem item = new SavedItem();
			// -1 marks an item not yet stored. loadSavedState sets a real id only for a URL that
			// is already saved.
			item.setId(-1);
			item.setUrl(url);

			item = database.loadSavedState(item);
			if (item.getId() != -1) {
				database.updateSavedItem(item);
				Toast.makeText(this.context, this.context.getResources().getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
			} else {
				// The title is set only on new items. The source goes to ArticleSaveTask only for
				// them.
				item.setTitle(title);
				database.insertSavedItem(item);
				Toast.makeText(this.context, this.context.getResources().getString(R.string.saving_for_later), Toast.LENGTH_SHORT).show();
				new ArticleSaveTask().setContext(this.context).setArticle(item).setSource(source).execute();
			}
		} catch (Exception x) {
			Toast.makeText(this.context, this.context.getResources().getString(R.string.save_article_failed), Toast.LENGTH_SHORT).show();
			Log.d("fs", x.getMessage(), x);
		}
	}

	public final void setToolbarView(View header) {
		this.toolbarView = header;
	}

	public final void setFooterView(View footer) {
		this.footerView = footer;
	}

	public final View getToolbarView() {
		return this.toolbarView;
	}

	public final View getFooterView() {
		return this.footerView;
	}

	/**
	 * Requires setToolbarView to have been called. The toolbar offers the other mode, so article
	 * mode shows browser_mode and any other mode shows read_mode.
	 */
	public final void updateToolbar(NorvezaView view) {
		ViewMode newMode = view.getCurrentMode();
		View readMode = this.toolbarView.findViewById(R.id.read_mode);
		View browserMode = this.toolbarView.findViewById(R.id.browser_mode);

		if (newMode == ViewMode.ARTICLE) {
			readMode.setVisibility(View.GONE);
			browserMode.setVisibility(View.VISIBLE);
		} else {
			readMode.setVisibility(View.VISIBLE);
			browserMode.setVisibility(View.GONE);
		}

		String title = view.getTitle();
		// Internal reader URLs, and null or empty titles, show as "Loading..." instead.
		if (title == null || title.isEmpty() || title.startsWith("norveza://reader")) {
			title = "Loading...";
		}

		TextView titleText = (TextView) this.toolbarView.findViewById(R.id.title);
		titleText.setText(title);

		ImageView saved = (ImageView) this.toolbarView.findViewById(R.id.read_later);
		if (view.isItemSaved()) {
			saved.setImageResource(R.drawable.saved);
		} else {
			saved.setImageResource(R.drawable.bookmark);
		}
	}

	/**
	 * @return the flingView
	 */
	public final FlingView getFlingView() {
		return this.flingView;
	}

	/**
	 * @return the linkHeadsView
	 */
	public final LinkHeadsView getLinkHeadsView() {
		return this.linkHeadsView;
	}
}
