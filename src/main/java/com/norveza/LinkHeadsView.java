/*
 * Holds every tab head in a FrameLayout inside a full-screen, horizontally scrolling overlay that
 * takes neither touches nor focus. It positions the heads in one of two modes read from
 * AppSettings. In bubble mode all heads are placed at one point near a screen edge, and only the
 * current one shows with a tab-count badge; otherwise they form a row at the top, aligned left or
 * right. addHead, removeHead and the layout methods all read and update shared state: the heads
 * list, the tab count and bubble position in AppSettings, and the handler's current head. After
 * destroy the list is null.
 */
package com.norveza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.norveza.analytics.AppSettings;
import com.norveza.analytics.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class LinkHeadsView extends HorizontalScrollView {
    private Context context;
    ViewController norvezaHandler;
    private final FrameLayout container;

    private List<LinkHead> heads = null;

    /**
     * Measured once from the first head and reused for every later head's layout params. A value
     * of -1 means it has not been measured yet.
     */
    private int headWidth = -1;

    /**
     * Passed to place as its scroll offset; reset to -1 whenever a head is added in bubble mode.
     */
    int scrollOffset = -1;

    /**
     * scheduleHide posts this task; cancelCloseTask, detachFromWindow and destroy cancel it.
     */
    private Runnable hideRunnable;

    public LinkHeadsView(Context context, ViewController norvezaHandler) {
        super(context);
        this.context = context;
        this.norvezaHandler = norvezaHandler;
        this.setHorizontalScrollBarEnabled(false);
        this.heads = new ArrayList<LinkHead>();
        // A full-screen TYPE_PHONE window that is not touchable and not focusable, so touches go
        // to the windows behind it. Top-left gravity makes child margins act as screen
        // coordinates.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        this.setLayoutParams(params);

        this.container = new FrameLayout(this.getContext());
        this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        this.addView(this.container);
        this.hideRunnable = new LinkHeadsViewLayoutRunnable(this);
    }

    public final LinkHead addHead(boolean isCurrent) {
        LinkHead head = new LinkHead(this.context, AppSettings.getBubbleSize(), this.norvezaHandler);
        if (this.headWidth == -1) {
            head.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            this.headWidth = head.getMeasuredWidth();
        }
        // Every head is headWidth wide and 10 px taller than that.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.headWidth, this.headWidth + 10, Gravity.TOP | Gravity.LEFT);
        if (AppSettings.isBubbleMode()) {
            int x = AppSettings.getBubbleX();
            int y = AppSettings.getBubbleY();
            // The head starts one close-bubble width further from the screen centre than x, then
            // animateIn slides it to x. With a 1080 px screen and a 60 px bubble, x = 100 starts
            // at 40 and x = 900 starts at 960.
            if (x < this.norvezaHandler.getScreenWidth() * 0.5D) {
                layoutParams.leftMargin = x - this.norvezaHandler.getCloseBubble().getBubbleSize();
            } else {
                layoutParams.leftMargin = x + this.norvezaHandler.getCloseBubble().getBubbleSize();
            }
            layoutParams.topMargin = y;
            this.container.addView(head, layoutParams);
            head.animateIn(x, y);
            this.norvezaHandler.getFlingView().moveTo(x, y);
            AppSettings.setHeadOnLeft(AppSettings.getBubbleX() <= this.norvezaHandler.getScreenWidth() / 2);
        } else {
            int leftMargin;
            // With left alignment (0), the tab count is not yet incremented, so it equals the
            // number of existing heads and the new head lands right after them: 2 tabs of width
            // 100 give 2 * 102 = 204. This reads the current head's width, so row mode needs a
            // current head.
            if (AppSettings.getBubbleAlignment() == 0) {
                int tabCount = AppSettings.getTabCount();
                leftMargin = tabCount * (this.norvezaHandler.getCurrentHead().getWidth() + 2);
            } else {
                // With right alignment, the row start leaves room for every head including the new
                // one and is clamped to at least 2. Each existing head is moved to its slot after
                // 50 ms while the margin advances, so the new head takes the last slot. On a 1080
                // px screen with 2 tabs of width 100, rowStart is 774, the existing heads go to
                // 774 and 876, and the new one goes to 978.
                int rowStart = this.norvezaHandler.getScreenWidth() - (AppSettings.getTabCount() + 1) * (this.norvezaHandler.getCurrentHead().getWidth() + 2);
                leftMargin = rowStart < 2 ? 2 : rowStart;
                for (LinkHead existingHead : this.heads) {
                    existingHead.setVisibility(View.VISIBLE);
                    existingHead.setNumTabsVisible(false);
                    existingHead.setActive(true);
                    this.postDelayed(new ScrollToHeadRunnable(this, existingHead, leftMargin), 50L);
                    leftMargin += existingHead.getWidth() + 2;
                }
            }
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = 10;
            // A non-current head starts reduced: grow runs its scale spring from 1.0 down to 0.75.
            if (!isCurrent) {
                head.grow();
            }
            this.container.addView(head, layoutParams);
        }
        this.heads.add(head);
        // The count is incremented before the badge is set, so the second head shows 2. The badge
        // is only made visible in bubble mode.
        AppSettings.incrementTabCount();
        if (AppSettings.getTabCount() > 1) {
            head.setNumTabsGravity(AppSettings.isBubbleOnLeft());
            head.setNumTabs(AppSettings.getTabCount());
            if (AppSettings.isBubbleMode()) {
                head.setNumTabsVisible(true);
            } else {
                head.setNumTabsVisible(false);
            }
        }
        // In bubble mode the new head always becomes current and the old current head is hidden.
        // In row mode it becomes current only when isCurrent is true; the old one is then scaled
        // down instead, and the row scrolls to its end after 50 ms.
        if (AppSettings.isBubbleMode()) {
            if (this.norvezaHandler.getCurrentHead() != null) {
                this.norvezaHandler.getCurrentHead().setVisibility(View.GONE);
            }
            this.norvezaHandler.setCurrentHead(head);
            this.norvezaHandler.getContentView().getScrollBar().setProgress(0);
            this.scrollOffset = -1;
        } else if (isCurrent) {
            this.norvezaHandler.getCurrentHead().grow();
            this.norvezaHandler.setCurrentHead(head);
            this.postDelayed(new ScrollToEndRunnable(this), 50L);
            this.norvezaHandler.getContentView().getScrollBar().setProgress(0);
        }
        if (AppSettings.isBubbleMode()) {
            this.norvezaHandler.getCurrentHead().setVisibility(View.VISIBLE);
        }
        return head;
    }

    public final void removeHead(LinkHead head) {
        this.norvezaHandler.getContentView().removeView(head.getNorvezaView());
        this.container.removeView(head);
        // The index is read while the head is still in the list. The neighbour to its left becomes
        // current, or the one to its right if the head is first: for heads A, B, C, removing A or
        // C selects B. That neighbour's web view is then activated, added to the content view and
        // made the active one. The tab count is read here but not changed.
        if (head == this.norvezaHandler.getCurrentHead() && AppSettings.getTabCount() > 1) {
            int index = this.heads.indexOf(head);
            if (index > 0) {
                index -= 1;
            } else {
                index += 1;
            }
            this.norvezaHandler.setCurrentHead(this.heads.get(index));
            this.norvezaHandler.getCurrentHead().getNorvezaView().setActive(true);
            this.norvezaHandler.getCurrentHead().shrink();
            this.norvezaHandler.getContentView().addView(this.norvezaHandler.getCurrentHead().getNorvezaView());
            this.norvezaHandler.getContentView().setActiveWebView(this.norvezaHandler.getCurrentHead().getNorvezaView());
            this.norvezaHandler.getCurrentHead().getNorvezaView().updateProgress();
        } else {
            // A non-current head, or the only remaining one, just has its badge hidden before
            // release.
            head.setNumTabsVisible(false);
        }
        if (head.getNorvezaView() != null) {
            head.release();
        }
        this.heads.remove(head);
    }

    /**
     * After this the list is null, so getHeads returns null and getHeadCount and addHead throw.
     * The view is not reusable.
     */
    public final void destroy() {
        this.removeCallbacks(this.hideRunnable);
        for (LinkHead head : this.heads) {
            if (head.getNorvezaView() != null) {
                head.release();
            }
        }
        this.heads.clear();
        this.heads = null;
        this.removeAllViews();
    }

    public final List<LinkHead> getHeads() {
        return this.heads;
    }

    protected final void layoutHeads() {
        try {
            int marginLeft = 2;
            int marginTop = 10;
            // ratio is the handler's current screen height over width. In bubble mode the current
            // head's top margin is scaled by it and clamped between 10 and the screen height minus
            // two close-bubble widths minus 10. The heads are docked a quarter of a bubble width
            // past the left edge, or with three quarters of it showing at the right. On a 1080 x
            // 1920 screen the ratio is about 1.78, so a top margin of 300 becomes 533.
            float ratio = (float) this.norvezaHandler.getScreenHeight() / (float) this.norvezaHandler.getScreenWidth();
            if (AppSettings.isBubbleMode()) {
                if (this.norvezaHandler.getCurrentHead() != null) {
                    marginTop = (int) (((FrameLayout.LayoutParams) this.norvezaHandler.getCurrentHead().getLayoutParams()).topMargin * ratio);
                    int closeBubbleWidth = this.norvezaHandler.getCloseBubble().getBubbleSize();
                    if (AppSettings.isBubbleOnLeft()) {
                        marginLeft = (int) (-0.25D * closeBubbleWidth);
                    } else {
                        marginLeft = (int) (this.norvezaHandler.getScreenWidth() - 0.75D * closeBubbleWidth);
                    }
                    int maxY = this.norvezaHandler.getScreenHeight() - closeBubbleWidth * 2 - 10;
                    if (marginTop > maxY) {
                        marginTop = maxY;
                    } else if (marginTop < 10) {
                        marginTop = 10;
                    }

                    this.norvezaHandler.getFlingView().moveTo(marginLeft, marginTop);
                    for (LinkHead head : this.heads) {
                        head.animateIn(marginLeft, marginTop);
                    }
                }
            } else {
                // Row mode uses the same right-aligned start as addHead, but with the tab count
                // alone, since every head is already counted.
                if (AppSettings.getBubbleAlignment() != 0) {
                    marginLeft = this.norvezaHandler.getScreenWidth() - AppSettings.getTabCount() * (this.norvezaHandler.getCurrentHead().getWidth() + 2);
                    if (marginLeft < 2) {
                        marginLeft = 2;
                    }
                }
                for (LinkHead head : this.heads) {
                    head.animateIn(marginLeft, 10);
                    marginLeft += head.getWidth() + 2;
                }
            }
            // Scale the stored bubble position to the new screen orientation
            AppSettings.setBubbleX((int) (AppSettings.getBubbleX() / ratio));
            AppSettings.setBubbleY((int) (AppSettings.getBubbleY() * ratio));
        } catch (NullPointerException exception) {
        }
    }

    public final void repositionHeads() {
        // Lays every head out as a row at y 10, using the same start rule as layoutHeads. It hides
        // badges and posts a show task per head after 50 ms. The current head is then scaled back
        // up, and the row scrolls after 175 ms. A current head must exist.
        int marginLeft = 2;
        if (AppSettings.getBubbleAlignment() != 0) {
            marginLeft = this.norvezaHandler.getScreenWidth() - AppSettings.getTabCount() * (this.norvezaHandler.getCurrentHead().getWidth() + 2);
            if (marginLeft < 2) {
                marginLeft = 2;
            }
        }

        for (LinkHead head : this.heads) {
            head.setNumTabsVisible(false);
            this.postDelayed(new ShowLinkHeadRunnable(this, head), 50L);
            head.animateIn(marginLeft, 10);
            marginLeft += head.getWidth() + 2;
        }

        this.norvezaHandler.getCurrentHead().shrink();
        this.norvezaHandler.getFlingView().restore();
        this.postDelayed(new ScrollToPositionRunnable(this), 175L);
    }

    public final void updateHeads(boolean isExpanded, boolean isNormal) {
        int headX;
        int headY = AppSettings.getBubbleY();
        LinkHead head = this.norvezaHandler.getCurrentHead();
        // Snaps the bubble to the nearer edge by comparing the stored X with the screen centre
        // minus half a head. On a 1080 px screen with a 120 px head the threshold is 480, so X 300
        // gives -30 and X 700 gives 990. The snapped X is stored even when isNormal leaves the
        // head where it is.
        if (AppSettings.getBubbleX() <= (this.norvezaHandler.getScreenWidth() - head.getWidth()) / 2) {
            headX = (int) (-0.25D * head.getWidth());
        } else {
            headX = (int) (this.norvezaHandler.getScreenWidth() - 0.75D * head.getWidth());
        }
        AppSettings.setBubbleX(headX);

        // When not normal, the current head moves to the snapped point. When normal but not
        // expanded, the fling view's target becomes the point used for the other heads.
        if (!isNormal) {
            AppSettings.setHeadOnLeft(headX <= (this.norvezaHandler.getScreenWidth() - head.getWidth()) / 2);
            head.place(headX, headY, this.scrollOffset);
            this.norvezaHandler.getFlingView().moveTo(headX, headY);
        } else if (!isExpanded) {
            headX = this.norvezaHandler.getFlingView().getTargetX();
            headY = this.norvezaHandler.getFlingView().getTargetY();
            this.norvezaHandler.getFlingView().moveTo(headX, headY);
        }
        if (AppSettings.getTabCount() > 1) {
            head.setNumTabsGravity(AppSettings.isBubbleOnLeft());
            head.setNumTabs(AppSettings.getTabCount());
            head.setNumTabsVisible(true);
        }

        // When collapsed, every other head is marked inactive and sent to the same point, so the
        // heads stack behind the current one. setScrollX needs API 14, hence the SDK check.
        if (!isExpanded) {
            for (LinkHead h : this.heads) {
                if (head != h) {
                    h.setActive(false);
                    h.place(headX, headY, this.scrollOffset);
                }
            }
            if (DeviceInfo.sdkVersion > 13) {
                this.setScrollX(0);
            }
        }
        this.norvezaHandler.updateToolbar(head.getNorvezaView());
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public final int getContainerWidth() {
        return this.container.getWidth();
    }

    /**
     * Restores the full-screen size, hands the view back to the handler's overlay and cancels any
     * pending hide.
     */
    public final void detachFromWindow() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.getLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.norvezaHandler.addOverlayView(this, layoutParams);
        this.removeCallbacks(this.hideRunnable);
    }

    public final void cancelCloseTask() {
        this.removeCallbacks(this.hideRunnable);
    }

    /**
     * Each call posts another run after one second. Each cancel path removes all pending runs at
     * once.
     */
    public final void scheduleHide() {
        this.postDelayed(this.hideRunnable, 1000L);
    }

    public final int getHeadCount() {
        return this.heads.size();
    }
}
