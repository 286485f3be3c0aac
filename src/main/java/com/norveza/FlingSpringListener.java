package com.norveza;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Spring listener for a fling view. While dismissing, it moves the view's origin and restores the
 * host once the reset settles.
 */
final class FlingSpringListener extends SimpleSpringListener {
	private FlingView flingView;
	
	FlingSpringListener(FlingView flingView) {
		this.flingView = flingView;
	}

	@Override
	public final void onSpringUpdate(Spring spring) {
		// Every exception is swallowed, so a failing update is simply skipped.
		try {
			if (flingView.dismissing) {
				// Both coordinates are truncated to int before the view is adjusted.
				flingView.originX = (int)flingView.xSpring.getCurrentValue();
				flingView.originY = (int)flingView.ySpring.getCurrentValue();

				flingView.applyOriginMargins();

				if (flingView.settling) {
					// Once settling and within 10 of the close bubble, the host closes the flung
					// tab, or all tabs when there is none. Then the view resets.
					if (flingView.isWithin(flingView.originX, flingView.originY, 10.0)) {
						if (flingView.host.getSecondaryHead() != null) {
							flingView.host.closeHead(flingView.host.getSecondaryHead(), true, false);
						} else {
							flingView.host.closeCurrent(false, false);
						}
						flingView.dismissing = false;
					}
				}
			}
		} catch (Exception e) {}
	}
}
