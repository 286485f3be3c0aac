/*
 * Handles dragging, flinging and tapping of link heads for a fling view. Per-gesture state is kept
 * in fields of that shared view, including the head, the down position, flags and springs, and
 * bubble coordinates are persisted through AppSettings. A down picks the head, records its margins
 * and the touch point, and posts a delayed long-press task. Scrolls move the head by the finger's
 * travel and snap it to a drop zone on entry. A fling closes a head left in the zone or hands it
 * to the view's fling, and a tap with the press still set opens or switches heads.
 */
package com.norveza;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.analytics.AppSettings;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Shared with the delay and tutorial tasks, which read the press flag, host and context
     * through this field.
     */
    final FlingView flingView;
    
    /**
     * Current head position during a drag: set from the layout margins on down, then recomputed on
     * every scroll.
     */
    private float startViewX;
    private float startViewY;
    /**
     * Raw screen coordinates of the down event, subtracted on each scroll to get how far the
     * finger has travelled.
     */
    private float touchDownX;
    private float touchDownY;
    
    FlingGestureListener(final FlingView flingView) {
        super();
        this.flingView = flingView;
    }
    
    @Override
    public final boolean onDown(final MotionEvent event) {
        
        try {
            // Cleared first, so a down that finds no head leaves the scroll and fling handlers
            // without a target.
            this.flingView.head = null;
            
            this.flingView.host.getContentView().dismissPopups();
            this.flingView.host.setSecondaryHead(null);
            // The heads view's scroll offset is saved so the drop position can add it back; in
            // panel mode it is also re-applied before the hit test.
            this.flingView.scrollOffset = this.flingView.host.getLinkHeadsView().getScrollX();
            
            // Bubble mode always drags the current head; panel mode hit-tests the touch against
            // the row of heads.
            if (AppSettings.isBubbleMode()) {
                this.flingView.head = this.flingView.host.getCurrentHead();
            }
            else {
                this.flingView.host.getLinkHeadsView().setScrollOffset(this.flingView.scrollOffset);
                this.flingView.head = this.flingView.findHeadAt(event);
            }
            
            // With no head, no press flag is set and no delayed task is posted.
            if (this.flingView.head == null) return true;
            
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.flingView.head.getLayoutParams();
            // The down position is the head's layout margins, not the touch point, so a drag
            // shifts the head by the finger's delta instead of jumping it under the finger.
            this.flingView.downX = params.leftMargin;
            this.flingView.downY = params.topMargin;
            this.startViewX = this.flingView.downX;
            this.startViewY = this.flingView.downY;
            this.touchDownX = event.getRawX();
            this.touchDownY = event.getRawY();
            
            // With the content panel visible the head is treated as a tab (snapToTab) and its
            // position is not saved; otherwise the current margins are stored as the bubble
            // position.
            if (this.flingView.host.getContentView().getVisibility() == View.VISIBLE) {
                this.flingView.snapToTab = true;
            }
            else {
                this.flingView.snapToTab = false;

                AppSettings.setBubbleX((int)this.flingView.downX);
                AppSettings.setBubbleY((int)this.flingView.downY);
            }
            
            // heads low on the screen get a shorter long-press delay
            final int delay = (this.startViewY > 0.6 * this.flingView.host.getScreenHeight()) ?
                150 : 250
            ;
            
            // The delayed task and a later tap both check this flag; a fling and a forwarded panel
            // scroll clear it.
            this.flingView.pressed = true;
            // On a 1920-pixel screen, a head starting below y=1152 fires the task after 150 ms,
            // and one higher up after 250 ms.
            new Handler().postDelayed(new FlingDelayTask(this), delay);
        }
        catch (final Exception err) {
            ;
        }
        
        return false;
    }
    
    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        
        try {
            
            // In panel mode and before any drag, a scroll whose vertical travel from the down
            // event stays under 15 pixels switches to forwarding touches and cancels the press.
            // Once forwarding is set, later panel scrolls take this path too, and the handler
            // returns false so the detector reports them unhandled.
            if (
                !AppSettings.isBubbleMode() &&
                !this.flingView.dragging &&
                (this.flingView.forwardTouches || Math.abs(e1.getY() - e2.getY()) < 15.0F)
            ) {
                this.flingView.forwardTouches = true;
                this.flingView.pressed = false;
                return false;
            }
            
            if (this.flingView.head == null) return true;
            
            // From here the gesture is a drag; the fling handler acts only when this flag is set.
            this.flingView.dragging = true;
            this.flingView.dismissing = true;
            
            // New position is the down margins plus the finger's travel: margin 300 with the
            // finger moved from raw 500 to 560 gives 360.
            this.startViewX = this.flingView.downX + e2.getRawX() - this.touchDownX;
            this.startViewY = this.flingView.downY + e2.getRawY() - this.touchDownY;
            
            final boolean inDropZone = this.flingView.isInDropZone(this.startViewX, this.startViewY);
            
            if (inDropZone) {
                // The drop spot centres the head horizontally, shifted by the saved scroll offset,
                // and rests it just above the close bubble and navigation bar. On a 1080x1920
                // screen with a 120 head, a 150 bubble and a 96 bar, x=480 plus the offset and
                // y=1554.
                final int dropX = (this.flingView.host.getScreenWidth() - this.flingView.head.getWidth()) / 2 + this.flingView.scrollOffset;
                final int dropY = this.flingView.host.getScreenHeight() - this.flingView.host.getCloseBubble().getBubbleSize() - AppSettings.getNavigationBarHeight() - this.flingView.head.getHeight();
                
                // animateIn runs once, on entering the zone; while already animating, later
                // scrolls inside the zone only pin the position to the drop spot.
                if (!this.flingView.animating) {
                    this.flingView.head.animateIn(dropX, dropY);
                    this.flingView.originX = dropX;
                    this.flingView.originY = dropY;
                }
                
                this.startViewX = dropX;
                this.startViewY = dropY;
            }
            else if (this.flingView.animating) {
                // Leaving the zone records the head's position as the origin, so a release or
                // fling out here is not tested against the zone.
                this.flingView.originX = (int)this.startViewX;
                this.flingView.originY = (int)this.startViewY;
            }
            
            // Remembers whether the head is snapped into the zone, so the next scroll can tell
            // entering from staying and leaving.
            this.flingView.animating = inDropZone;
            
            // For a bubble, the coordinates are saved on every scroll and the springs follow only
            // outside the zone, leaving the zone animation alone. For a tab, the content panel is
            // hidden and the springs follow even inside the zone.
            if (!this.flingView.snapToTab) {
                AppSettings.setBubbleX((int)this.startViewX);
                AppSettings.setBubbleY((int)this.startViewY);
                
                if (!inDropZone) {
                    this.flingView.xSpring.setEndValue(this.startViewX);
                    this.flingView.ySpring.setEndValue(this.startViewY);
                }
            }
            else {
                this.flingView.host.getContentView().setVisibility(View.GONE);
                this.flingView.xSpring.setEndValue(this.startViewX);
                this.flingView.ySpring.setEndValue(this.startViewY);
            }
        }
        catch (final Exception err) {
            ;
        }
        
        return true;
    }
    
    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        
        try {
            
            // Any fling ends the long press. A forwarded gesture returns false, and a fling
            // without a prior drag is consumed with no effect.
            this.flingView.pressed = false;
            if (this.flingView.forwardTouches) return false;
            
            if (!this.flingView.dragging) return true;
            
            // Reset here so the next gesture starts without the drag flag.
            this.flingView.dragging = false;
            
            // The zone test uses the origin recorded during scrolling, not the release point: a
            // head still pinned in the zone has the drop spot as its origin and is closed.
            if (this.flingView.isInDropZone(this.flingView.originX, this.flingView.originY)) {
                
                // A bubble closed in the zone has its saved position rolled back to where the drag
                // began.
                if (!this.flingView.snapToTab) {
                    AppSettings.setBubbleX((int)this.flingView.downX);
                    AppSettings.setBubbleY((int)this.flingView.downY);
                }
                // A close returns here, so the collapsed flag below is not set.
                this.flingView.host.closeHead(this.flingView.head, this.flingView.snapToTab, false);
                
                return true;
            }
            
            // Outside the zone the content panel is hidden, and the dragged head becomes current
            // if it was not already.
            this.flingView.host.getContentView().setVisibility(View.GONE);
            
            if (this.flingView.host.getCurrentHead() != this.flingView.head) {
                this.flingView.host.selectHead(this.flingView.head);
            }
            
            // The two branches follow fling's result. On false, heads are refreshed, overlays
            // hidden and the view's target position saved as the bubble position. On true, heads
            // update with the other flag set, a tab becomes the secondary head or a bubble reverts
            // to its down position, and the fling view is hidden.
            if (!this.flingView.fling(velocityX, velocityY)) {
                
                this.flingView.host.getLinkHeadsView().updateHeads(false, true);
                this.flingView.host.hideBottomOverlay();
                this.flingView.host.getOverlay().setVisibility(View.GONE);
                
                AppSettings.setBubbleX((int)this.flingView.targetX);
                AppSettings.setBubbleY((int)this.flingView.targetY);
            }
            else {
                this.flingView.host.getLinkHeadsView().updateHeads(true, true);
                
                if (this.flingView.snapToTab) {
                    this.flingView.host.setSecondaryHead(this.flingView.head);
                }
                else {
                    AppSettings.setBubbleX((int)this.flingView.downX);
                    AppSettings.setBubbleY((int)this.flingView.downY);
                }
                
                this.flingView.setVisibility(View.GONE);
            }
            
            // Reached from both branches, so a fling that completes outside the zone marks the
            // state hidden.
            AppSettings.setHidden(true);
        }
        catch (final Exception err) {
            ;
        }
        
        return true;
    }
    
    @Override
    public final boolean onSingleTapUp(final MotionEvent event) {
        try {
            // Acts only if the press flag is still set, i.e. no fling or forwarded scroll cleared
            // it; clearing it makes the tap act once.
            if (this.flingView.pressed) {
                this.flingView.pressed = false;

                // For a tab, tapping the current head hides the host. Tapping another head selects
                // it, shows the overlay, closes popups, turns off load-in-current-tab and hides
                // the bottom overlay.
                if (this.flingView.snapToTab) {
                    if (this.flingView.host.getCurrentHead() == this.flingView.head) {
                        this.flingView.host.hide();
                    }
                    else {
                        this.flingView.host.selectHead(this.flingView.head);
                        this.flingView.host.getOverlay().setVisibility(View.VISIBLE);
                        this.flingView.host.getContentView().dismissPopups();

                        AppSettings.setLoadInCurrentTab(false);
                        this.flingView.host.hideBottomOverlay();
                    }
                }
                else {
                    // For a bubble, the current head's view becomes the active web view before the
                    // host is shown.
                    this.flingView.host.getContentView().setActiveWebView(this.flingView.host.getCurrentHead().getNorvezaView());
                    this.flingView.host.show();
                    this.flingView.host.hideBottomOverlay();
                    
                    if (AppSettings.isTutorialRunning()) {
                        // The finish task runs one second later and re-checks the tutorial flag
                        // before broadcasting.
                        new Handler().postDelayed(new TutorialFinishBroadcast(this), 1000L);
                    }
                }
            }
        }
        catch (final Exception err) {
            ;
        }
        
        return true;
    }
    
    /**
     * Double-tap callbacks are consumed and do nothing.
     */
    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        return true;
    }
    
    @Override
    public final boolean onDoubleTapEvent(final MotionEvent event) {
        return true;
    }
}
