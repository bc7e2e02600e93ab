/*
 * Holds one app's traffic and usage counters as public mutable fields, each defaulting to an empty
 * string or zero, and toString prints all of them on a single line.
 */
package com.lannelix.embeemeter.model;

public class EMCoreInstalledAppInfo 
{
	public String appName = "";

	public String versionName = "";

	public String packageName = "";

	public int uid = 0;

	public long startTxBytes = 0;

	public long endTxBytes = 0;

	public long startRxBytes = 0;

	public long endRxBytes = 0;

	public long sampleTime = 0;
	
	public long timeInForeground = 0;

	/**
	 * Leaves every field at its declared default of an empty string or zero.
	 */
	public EMCoreInstalledAppInfo() {
		super();
	}

	@Override
	public String toString()
	{
		return "EMCoreInstalledAppInfo [appName=" + appName + " versionName=" + versionName + ", packageName="
				+ packageName + ", uid=" + uid + ", startTxBytes=" + startTxBytes + ", endTxBytes=" + endTxBytes
				+ ", startRxBytes=" + startRxBytes + ", endRxBytes=" + endRxBytes + ", sampleTime=" + sampleTime
				+ ", timeInForeground=" + timeInForeground + "]";
	}
}
