/*
 * Moves a floating link head in a square overlay window the size of the close bubble, throwing it
 * with two rebound springs, one per axis, driven by a gesture detector. dispatchTouchEvent routes
 * events either to the heads view or to the gesture detector. onTouchEvent settles a released drag
 * by closing the head over the close bubble or snapping it to a screen edge. fling computes where
 * a thrown head lands and whether it goes onto the close bubble, then sets spring velocities and
 * end values. head, originX, originY, scrollOffset and the flags are set outside these methods,
 * and targetX and targetY hold the last landing point.
 */
package com.norveza;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norveza.analytics.AppSettings;

import java.util.List;

public class FlingView extends FrameLayout {

	/**
	 * While true, every event goes straight to the heads view until the gesture ends with up or
	 * cancel.
	 */
	boolean forwardTouches;

	Context context;

	ViewController host;

	/**
	 * Shared by both springs of every instance: tension 220 and friction 23 in rebound's terms.
	 */
	private static com.facebook.rebound.SpringConfig SPRING = new com.facebook.rebound.SpringConfig(220, 23);

	public FlingView(Context ctx, ViewController host) {
		super(ctx);

		this.context = ctx;
		this.host = host;

		// Not focusable, so keys still reach other windows, and without layout limits, so the head
		// can sit partly off screen; it starts as a hidden square the size of the close bubble.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSPARENT);

		windowParams.width = this.host.getCloseBubble().getBubbleSize();
		windowParams.height = this.host.getCloseBubble().getBubbleSize();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;

		setLayoutParams(windowParams);

		setVisibility(View.GONE);

		com.facebook.rebound.SpringSystem springSystem = com.facebook.rebound.SpringSystem.create();

		xSpring = springSystem.createSpring();
		ySpring = springSystem.createSpring();

		// One listener watches both springs, so a change on either axis reaches the same handler.
		FlingSpringListener mSpringListener = new FlingSpringListener(this);

		xSpring.setSpringConfig(SPRING);
		xSpring.addListener(mSpringListener);

		ySpring.setSpringConfig(SPRING);
		ySpring.addListener(mSpringListener);

		// isWithin reads the close bubble's y from these params.
		this.closeBubbleParams = (WindowManager.LayoutParams) this.host.getCloseBubble().getLayoutParams();

		gestures = new GestureDetector(this.context, new FlingGestureListener(this));
		// Long press is turned off, so holding a head never triggers it.
		gestures.setIsLongpressEnabled(false);
	}

	private GestureDetector gestures;

	public final void restore() {
		dismissing = false;
		// Widens the window to full screen width at the top-left while keeping it one bubble tall.
		updateLayout(0, 0, WindowManager.LayoutParams.MATCH_PARENT, host.getCloseBubble().getBubbleSize());
	}

	public final void moveTo(int x, int y) {
		updateLayout(x, y, host.getCloseBubble().getBubbleSize(), host.getCloseBubble().getBubbleSize());
	}

	private void updateLayout(int x, int y, int w, int h) {
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.width = w;
		layoutParams.height = h;
		host.updateOverlayLayout(this, layoutParams);
		// Visibility is set after the window update, so the view does not appear at its old size
		// or position.
		setVisibility(View.VISIBLE);
	}

	com.facebook.rebound.Spring xSpring;

	com.facebook.rebound.Spring ySpring;

	private WindowManager.LayoutParams closeBubbleParams;

	LinkHead head;

	boolean pressed;

	boolean snapToTab;

	float downX;

	float downY;

	boolean dragging;

	int originX;

	int originY;

	/**
	 * Horizontal scroll of the heads strip; it is subtracted to turn head coordinates into screen
	 * coordinates.
	 */
	int scrollOffset;

	boolean animating;

	float targetX;

	float targetY;

	public final int getTargetX() {
		// The float targets are truncated when read.
		return (int) targetX;
	}

