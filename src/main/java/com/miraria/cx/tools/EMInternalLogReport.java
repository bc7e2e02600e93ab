/*
 * Compares the device-wide transmitted and received byte counts for a measured period with the sum
 * of the per-app counts. It logs both totals, their difference, and that difference as a
 * percentage of the device total. Each uid is counted at most once, and an app contributes only
 * when all four of its start and end counters are neither 0 nor -1.
 */
package com.miraria.cx.tools;

import android.util.Log;

import com.lannelix.embeemeter.model.EMCoreInstalledAppInfo;
import com.lannelix.embeemeter.model.EMTDeviceInfoContainer;

import java.util.HashSet;
import java.util.Set;

public class EMInternalLogReport {

    private static final String TAG            = "EMInternalLogReport";

    public EMInternalLogReport(EMTDeviceInfoContainer deviceInfo) {
    }

    public static void compareBytesReport(EMTDeviceInfoContainer deviceInfo) {

        long dcTxBytes = (deviceInfo.mEndTxBytes - deviceInfo.mStartTxBytes);
        long dcRxBytes = (deviceInfo.mEndRxBytes - deviceInfo.mStartRxBytes);

        long acTxBytes = 0;
        long acRxBytes = 0;

        // Tracks the uids already summed, so a later entry with the same uid adds nothing.
        Set<Integer> listProcessedUiIds = new HashSet<>();

        for (EMCoreInstalledAppInfo appInfo : deviceInfo.mListAppsInstalled) {

            boolean bTxStartOK = (appInfo.startTxBytes != 0 && appInfo.startTxBytes != -1);
            boolean bTxEndOK = (appInfo.endTxBytes != 0 && appInfo.endTxBytes != -1);
            boolean bRxStartOK = (appInfo.startRxBytes != 0 && appInfo.startRxBytes != -1);
            boolean bRxEndOK = (appInfo.endRxBytes != 0 && appInfo.endRxBytes != -1);

            // Rejected entries add to neither total, so one bad counter drops both the tx and rx
            // bytes of that app.
            boolean bResult =
                    (!listProcessedUiIds.contains(appInfo.uid)
                            && bTxStartOK
                            && bTxEndOK
                            && bRxStartOK
                            && bRxEndOK);

            if (bResult) {
                listProcessedUiIds.add(appInfo.uid);

                long recordTX = appInfo.endTxBytes - appInfo.startTxBytes;
                long recordRX = appInfo.endRxBytes - appInfo.startRxBytes;

                acTxBytes += recordTX;
                acRxBytes += recordRX;
            }

        }

        Log.d(TAG, "txBytesDC: " + dcTxBytes);
        Log.d(TAG, "txBytesAC: " + acTxBytes);
        long txBytesDiff = (dcTxBytes - acTxBytes);
        Log.d(TAG, "txBytesDiff: " + txBytesDiff);
        if (dcTxBytes != 0) {
            // Example: a device total of 1000 bytes and an app sum of 900 give a diff of 100 and
            // 10.0 percent; the percentage is skipped when the device total is zero, to avoid
            // dividing by zero.
            double pert = (txBytesDiff * 100.0)/dcTxBytes;
            Log.d(TAG, "txDiffPerc: " + pert);
        }
        Log.d(TAG, "timeTotal: " + (deviceInfo.mEndTimeStamp - deviceInfo.mStartTimeStamp));
        Log.d(TAG, "rxBytesDC: " + dcRxBytes);
        Log.d(TAG, "rxBytesAC: " + acRxBytes);
        long rxBytesDiff = (dcRxBytes - acRxBytes);
        Log.d(TAG, "rxBytesDiff: " + rxBytesDiff);

        if (dcRxBytes != 0)
        {
            double pert = (rxBytesDiff * 100.0) / dcRxBytes;
            Log.d(TAG, "rxDiffPerc: " + pert);
        }
    }

}
