package com.norveza;

import android.util.Log;
import android.view.View;

/**
 * Shows the contents after a delay.
 */
final class ShowContentTask implements Runnable {
	/**
	 * The view controller
	 */
	private ViewController viewController;
	
	/**
	 * Class constructor
	 * @param viewController View controller invoking this task.
	 */
	ShowContentTask(final ViewController viewController)
	{
		this.viewController = viewController;
	}
	
	@Override
	public final void run() {
		// Runs 200 ms after show(). If destroy() nulled contentView in between, the
		// NullPointerException is logged and swallowed.
		try
		{
			this.viewController.contentView.setVisibility(View.VISIBLE);
			this.viewController.updateToolbar(this.viewController.currentHead.getNorvezaView());
			this.viewController.maybeShowRatings();
		}
		catch(NullPointerException x)
		{
			Log.e("ViewController", x.getMessage(), x);
		}		
	}
}
