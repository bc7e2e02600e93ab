/*
 * Reads the device's current serving cell from the telephony service once, at construction, and
 * keeps it as strings for logging. A GSM location fills the area code, the cell id and isGsm,
 * while a CDMA location fills latit and longit in decimal degrees through the quarter-second
 * conversion. A null context, a null location or any other location type leaves every string null
 * and isGsm false.
 */
package com.lannelix.embeemeter.model;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public class EMCellLocation {
    public static final String TAG = "EMCellLocation";

    private String gsmAreaCode;
    private String latit;
    private String longit;
    private String gsmCellId;
    private boolean isGsm;


    /**
     * Builds a fresh instance and logs its toString output under TAG, so each call queries the
     * telephony service again.
     */
    public static void test(Context context) {
        EMCellLocation ml = new EMCellLocation(context);
        Log.d(TAG, "emCellLocation: " + ml);
    }

    public EMCellLocation(Context context) {

        if(context == null){
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final CellLocation cellLocation = telephonyManager.getCellLocation();

        // instanceof is false for null, so a null result from getCellLocation falls through both
        // branches and sets nothing.
        if (cellLocation instanceof GsmCellLocation) {
            final GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;

            gsmAreaCode = String.valueOf(gsmCellLocation.getLac());
            gsmCellId = String.valueOf(gsmCellLocation.getCid());
            isGsm = true;
        } else if (cellLocation instanceof CdmaCellLocation) {
            final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;

            // Both coordinates must differ from Integer.MAX_VALUE; if either one equals it, latit
            // and longit both stay null.
            if (cdmaCellLocation.getBaseStationLatitude() != Integer.MAX_VALUE
                    && cdmaCellLocation.getBaseStationLongitude() != Integer.MAX_VALUE) {
                latit = String.valueOf(convertQuartSecToDecDegrees(cdmaCellLocation.getBaseStationLatitude()));
                longit = String.valueOf(convertQuartSecToDecDegrees(cdmaCellLocation.getBaseStationLongitude()));
            }
        }
    }

    /**
     * Divides by 3600 and then by 4, so the accepted limit of 2592000 maps to 180.0 and 1440000
     * gives 100.0. Input outside plus or minus 2592000 throws, and the exception propagates out of
     * the constructor.
     */
    private static double convertQuartSecToDecDegrees(int quartSec) {
        double data = (double) quartSec;
        boolean isInvalidCoordinate = Double.isNaN(data)
                || (quartSec < -2592000 || quartSec > 2592000);

        if (isInvalidCoordinate) {
            throw new IllegalArgumentException("Invalid coordinate value:" + quartSec);
        }

        return data / 3600.0 / 4.0;

    }

    @Override
    public String toString() {
        return "EMCellLocation{" +
                "gsmAreaCode='" + gsmAreaCode + '\'' +
                ", latit='" + latit + '\'' +
                ", longit='" + longit + '\'' +
                ", gsmCellId='" + gsmCellId + '\'' +
                ", isGsm=" + isGsm +
                '}';
    }
}
