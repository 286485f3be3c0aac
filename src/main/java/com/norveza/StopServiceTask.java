package com.norveza;

/**
 * Called using a Handler delay to stop the NorvezaService
 * after some time.
 */
final class StopServiceTask implements Runnable {
	/**
	 * The viewController invoking this task
	 */
	private ViewController viewController;
	
	/**
	 * Class constructor
	 * @param viewController The view controller instance
	 */
	StopServiceTask(final ViewController viewController)
	{
		this.viewController = viewController;
	}
	
	/**
	 * Runs 500 ms after the last head closes. It only stops anything when the controller's context
	 * is a NorvezaService.
	 */
	@Override
	public final void run() {
        this.viewController.stopService();		
	}
}
