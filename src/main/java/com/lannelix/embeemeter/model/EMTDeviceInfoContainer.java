/*
 * A mutable record of one device sample: battery, network, roaming and signal state, location,
 * traffic byte counters, SMS counts and installed apps. Its users fill it in field by field.
 */
package com.lannelix.embeemeter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Device Info and Stats model class
 *
 */
public class EMTDeviceInfoContainer 
{  
	/**
	 * Plain data holder. Strings default to null and numbers to 0 until set. Each start/end pair
	 * of timestamps and byte counters describes one sampling window.
	 */
	public String mBatteryState;    
	public long mStartTimeStamp;
	public long mEndTimeStamp;
	public String mLocation;
	public String mNetworkState;
	public String mRoamingStatus; 
	public String mDataConnectionType;
	public long mStartTxBytes;
	public long mEndTxBytes;
	public long mStartRxBytes;
	public long mEndRxBytes;
	public int mSMSReceive;
	public int mSMSSent;
	public String mCellSignalStrength;
	/**
	 * Starts as an empty list, so it is never null unless reassigned.
	 */
	public List<EMCoreInstalledAppInfo> mListAppsInstalled = new ArrayList<EMCoreInstalledAppInfo>();

	/**
	 * The installed app list is left out of the text.
	 */
	@Override
	public String toString()
	{
		// String fields are quoted, so an unset field prints as 'null'.
		return "EMTDeviceInfoContainer{" +
				"mBatteryState='" + mBatteryState + '\'' +
				", mStartTimeStamp=" + mStartTimeStamp +
				", mEndTimeStamp=" + mEndTimeStamp +
				", mLocation='" + mLocation + '\'' +
				", mNetworkState='" + mNetworkState + '\'' +
				", mRoamingStatus='" + mRoamingStatus + '\'' +
				", mDataConnectionType='" + mDataConnectionType + '\'' +
				", mStartTxBytes=" + mStartTxBytes +
				", mEndTxBytes=" + mEndTxBytes +
				", mStartRxBytes=" + mStartRxBytes +
				", mEndRxBytes=" + mEndRxBytes +
				", mSMSReceive=" + mSMSReceive +
				", mSMSSent=" + mSMSSent +
				", mCellSignalStrength='" + mCellSignalStrength + '\'' +
				'}';
	}
}
