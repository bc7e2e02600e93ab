/*
 * Static helpers that turn raw values into what the app stores, sends or shows: server timestamps
 * into epoch millis, locations, JSON and durations into text, and telephony codes into readable
 * names. It also gzips a Gson-serialized EMTDeviceInfoContainer, splits long text for logcat, and
 * validates email, phone and PLN input, passing a string resource to the inherited showMessage
 * when input is rejected. The number parsers swallow format errors and return -1 instead of
 * throwing. The only shared state is one cached date formatter that all server-timestamp parsing
 * goes through.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.lannelix.embeemeter.model.EMTDeviceInfoContainer;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EMFormatUtil extends EMAlertDialogUtil {

	/**
	 * Created on first use by getDateInputFormatter and then shared by every caller, so changing
	 * its pattern or time zone affects all later parses.
	 */
	private static SimpleDateFormat DATE_INPUT_FORMATTER;
	//server dates and times

	public static long getMillisFromServerFormat(String serverTimeStamp) {
		SimpleDateFormat formatter = getDateInputFormatter();
		return getMillisFromFormat(serverTimeStamp, formatter);
	}

	public static SimpleDateFormat getDateInputFormatter() {
		if(DATE_INPUT_FORMATTER == null) {
			DATE_INPUT_FORMATTER  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// Timestamps are read as Los Angeles wall-clock time with daylight saving, so the UTC
			// offset applied is -8 or -7 hours depending on the date.
			DATE_INPUT_FORMATTER.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		}
		return DATE_INPUT_FORMATTER;

	}

	private static long getMillisFromFormat(String serverTimeStamp, SimpleDateFormat formatter) {
		// 0 is returned for null or unparsable input, the same value as the epoch itself.
		long millis = 0;
		try {
			// parse reads from the start of the text and ignores anything after the matched
			// pattern; being lenient by default, out-of-range fields roll over, such as month 13
			// becoming January of the next year.
			Date result = formatter.parse(serverTimeStamp);
			millis = result.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return millis;
	}

	public static String formatLocation(Location location, String provider) {
		String locationString = "";
		if (location == null) {
			return locationString;
		}

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double accuracy = location.getAccuracy();

		try {
			// Doubles print via %s: latitude 12.5, longitude -3.25, accuracy 4 and provider "gps"
			// give "Latitude 12.5 Longitude -3.25 Accuracy 4.0 Type gps".
			locationString = String.format("Latitude %s Longitude %s Accuracy %s Type %s",
					latitude, longitude, accuracy, provider);
		} catch (IllegalFormatException ex) {
			if (EMCoreConstant.DEBUG) {
				ex.printStackTrace();
			}
		} catch (NullPointerException ex) {
			if (EMCoreConstant.DEBUG) {
				ex.printStackTrace();
			}
		}

		return locationString;
	}

	public static void lineByLineLog(String TAG, String logString) {
		// split drops trailing empty strings, so blank lines at the end are not logged.
		String[] lines = logString.split("\n");
		for (String line : lines) {
			Log.d(TAG, line);
		}
		return;
	}

	public static String formatJsonString(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Indents by four spaces; a JSON array, invalid text or null all give "" instead.
			return jsonObject.toString(4);
		} catch (NullPointerException e) {
			return "";
		} catch (JSONException e) {
			return "";
		}
	}

	public static void longLog(String TAG, String longMessage) {
		// logcat truncates long lines, so log in chunks of 2000 characters
		int linesNeeded = longMessage.length() / 2000;
		// Example: 4500 characters give linesNeeded 2 and chunks 0-2000, 2000-4000 and 4000-4500,
		// the last clamped below.
		for (int i = 0; i <= linesNeeded; i++) {
			int startPoint = i * 2000;
			int endPoint = (i + 1) * 2000;
			if (endPoint > longMessage.length()) {
				endPoint = longMessage.length();
			}
			Log.d(TAG, longMessage.substring(startPoint, endPoint));
		}
		return;
	}

	public static byte[] compress(String str) throws IOException {
		ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gzip = new GZIPOutputStream(obj);
		// getBytes uses the platform default charset, so the receiver must decode with the same
		// one.
		gzip.write(str.getBytes());
		// close must come before toByteArray: it flushes the deflater and writes the gzip trailer,
		// without which the bytes are a truncated stream.
		gzip.close();
		byte[] compressed = obj.toByteArray();
		obj.close();
		return compressed;
	}

	public static byte[] getCompressedJson(EMTDeviceInfoContainer deviceInfoContainer) {
		Gson gson = new Gson();
		String json = gson.toJson(deviceInfoContainer);
		byte[] compressed = null;
		try {
			// On IOException the result stays null, so callers must handle a null array.
			compressed = EMFormatUtil.compress(json);
		} catch (IOException e) {
			if (EMCoreConstant.DEBUG)Log.i("EMUserDevice", "Error Json");
		}

		// The whole uncompressed JSON goes to the log in 2000-character chunks.
		if (EMCoreConstant.DEBUG)EMFormatUtil.longLog("EMUserDevice", "json: " + json);
		return compressed;
	}

	public static boolean isValidEmail(Activity activity, String emailToCheck) {
		if (!Patterns.EMAIL_ADDRESS.matcher(emailToCheck).matches()) {
			showMessage(activity, activity.getResources().getString(R.string.invalid_email));
			return false;
		}
		return true;
	}

	public static boolean isValidEmail(String emailToCheck) {
		if (!Patterns.EMAIL_ADDRESS.matcher(emailToCheck).matches()) {
			return false;
		}
		return true;
	}

	public static boolean isValidPhoneNumber(Activity activity, String phoneNumber, String calling_code, String country_code) {
		// Checks run in order and stop at the first failure, each showing its own message; text
		// with a '+' or spaces can pass Patterns.PHONE and still fail the digits-only check.
		if (TextUtils.isEmpty(phoneNumber)) {
			showMessage(activity, activity.getResources().getString(R.string.please_enter_phone_number));
			return false;
		} else if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
			showMessage(activity, activity.getResources().getString(R.string.invalid_phone_number));
			return false;
		} else if (!TextUtils.isDigitsOnly(phoneNumber)) {
			showMessage(activity, activity.getResources().getString(R.string.non_numeric_phone_number));
			return false;
		} else if (!TextUtils.isEmpty(country_code) && country_code.equals("IN")) {
			//special checks for India phone numbers - validate number length
			if (phoneNumber.length() != 10) {
				showMessage(activity, activity.getResources().getString(R.string.incorrect_mobile_number_length_india));
				return false;
			}
		} else if (!TextUtils.isEmpty(calling_code) && phoneNumber.matches("^" + calling_code + ".*")) {
			EMFormatUtil.showMessage(activity, activity.getResources().getString(R.string.dup_calling_code));
			return false;
		}
		return true;
	}


	/**
	 * validate pln number
	 */
	public static boolean isValidPlnNumber(Activity activity, String pln_number) {
		boolean isValid = true;
		if (pln_number == null) {
			isValid = false;
		}
		// Null becomes "" so the checks below can run; the value is trimmed, so " 12345678901 "
		// passes with exactly 11 digits.
		pln_number = pln_number == null ? "" : pln_number.trim();
		if (!TextUtils.isDigitsOnly(pln_number)) {
			isValid = false;
		}
		if (pln_number.length() != 11) {
			isValid = false;
		}
		if (!isValid) {
			EMFormatUtil.showMessage(activity, activity.getResources().getString(R.string.please_enter_valid_pln_number));
		}

		return isValid;
	}

	public static int isValidInteger(String intValue) {
		// -1 is returned both for unparsable text and for the input "-1", so callers can't tell
		// them apart; the float, long and double parsers below share this sentinel.
		int result = -1;
		try {
			result = Integer.parseInt(intValue);
		} catch (NumberFormatException e) {
			if (EMCoreConstant.DEBUG)e.printStackTrace();
		}
		return result;
	}

	public static float isValidFloat(String floatValue) {
		float result = -1;
		try {
			result = Float.parseFloat(floatValue);
		} catch (NumberFormatException e) {
			if (EMCoreConstant.DEBUG)e.printStackTrace();
		}
		return result;
	}

	public static long isValidLong(String longValue) {
		long result = -1;
		try {
			result = Long.parseLong(longValue);
		} catch (NumberFormatException e) {
			if (EMCoreConstant.DEBUG)e.printStackTrace();
		}
		return result;
	}

	public static long getLongValue(Context context, String key, long defValue) {
		SharedPreferences sharedPreferences = getSharedPrefs(context);
		return sharedPreferences.getLong(key, defValue);
	}

	public static double isValidDouble(String doubleValue) {
		double result = -1;
		try {
			result = Double.parseDouble(doubleValue);
		} catch (NumberFormatException e) {
			if (EMCoreConstant.DEBUG)e.printStackTrace();
		}
		return result;
	}

	public static boolean isStringValidNumber(String[] markStringArray) {
		for(String markString : markStringArray) {
			// Every "of" is removed before parsing: "3of5" becomes "35" and passes, while an
			// element that is just "of" becomes empty and is skipped. The first failing element
			// ends the scan with false.
			if(!markString.replace("of", "").isEmpty() && !isStringValidNumber(markString.replace("of", ""))) {
				EMLog.d("EMVideo", "isStringValidNumber! (" + markString.replace("of", "") + ")");
				return false;
			}
		}
		return true;
	}
	public static boolean isStringValidNumber(String markString) {
		try {
			// Double.parseDouble also accepts forms like "NaN", "Infinity", surrounding whitespace
			// and a trailing d or f.
			Double.parseDouble(markString);
			return true;
		} catch (NumberFormatException e) {
			if (EMCoreConstant.DEBUG)e.printStackTrace();
			return false;
		}
	}


	public static boolean isLeftValueGreater(String counter1, String counter2) {
		// Unparsable text counts as -1: "abc" vs "-5" compares -1 > -5 and returns true.
		return isValidDouble(counter1) > isValidDouble(counter2);
	}

	public static String convertMiliToMinsAndSecs(long milis) {
		// Example: 125000 ms gives 2 minutes, then (125000 - 120000) / 1000 = 5 seconds; leftover
		// milliseconds are dropped.
		long minutes = milis / (1000 * 60);
		long seconds = (milis - minutes * (1000 * 60)) / 1000;
		// Singular only for exactly 1, and the result always ends with a space, e.g. "2 minutes 5
		// seconds ".
		return minutes + (minutes == 1 ? " minute " : " minutes ") + seconds + (seconds == 1 ? " second " : " seconds ");
	}

	public static String getPhoneTypeName(int phoneId) {
		String phoneTypeName;
		if (phoneId == TelephonyManager.PHONE_TYPE_NONE) {
			phoneTypeName = "PHONE_TYPE_NONE";
		} else if (phoneId == TelephonyManager.PHONE_TYPE_GSM) {
			phoneTypeName = "PHONE_TYPE_GSM";
		} else if (phoneId == TelephonyManager.PHONE_TYPE_CDMA) {
			phoneTypeName = "PHONE_TYPE_CDMA";
		} else if (phoneId == TelephonyManager.PHONE_TYPE_SIP) {
			phoneTypeName = "PHONE_TYPE_SIP";
		} else {
			// Any other id is kept in the text, e.g. 7 gives "PHONE_TYPE_SIP_UNKNOWN:7".
			phoneTypeName = "PHONE_TYPE_SIP_UNKNOWN:" + phoneId;
		}
		return phoneTypeName;
	}

	public static String getSIMCARDSTATUS(int status) {
		String simStateName;

		// Values 6 to 9 are compared as plain literals rather than TelephonyManager constants.
		if (status == TelephonyManager.SIM_STATE_ABSENT) {

			simStateName = "SIM_STATE_ABSENT";
		} else if (status == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {

			simStateName = "SIM_STATE_NETWORK_LOCKED";
		} else if (status == TelephonyManager.SIM_STATE_PIN_REQUIRED) {

			simStateName = "SIM_STATE_PIN_REQUIRED";
		} else if (status == TelephonyManager.SIM_STATE_PUK_REQUIRED) {

			simStateName = "SIM_STATE_PUK_REQUIRED";
		} else if (status == TelephonyManager.SIM_STATE_READY) {

			simStateName = "SIM_STATE_READY";
		}  else if (status == 5) {

			simStateName = "SIM_STATE_READY";

		} else if (status == 6) {

			simStateName = "SIM_STATE_NOT_READY";

		} else if (status == 7) {

			simStateName = "SIM_STATE_PERM_DISABLED";

		} else if (status == 8) {

			simStateName = "SIM_STATE_CARD_IO_ERROR";

		} else if (status == 9) {

			simStateName = "SIM_STATE_CARD_RESTRICTED";

		} else if (status == TelephonyManager.SIM_STATE_UNKNOWN) {

			simStateName = "SIM_STATE_UNKNOWN:" + status;
		} else {
			// Any value not listed is reported as "UNKNOWN:" followed by the number.
			simStateName = "UNKNOWN:" + status;
		}

		return simStateName;
	}

	public static boolean isNumeric(String str)
	{
		if (str == null) {
			return false;
		}
		try
		{
			// Only whole numbers in int range pass: "+7" is true, while "3.5" and "2147483648" are
			// false.
			Integer.parseInt(str);
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}
}
