package com.miraria.cx.model;

/**
 * The app in the foreground, as the test engine records it; -1 while none is recorded.
 */
public class EMTForegroundApp {

	private static long startTime = -1L;

	public static void setStartTime(long time) {
		startTime = time;
	}

	public static long getStartTime() {
		return startTime;
	}
}
