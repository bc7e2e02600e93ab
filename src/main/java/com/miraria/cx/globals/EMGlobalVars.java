/*
 * One process-wide stop flag, set when the meter starts or stops and read through
 * shouldCancelService.
 */
package com.miraria.cx.globals;

/**
 * State shared by the meter's services in this process.
 */
public class EMGlobalVars {

	/**
	 * volatile, so a value written on one thread is seen by services reading it on other threads.
	 */
	private static volatile boolean cancelService = false;

	/** Set while the meter is stopped, so its background services do no more work. */
	public static void setCancelService(boolean cancel) {
		cancelService = cancel;
	}

	public static boolean shouldCancelService() {
		return cancelService;
	}
}
