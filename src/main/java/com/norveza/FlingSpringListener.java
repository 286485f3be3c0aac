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
	public final void a(Spring spring) {
		// Every exception is swallowed, so a failing update is simply skipped.
		try {
			if (flingView.dismissing) {
				// Both coordinates are truncated to int before the view is adjusted.
				flingView.originX = (int)flingView.xSpring.b();
				flingView.originY = (int)flingView.ySpring.b();

				flingView.adjustDismissingView();

				if (flingView.settling) {
					// Once settling and within 10 of the reset point, the host shows the current
					// item, or itself when there is none. Then the view resets.
					if (flingView.isResetDone(flingView.originX, flingView.originY, 10.0)) {
						if (flingView.host.getCurrentItem() != null) {
							flingView.host.showItem(flingView.host.getCurrentItem(), true, false);
						} else {
							flingView.host.show(false, false);
						}
						flingView.reset(false);
					}
				}
			}
		} catch (Exception e) {}
	}
}