	public final int getTargetY() {
		return (int) targetY;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		try {

			// cancel close task
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// The pending close task is cancelled on every release, whether or not the event
				// is forwarded.
				host.getLinkHeadsView().cancelCloseTask();
			}

			/**
			 * If event is forwarded, pass it to active HeadView directly
			 */
			if (forwardTouches) {
				host.getLinkHeadsView().onTouchEvent(ev);

				if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
					forwardTouches = false;
				}
			} else {

				if (gestures.onTouchEvent(ev)) {
					return true;
				}

				/**
				 * Only handle further event if first event was forwarded to
				 * the heads view
				 */
				if (forwardTouches || ev.getAction() == MotionEvent.ACTION_DOWN) {
					host.getLinkHeadsView().onTouchEvent(ev);
				} else {
					// Other moves go through normal frame dispatch, which ends in onTouchEvent.
					handled = super.dispatchTouchEvent(ev);
				}
			}

		} catch (Exception e) {
			// An exception reports the event as not handled.
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				if (dragging) {
					pressed = false;
					dragging = false;

					// If the head is dropped within 1.5 bubble sizes of the close bubble, it
					// closes there. Unless snapToTab is set, the press point is also saved as the
					// next bubble position.
					if (isInDropZone(originX, originY)) {
						if (!snapToTab) {
							AppSettings.setBubbleX((int) downX);
							AppSettings.setBubbleY((int) downY);
						}

						host.closeHead(head, snapToTab, false);
					} else {

						if (host.getCurrentHead() != head) {
							host.selectHead(head);
						}

						/**
						 * Fix position issues because of scroll views
						 */
						originX -= scrollOffset;

						// The head snaps to the nearer side with a quarter of its width off
						// screen. For example, a 1080 px screen and a 160 px head give a threshold
						// of 460, so x = 300 becomes -40 and x = 600 becomes 960.
						if (originX <= (host.getScreenWidth() - head.getWidth()) / 2) {
							/**
							 * Left aligned header to 25 percent
							 */
							originX = (int) (-0.25 * head.getWidth());
							AppSettings.setHeadOnLeft(true);
						} else {
							/**
							 * Right aligned header to 25 percent
							 */
							originX = (int) (host.getScreenWidth() - (0.75 * head.getWidth()));
							AppSettings.setHeadOnLeft(false);
						}

						/**
						 * Normalise vertical position as well
						 */
						int normalise = host.getScreenHeight() - (2 * head.getHeight()) - 10;

						if (originY < 10) {
							originY = 10;
						} else if (originY > normalise) {
							originY = normalise;
						}

						targetX = originX;
						targetY = originY;

						host.getLinkHeadsView().updateHeads(false, true);

						host.getCurrentHead().place((int) targetX, (int) targetY, scrollOffset);

						AppSettings.setHidden(true);

						host.hideBottomOverlay();
						host.getOverlay().setVisibility(View.GONE);

						AppSettings.setBubbleX((int) targetX);
						AppSettings.setBubbleY((int) targetY);
					}

				}
			}
		} catch (Exception ex) {
		}
		// Every event is reported as consumed, so touches on this window never fall through.
		return true;
	}

	/**
	 * Returns the head under the touch point, taking the scroll offset into
	 * account
	 */
	LinkHead findHeadAt(MotionEvent event) {
		// Touch coordinates are shifted by scrollOffset before hit-testing. The first head that
		// strictly contains the point wins, and null is returned when none does.
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());
		List<LinkHead> heads = host.getLinkHeadsView().getHeads();
		int scrolledX = x + scrollOffset;

		LinkHead found = null;
		int index = 0;
		for (LinkHead candidate : heads) {
			if (scrolledX > candidate.getLeft() && scrolledX < candidate.getRight() && y > candidate.getTop()
					&& y < candidate.getBottom()) {
				found = candidate;
				break;
			}
			index++;
		}

		// the last head was hit while scrolled: recompute the scroll offset
		if (index == heads.size() - 1 && scrollOffset > 0) {
			// index equals size - 1 only when the loop broke on the last head, so found is
			// non-null here. An offset wider than that head becomes the container overflow less
			// the head's width; a smaller offset becomes zero.
			if (scrollOffset > found.getWidth()) {
				scrollOffset = host.getLinkHeadsView().getContainerWidth() - host.getScreenWidth() - found.getWidth();
			} else {
				scrollOffset = 0;
			}
		}
		return found;
	}

	/**
	 * Throws the head after a fling and returns whether it was sent to the
	 * close bubble
	 */
	boolean fling(float velocityX, float velocityY) {
		// Edge positions keep a quarter of the head off screen, for example -40 and 960 for a 160
		// px head on a 1080 px screen.
		int leftEdge = (int) (-0.25 * head.getWidth());
		int rightEdge = (int) (host.getScreenWidth() - 0.75 * head.getWidth());

		// The throw is projected by a sixth of the velocity, so originX 100 at 1200 px/s gives
		// 300. distance is that point in screen coordinates, and it picks the landing side.
		targetX = originX + velocityX / 6;
		float distance = targetX - scrollOffset;

		// true when the fling points towards the edge the head ends up on
		boolean towardsEdge;
		// The head lands on whichever side of the screen centre its projection reaches.
		// towardsEdge is true only when the fling direction matches that side, so a rightward
		// fling projected to 300 on a 1080 px screen still lands left and is not towards the edge.
		if (velocityX >= 0) {
			if (distance < 0.5 * host.getScreenWidth()) {
				towardsEdge = false;
				targetX = leftEdge;
				AppSettings.setHeadOnLeft(true);
			} else {
				towardsEdge = true;
				targetX = rightEdge;
				AppSettings.setHeadOnLeft(false);
			}
		} else if (distance < 0.5 * host.getScreenWidth()) {
			towardsEdge = true;
			targetX = leftEdge;
			AppSettings.setHeadOnLeft(true);
		} else {
			towardsEdge = false;
			targetX = rightEdge;
			AppSettings.setHeadOnLeft(false);
		}

		int maxY = host.getScreenHeight() - (2 * head.getHeight()) - 10;

		// Slow flings, or flings against the landing side, project y by a sixth of the velocity.
		// Fast flings towards the edge follow the throw's slope across the horizontal travel,
		// offset by half a head width in the direction of vertical motion.
		if ((Math.abs(velocityY) < 6000 && Math.abs(velocityX) < 6000) || !towardsEdge) {
			targetY = originY + velocityY / 6;
		} else if (velocityY > 0) {
			targetY = originY + head.getWidth() / 2 + Math.abs(targetX - originX) * velocityY / Math.abs(velocityX);
		} else {
			targetY = originY - head.getWidth() / 2 + Math.abs(targetX - originX) * velocityY / Math.abs(velocityX);
		}

		if (targetY < 10) {
			targetY = 10;
		} else if (targetY > maxY) {
			targetY = maxY;
		}

		// A head goes to the close bubble in two cases. It lands in the middle half horizontally
		// while low on screen, or anywhere vertically outside bubble mode. Or it lands in the
		// middle 40 percent after dropping more than a fifth of the screen height while still in
		// the upper 60 percent.
		boolean flungToCentre = (!AppSettings.isBubbleMode() || targetY > 0.6 * host.getScreenHeight())
				&& distance > 0.25 * host.getScreenWidth() && distance < 0.75 * host.getScreenWidth();
		boolean flungDown = targetY <= 0.6 * host.getScreenHeight()
				&& targetY - originY > 0.2 * host.getScreenHeight()
				&& distance > 0.3 * host.getScreenWidth() && distance < 0.7 * host.getScreenWidth();

		boolean toCloseBubble;
		if (!flungToCentre && !flungDown) {
			toCloseBubble = false;
		} else {
			// send the head onto the close bubble
			targetX = (host.getScreenWidth() - head.getWidth()) / 2 + scrollOffset;
			targetY = host.getScreenHeight() - host.getCloseBubble().getBubbleSize()
					- AppSettings.getStatusBarHeight() - head.getHeight();
			host.showBottomOverlay();
			toCloseBubble = true;
		}

		head.setNumTabsGravity(AppSettings.isBubbleOnLeft());
		// settling records whether the current throw ends on the close bubble.
		settling = toCloseBubble;

		xSpring.setVelocity(velocityX);
		// Outside bubble mode, a throw not headed for the close bubble restarts the x spring from
		// the screen position without putting it at rest, so the velocity set above still applies.
		if (!AppSettings.isBubbleMode() && !toCloseBubble) {
			xSpring.setCurrentValue(originX - scrollOffset, false);
		}
		xSpring.setEndValue(targetX);
		ySpring.setVelocity(velocityY);
		ySpring.setEndValue(targetY);
		return toCloseBubble;
	}

	void applyOriginMargins() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) head.getLayoutParams();
		// The origin is applied as top-left margins of the head inside this frame.
		layoutParams.setMargins(originX, originY, 0, 0);
		head.setLayoutParams(layoutParams);
	}

	boolean dismissing;

	boolean isInDropZone(float x, float y) {
		// With a 100 px bubble, any head centred within 150 px of the bubble's centre counts.
		return isWithin(x, y, 1.5 * host.getCloseBubble().getBubbleSize());
	}

	boolean settling = false;

	/**
	 * Converts the head's centre to screen coordinates by removing the scroll and adding the
	 * status bar. The close bubble's centre is horizontally centred and measured up from the
	 * bottom by the bubble window's y. The result is true when the straight-line distance between
	 * the two is under dist.
	 */
	final boolean isWithin(float originX, float originY, double dist) {

		final float tX = originX + (head.getWidth() / 2) - scrollOffset;

		final float tY = originY + (head.getHeight() / 2) + AppSettings.getStatusBarHeight();

		int centreX = (host.getScreenWidth() / 2);
		int centreY = (host.getScreenHeight() - closeBubbleParams.y - (host.getCloseBubble().getBubbleSize() / 2));

		return (float) Math.sqrt(Math.pow(centreX - tX, 2) + Math.pow(centreY - tY, 2)) < dist;
	}
}
