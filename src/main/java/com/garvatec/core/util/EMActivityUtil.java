/*
 * Static Android helpers for activities and other contexts. They cover activity validity, soft
 * keyboard control, relaunching the app's launcher activity with reward extras, best-effort
 * location lookup, device identifier reads, Play Services checks, permission results, and camera
 * or file picker intents. The keyboard helpers first pass through isValidActivity and return
 * silently on a null or finishing activity. The camera, file and Play Services flows start
 * activities or permission requests under fixed request codes, so the calling activity receives
 * the outcome in onActivityResult or onRequestPermissionsResult. The camera flow returns the
 * target file path, which the caller must keep to find the photo.
 */
package com.garvatec.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EMActivityUtil extends EMPrefsUtil {
	
	/**
	 * Serves as the guard for each keyboard helper; a finishing activity is rejected as well as a
	 * null one.
	 */
	public static boolean isValidActivity(Activity activity) {
		if (activity == null) return false;
		if (activity.isFinishing()) return false;
		return true;
	}
	
	/**
	 * Stored in prefs under AGENT_ENABLE
	 */
	public static void setAgentEnabled(Context context, boolean value) {
		EMMasterUtil.setBoolValue(context, "AGENT_ENABLE", value);
	}
	
	public static boolean getAgentEnabled(Context context) {
		// Returns false without reading prefs unless isUsageStatsPermissionEnableMainMeter passes,
		// so a stored true is ignored while that check fails.
		if (!isUsageStatsPermissionEnableMainMeter(context)) return false;
		
		// Reads the private "APP_DATA" prefs file directly under the key the setter writes; a key
		// that was never set reads as disabled.
		SharedPreferences prefs = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
		return prefs.getBoolean("AGENT_ENABLE", false);
	}
	
	
	// ===========================================================
	// Soft keyboard
	// ===========================================================
	
	public static void showKeyboard(Activity activity, TextView view) {
		if (!isValidActivity(activity)) return;
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
		// show it.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	
	public static void hideKeyboard(Activity activity, TextView view) {
		if (!isValidActivity(activity)) return;
		
		// A null view is ignored, since there is then no window token to hide the keyboard from.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public static void hideKeyboard(Activity activity) {
		if (!isValidActivity(activity)) return;
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Takes the token from the decor view's root, so the keyboard hides without knowing which
		// view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}
	
	
	public static void startMainActivityReward(Activity activity, String rewardId){
		// Passes an empty meter status, which the three-argument form treats as absent, so no
		// meter extra is added.
		startMainActivityReward(activity, rewardId, "");
	}
	
	public static void startMainActivityReward(Activity activity, String rewardId, String meterStatus){
		Intent i = getLauncherIntent(activity);
		
		i.putExtra("popup_reward_id", rewardId);
		
		if (!TextUtils.isEmpty(meterStatus)) {
			i.putExtra("EXTRA_NOTIFICATION_METER_STATUS", meterStatus);
		}
		activity.startActivity(i);
	}
	
	public static void startMainActivity(Context context) {
		Intent i = getLauncherIntent(context);
		context.startActivity(i);
	}
	
	public static Intent getLauncherIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		// makeRestartActivityTask sets NEW_TASK and CLEAR_TASK. The launcher activity therefore
		// starts as the root of a fresh task, which also makes the intent usable from a
		// non-activity context.
		return Intent.makeRestartActivityTask(intent.getComponent());
	}
	
	
	@SuppressWarnings("deprecation")
	public static Location lookupLocation(Context context) {
		// location stays null until a provider fix is found. latestTime starts at Long.MIN_VALUE,
		// so any real fix time is newer.
		Location location = null;
		long latestTime = Long.MIN_VALUE;
		
		// Without fine location permission, no source is tried.
		if(!EMMasterUtil.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)){
			EMLog.e("lookupLocation failed permission not enabled");
			return null;
		}

		//1. Try get location from google service
		if (context instanceof EMLocationHolder) {
			EMLocationHolder holder = (EMLocationHolder)context;
			EMLocationHandler locationHandler = null;
			
			int index = 0;
			// Calls getLocationHandler at most five times (index 0 through 4) and stops at the
			// first non-null handler.
			while (true) {
				if (locationHandler != null || index > 4) break;
				
				locationHandler = holder.getLocationHandler();
				index++;
			}
			
			if (locationHandler != null) {
				// When a handler exists, its result is returned as is, even if null, and the
				// platform providers below are not consulted.
				return locationHandler.getGooglesLastKnowLocation();
			}
		}
		
		//2. Try get location from real location providers
		{
			LocationManager locationManager = null;
			int index = 0;
			
			// Uses the same five-attempt retry for the system location service.
			while (true) {
				if (locationManager != null || index > 4) break;
				//retry a few times in case null is returned
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				index++;
			}

			// iterate over all providers, and return the one with the latest fix time
			List<String> providers = locationManager.getAllProviders();
			
			// For example, providers returning fixes timed 100, null, 300 and 200 end with the 300
			// fix; the null fix is skipped.
			for (String provider : providers) {
				if (EMMasterUtil.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
					Location l = locationManager.getLastKnownLocation(provider);
					if (l == null) continue;
	
					long time = l.getTime();
					
					// The first non-null fix is always taken. Later ones replace it only if newer.
					if (location == null || time > latestTime) {
						latestTime = time;
						location = l;
					}
				}
			}
		}

		return location;
	}
	
	
	// ===========================================================
	// Privacy
	// ===========================================================
	
	public static String getHiddenImei(Context context ) {
		// Any failure leaves "na". This covers a missing getImei method, an exception thrown
		// inside the invoked call, or a null return reaching toString.
		String result = "na";
		TelephonyManager telephonyManager 	= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		Object object = new Object();
		try {
			// getImei is looked up by reflection, so this compiles at any API level and falls into
			// the catch where the method is absent.
			Method method = telephonyManager.getClass().getMethod( "getImei" );
			result = method.invoke(telephonyManager).toString();
		} catch (Exception e) {
			if (EMCoreConstant.DEBUG) e.printStackTrace();
			result = "na";
		}
		
		return result;
	}
	
	// ===========================================================
	// Checker
	// ===========================================================

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			// Resolvable errors show Play Services' own dialog, whose result returns under request
			// code 3412. Otherwise the activity is finished, and both paths return false.
			if(apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(
						activity, 
						resultCode,
						3412).show();
			} else {
				activity.finish();
			}
			
			return false;
		}
		
		return true;
	}
	
	
	public static String getDeviceId(TelephonyManager telephonyManager) {
		String device_id = "";
		// From Android 10 (API 29), the id is left empty rather than queried. On older versions, a
		// SecurityException also leaves it empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// In Android 10, there is no way for a non-system app to retrieve the IMEI.
		} else {
			try {
				device_id = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				EMLog.d("EMActivityUtil", "Device identifiers exception" + e.toString());
			}
		}

		return device_id;
	}
	
	public static boolean permissionsGranted(int[] grantResults) {
		// An empty array yields true because the loop finds nothing to reject. For example,
		// {GRANTED, DENIED} returns false at the second entry.
		for (int result: grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
		        return false;
		    }
		}
		
		return true;
	}
	
	
	// ===========================================================
	// Open Camera and Files
	// ===========================================================
	
	public static boolean sendIntentGetFile(Activity activity) {
		try {

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), 55561);
			return true;


		} catch (ActivityNotFoundException ex) {
			// When no app can handle the intent, a toast is shown instead, and false tells the
			// caller nothing was started.
			String msg = "Failed to open file chooser";
			EMLog.toast(activity, msg, true);
			return false;
		}
	}
	
	
	public static String sendIntentGetCameraPicture(Activity activity) {
		//Check if results is granted - else ask for permission
		int permission = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA);
		// Without camera permission, only the permission request is made, under code 53563, and
		// null is returned; the caller must call again after the grant.
		if (permission != PermissionChecker.PERMISSION_GRANTED) {
			String[] permissionList = new String[]{Manifest.permission.CAMERA};
			
			ActivityCompat.requestPermissions(activity,
					permissionList,
					53563);
			
	        return null;
	    }

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String photoAbsolutePath = null;
		
		// The output file is prepared only if some app can handle the capture intent. Otherwise
		// the intent is still started and falls into the ActivityNotFoundException branch.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile(activity);
				photoAbsolutePath = photoFile.getAbsolutePath();
			} catch (IOException ex) {
				EMLog.e("Error with photo: " + ex.getMessage());
			}
			// Continue only if the File was successfully created
			
			if (photoFile != null) {
				// The authority passed is the package name, so a FileProvider with exactly that
				// authority must be declared, or getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				photoFile.deleteOnExit();
			}
		}

		// Capture results arrive under request code 53562. The path is returned even when the
		// launch fails, so the caller may then hold the path of an empty file.
		try {
		    activity.startActivityForResult(intent, 53562);
		}
		catch (ActivityNotFoundException e) {
		   String msg = "Failed to open camera";
		   EMLog.toast(activity, msg, true);
		   return photoAbsolutePath;
		}
		
		
		return photoAbsolutePath;
	}

	
	public static File createImageFile(Activity activity) throws IOException {
	    // Uses a default-locale timestamp to the second. createTempFile adds random digits after
	    // the prefix, giving names like IMG_yyyyMMdd_HHmmss_<digits>.png that stay unique within
	    // one second.
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	    String imageFileName = "IMG_" + timeStamp + "_";

	    // App-private internal storage, so the camera app can write here only through the
	    // FileProvider URI granted above.
	    File storageDir = activity.getFilesDir();
	    File image = File.createTempFile(
	    	imageFileName,  /* prefix */
	        ".png",         /* suffix */
	        storageDir      /* directory */
	    );

	    return image;
	}
	
	

	public static void deleteFile(String path) {
		File f = new File(path);
		// A missing file and a failed delete are both silent; only a successful delete is logged.
		if (f.exists()) {
		    if (f.delete()) {
		    	EMLog.d("File was deleted:" + path);
		    }
		}
	}
}
