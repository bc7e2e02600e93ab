/*
 * A single static timestamp shared by the whole process; each new recording overwrites it, so only
 * the latest one survives.
 */
package com.miraria.cx.model;

/**
 * When an app last came to the foreground, as the meter's accessibility service records it; -1 while
 * none is recorded.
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
