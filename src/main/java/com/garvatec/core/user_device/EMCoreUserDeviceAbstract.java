package com.garvatec.core.user_device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTInviteConfig;
import com.garvatec.core.model.EMTOperator;
import com.garvatec.core.model.EMTPluginConfig;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.model.EMTRegionList;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Holds device identifiers, location and the server sync data for one user device. Subclasses
 * implement init, load, store and processSyncData, usually on top of the *Default methods. Most
 * fields are read from shared preferences, filled from the platform when empty, and written back
 * by storeDefault. context is protected, is not set in this class, and is used without null
 * checks.
 */
public abstract class EMCoreUserDeviceAbstract {

    // device data constants
    protected static final String TAG = "EMCoreUserDeviceAbst";

    /**
     * The Context.
     */
    protected Context context          = null;
    /**
     * The Sync data.
     */
    private EMTSyncData mSyncData    = null;

    // for notifications
    /**
     * The M active notification id.
     */
    protected int mActiveNotificationId;

    private String commonOperatorName = null;
    private String phoneNumber = null;
    private String subscriberId = null;
    private String make = null;
    private String model = null;
    private String imei = null; // international mobile equipment identification
    private String guid = null;
    private String fingerprint = null;
    private Double latitude = null;
    private Double longitude = null;
    private boolean isMockLocation = false;

    private String cityName = null;
    private String zipCode = null;
    private String macAddress = null;
    private String androidId = null;
    private String xd = null;
    private String countryCode = null;
    private String selectedOperatorName = null;
    private String googleRegistrationId = null;

    /**
     * region is cached by getRegion and operators by getOperators. Setting one does not reset the
     * other.
     */
    private EMTRegion region = null; // set once region is retrieved thru all regions matching
    private List<EMTOperator> operators = null; // set once operators is retrieved thru region
    private EMTUserProfile userProfile = null;

    // recall info
    private String lastGetFormRewardId = "";

    // for Location provider
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Intervals in milliseconds used by createLocationRequest: about 10 s between updates, never
     * faster than 5 s.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private FusedLocationProviderClient mFusedLocationClient;
    // A request object to store parameters for requests to the FusedLocationProviderApi.
    private LocationRequest mLocationRequest;
    private LocationCallback locationCallback;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Constructor
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * Instantiates a new Em core user device abstract.
     */
    protected EMCoreUserDeviceAbstract() {

        // Create sync data
        mSyncData = new EMTSyncData();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Abstract methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Init.
     */
    protected abstract void init();

    /**
     * Load.
     */
    protected abstract void load();
    /**
     * Store.
     */
    public abstract void store();
    /**
     * Process sync data.
     *
     * @param d the d
     */
    public abstract void processSyncData(EMTSyncData d);

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Debug methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Sets debug values.
     */
    public void setDebugValues() {}
    /**
     * These hooks have empty bodies. Of them, only setLocationDebug is called, at the end of
     * setLocation.
     */
    private void setAndroidIdDebug() {}
    private void setCommonOperatorDebug() {}
    private void setImeiDebug() {}
    private void setPhoneNumberDebug() {}
    private void setSubIdDebug() {}
    private void setLocationDebug() {}

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Default methods used by the init, load, store and processSyncData methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Load default.
     */
    protected void loadDefault() {

        // Get shared prefs
        SharedPreferences sharedPreferences = EMMasterUtil.getSharedPrefs(context);

        // Load common fields
        mSyncData.userDeviceId              = sharedPreferences.getString("USER_DEVICE_ID", "");
        mSyncData.token                     = sharedPreferences.getString("TOKEN", "");
        mSyncData.email                     = sharedPreferences.getString("EMAIL", "");
        commonOperatorName                  = sharedPreferences.getString("COMMON_OPERATOR_NAME", "");
        phoneNumber                         = sharedPreferences.getString("PHONE_NUMBER", "");
        subscriberId                        = sharedPreferences.getString("SUBSCRIBER_ID", "");
        make                                = sharedPreferences.getString("MAKE", "");
        model                               = sharedPreferences.getString("MODEL", "");
        imei                                = sharedPreferences.getString("IMEI", "");
        guid                                = sharedPreferences.getString("GUID", "");
        macAddress                          = sharedPreferences.getString("MAC_ADDRESS", "");
        androidId                           = sharedPreferences.getString("ANDROID_ID", "");
        // Coordinates are stored as floats, so they come back with float precision. A missing key
        // loads as 0.0, which hasLocation treats as no location.
        latitude                            = (double)sharedPreferences.getFloat("LATITUDE", 0f);
        longitude                           = (double)sharedPreferences.getFloat("LONGITUDE", 0f);
        cityName                            = sharedPreferences.getString("CITY_NAME", "");
        zipCode                             = sharedPreferences.getString("ZIP_CODE", "");
        mSyncData.facebookUserId            = sharedPreferences.getString("FACEBOOK_USER_ID", "");
        countryCode                         = sharedPreferences.getString("COUNTRY_CODE", "");
        selectedOperatorName                = sharedPreferences.getString("SELECTED_OPERATOR_NAME", "");
        mSyncData.thirdPartyXrefId          = sharedPreferences.getString("THIRD_PARTY_XREF_ID", "");
        mSyncData.regCount                  = sharedPreferences.getString("REG_COUNT", "");

        // Runs after the stored values are read, so debug values take precedence over them.
        setDebugValues();
    }
    /**
     * Init default.
     */
    protected void initDefault() {

        // Each field below is filled only when it is still empty after loading. Persisted values
        // therefore survive across launches and are not re-read from the device.
        TelephonyManager telephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (TextUtils.isEmpty(commonOperatorName))
            commonOperatorName = telephonyManager.getNetworkOperatorName();

        // Phone number, subscriber id and IMEI are read only with READ_PHONE_STATE granted. A
        // SecurityException leaves the field as "", so it stays empty rather than null.
        if ( TextUtils.isEmpty(phoneNumber) && EMMasterUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) ) {
            try { phoneNumber = telephonyManager.getLine1Number(); } catch (SecurityException ex) { EMLog.d("EMCoreUserDeviceAbstract","Device identifiers exception"+ex.toString());phoneNumber = "";}
        }

        // From Android 10 (Q) on, the subscriber id is not requested and keeps its loaded value.
        if ( TextUtils.isEmpty(subscriberId) && EMMasterUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)
        && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            try { subscriberId = telephonyManager.getSubscriberId(); } catch (SecurityException ex) { EMLog.d("EMCoreUserDeviceAbstract","Device identifiers exception"+ex.toString());subscriberId = "";}
        }

        if (TextUtils.isEmpty(make))
            make = android.os.Build.MANUFACTURER;

        if (TextUtils.isEmpty(model))
            model = android.os.Build.MODEL;

        if ( TextUtils.isEmpty(imei) && EMMasterUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) ) {
            try { imei = telephonyManager.getDeviceId(); } catch (SecurityException ex) { EMLog.d("EMCoreUserDeviceAbstract","Device identifiers exception"+ex.toString());imei = "";}
        }

        // A random GUID is created only when none was loaded. storeDefault persists it, so it
        // stays the same until preferences are cleared.
        if (TextUtils.isEmpty(guid)) {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            EMLog.d("Random UUID String = " + randomUUIDString);
            EMLog.d("UUID version       = " + uuid.version());
            EMLog.d("UUID variant       = " + uuid.variant());

            guid = randomUUIDString;
        }
        // fingerprint is neither loaded nor stored, so it is taken from Build.FINGERPRINT on each
        // first init.
        if (TextUtils.isEmpty(fingerprint))
            fingerprint = Build.FINGERPRINT;
        if (TextUtils.isEmpty(androidId))
            androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // xd is a JSON array of four TrafficStats counters in this order: total tx, total rx,
        // mobile tx, mobile rx bytes, e.g. "[5000,8000,1200,3400]". A counter the device does not
        // support is -1. xd is not persisted, so the counters are sampled once per process.
        if (TextUtils.isEmpty(xd)) {
            JSONArray xdArray = new JSONArray();
            xdArray.put(TrafficStats.getTotalTxBytes());
            xdArray.put(TrafficStats.getTotalRxBytes());
            xdArray.put(TrafficStats.getMobileTxBytes());
            xdArray.put(TrafficStats.getMobileRxBytes());
            xd = xdArray.toString();
        }

        // Will set cityName and zip code
        setLocation();

        setDebugValues();
        // Runs last and only fills an empty country code. It may call lookupLocation and the
        // geocoder, so initDefault can block.
        setCountryCode();
    }
    /**
     * Store default.
     */
    protected void storeDefault() {

        // Store common values
        SharedPreferences.Editor editor = EMMasterUtil.getEditor(context);

        if (EMCoreConstant.DEBUG) Log.d(TAG, "userDeviceId stored " + mSyncData.userDeviceId);
        editor.putString("USER_DEVICE_ID", mSyncData.userDeviceId);
        editor.putString("TOKEN", mSyncData.token);
        editor.putString("EMAIL", mSyncData.email);
        editor.putString("COMMON_OPERATOR_NAME", commonOperatorName);
        editor.putString("PHONE_NUMBER", phoneNumber);
        editor.putString("SUBSCRIBER_ID", subscriberId);
        editor.putString("MAKE", make);
        editor.putString("MODEL", model);
        editor.putString("IMEI", imei);
        editor.putString("GUID", guid);
        editor.putString("MAC_ADDRESS", macAddress);
        editor.putString("ANDROID_ID", androidId);
        // latitude and longitude must be non-null here. loadDefault always sets them; a
        // setLatitude(null) or setLongitude(null) before a store would throw.
        editor.putFloat("LATITUDE", latitude.floatValue());
        editor.putFloat("LONGITUDE", longitude.floatValue());
        editor.putString("CITY_NAME", cityName);
        editor.putString("ZIP_CODE", zipCode);
        editor.putString("FACEBOOK_USER_ID", mSyncData.facebookUserId);
        editor.putString("REG_COUNT", mSyncData.regCount);
        editor.putString("THIRD_PARTY_XREF_ID", mSyncData.thirdPartyXrefId);
        editor.putString("GOOGLE_REGISTRATION_ID", googleRegistrationId);
        // commit() writes synchronously. Its success flag is not checked.
        editor.commit();
        // A second preference file, obtained by app id, gets only the device id, token and
        // subscriber id. It is written and committed separately from the main file.
        SharedPreferences.Editor editorWithId = EMMasterUtil.getSharedPrefsByAppId(context).edit();
        editorWithId.putString("USER_DEVICE_ID", mSyncData.userDeviceId);
        editorWithId.putString("TOKEN", mSyncData.token);
        editorWithId.putString("SUBSCRIBER_ID", subscriberId);
        editorWithId.commit();
    }
    /**
     * Process sync data default.
     *
     * @param syncData the sync data
     */
    public void processSyncDataDefault(EMTSyncData syncData) {

        // Copy sync data
        mSyncData = new EMTSyncData(syncData);

        // The incoming data is copied and replaces the whole sync data object. Values set earlier
        // through the setters below, such as show-reward data or the required survey id, do not
        // carry over. The flags are then set on the copy, and store() persists it through the
        // subclass.
        mSyncData.setAcrCustomFlag(getContext());
        mSyncData.setUserSentry(getContext());
        store();
    }
    /**
     * Gets advertising id debug.
     * @return advertising id debug
     */


    public String getAdvertisingIdDebug() {

        return EMMasterUtil.getAdvertisingIdDebug(context);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Getters
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * Gets recall info.
     * @return recall info
     */
    public String getLastGetFormRewardId() {
        return lastGetFormRewardId;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Getter for triggering facebook
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */


    /**
     * Gets facebook params.
     *
     * @param rewardId             the reward id
     * @param facebookUserId       the facebook user id
     * @param firstName            the first name
     * @param lastName             the last name
     * @param gender               the gender
     * @param email                the email
     * @param birthday             the birthday
     * @param latitude             the latitude
     * @param longitude            the longitude
     * @param street               the street
     * @param city                 the city
     * @param state                the state
     * @param zipCode              the zip code
     * @param country              the country
     * @param otherDtlsString      the other dtls string
     * @return facebook params
     */
    public List<Pair<String,String>> getFacebookParams(String rewardId, String facebookUserId, String firstName, String lastName,
                                                       String gender, String email, String birthday, Double latitude, Double longitude,
                                                       String street, String city, String state, String zipCode,
                                                       String country, String otherDtlsString) {


        // Device id and token are always sent first. Each optional field follows in a fixed order
        // and only when present. Strings are skipped when null or empty, but rewardId and the
        // coordinates only when null, so "" or 0.0 is still sent.
        List<Pair<String,String>> ret = new LinkedList<Pair<String,String>>();

        ret.add(new Pair<String,String>("user_device_id"        , mSyncData.userDeviceId    ));
        ret.add(new Pair<String,String>("token"                 , mSyncData.token           ));

        if(rewardId!=null)
            ret.add(new Pair<String,String>("reward_id", rewardId));

        if(!TextUtils.isEmpty(facebookUserId)) {
            // Side effect: a non-empty Facebook user id is also written to preferences at once
            // through setFacebookUserId.
            setFacebookUserId(facebookUserId);
            ret.add(new Pair<>("facebook_user_id", facebookUserId));
        }

        if(!TextUtils.isEmpty(firstName))
            ret.add(new Pair<String, String>("first_name", firstName));


        if(!TextUtils.isEmpty(lastName))
            ret.add(new Pair<String, String>("last_name", lastName));


        if(!TextUtils.isEmpty(gender))
            ret.add(new Pair<String, String>("gender", gender));


        if(!TextUtils.isEmpty(email))
            ret.add(new Pair<String, String>("email", email));


        if(!TextUtils.isEmpty(birthday))
            ret.add(new Pair<String, String>("birthday", birthday));


        // Double.toString may use exponent form for small values, e.g. 0.0001 is sent as "1.0E-4".
        if(latitude!=null)
            ret.add(new Pair<String, String>("latitude", Double.toString(latitude)));


        if(longitude!=null)
            ret.add(new Pair<String, String>("longitude", Double.toString(longitude) ));


        if(!TextUtils.isEmpty(street))
            ret.add(new Pair<String, String>("street", street));


        if(!TextUtils.isEmpty(city))
            ret.add(new Pair<String, String>("city", city ));


        if(!TextUtils.isEmpty(state))
            ret.add(new Pair<String, String>("state", state ));


        if(!TextUtils.isEmpty(zipCode))
            ret.add(new Pair<String, String>("zip_code", zipCode ));


        if(!TextUtils.isEmpty(country))
            ret.add(new Pair<String, String>("country", country ));

        if(!TextUtils.isEmpty(otherDtlsString))
            ret.add(new Pair<String, String>("other_dtls_string", otherDtlsString ));

        return ret;
    }


    /**
     * Gets mac address.
     * @return mac address
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Gets android id.
     * @return android id
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * Gets city name.
     * @return city name
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * Gets common operator name.
     * @return common operator name
     */
    public String getCommonOperatorName() {

        // Filled lazily from the network operator only when empty and READ_PHONE_STATE is granted.
        // Otherwise the stored value is returned, which may be "".
        if ( TextUtils.isEmpty(commonOperatorName)
             &&  EMMasterUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) ) {

            TelephonyManager telephone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephone != null) {
                this.commonOperatorName = telephone.getNetworkOperatorName();
            }
        }

        return commonOperatorName;
    }

    /**
     * Gets country code.
     * @return country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Gets fingerprint.
     * @return fingerprint
     */
    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Gets google registration id.
     * @return google registration id
     */
    public String getGoogleRegistrationId() { return googleRegistrationId; }

    /**
     * Gets imei.
     * @return imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * Gets guid.
     * @return guid
     */
    public String getGUID() {
        return guid;
    }

    /**
     * Gets latitude.
     * @return latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Gets longitude.
     * @return longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * Gets make.
     * @return make
     */
    public String getMake() {
        return make;
    }

    /**
     * Gets model.
     * @return model
     */
    public String getModel() {
        return model;
    }

    /**
     * Gets sync data.
     * @return sync data
     */
    public EMTSyncData getSyncData() {
        return mSyncData;
    }


    /**
     * Gets operators.
     * @return operators
     */
    public List<EMTOperator> getOperators() {

        // Check operators var if already populated
        if (this.operators != null) {
            // The result is cached after the first successful call, including the fallback full
            // list. Call setOperators(null) to force a new match, e.g. after the operator name or
            // region changes.
            return this.operators;
        }

        // Match the operator list based on the region
        EMTRegion region = getRegion();

        // Returns null without caching when no region matches or it lists no operators, so the
        // next call repeats the lookup.
        if (region == null || region.operators == null || region.operators.size() == 0) { return null; }

        // commonOperatorName must be non-null here. It is trimmed and lower-cased once before
        // matching.
        String operatorName = commonOperatorName.trim().toLowerCase();

        if(!TextUtils.isEmpty(operatorName)) {

            if (EMCoreConstant.DEBUG) {
                Log.d(TAG, "operators: " + Arrays.toString(region.operators.toArray()));
            }
            List<EMTOperator> matchedOperators = new ArrayList<EMTOperator>();

            for (int i = 0; i < region.operators.size(); i++) {
                // An operator matches when the device operator name contains its name or one of
                // its sub-names, ignoring case. For example, "acme mobile nz" matches an entry
                // named "Acme". An empty entry name matches every device, since contains("") is
                // true.
                if (operatorName.contains(region.operators.get(i).commonOperatorName.toLowerCase())) {
                    matchedOperators.add(region.operators.get(i));
                } else if (region.operators.get(i).subOperatorNames != null) {
                    for (int j = 0; j < region.operators.get(i).subOperatorNames.size(); j++) {
                        if (operatorName.contains(region.operators.get(i).subOperatorNames.get(j).toLowerCase())) {
                            matchedOperators.add(region.operators.get(i));
                            // Stops at the first matching sub-name, so each operator is added at
                            // most once.
                            break;
                        }
                    }
                }
            }

            if (matchedOperators.size() > 0) {

                this.operators = matchedOperators;
                return matchedOperators;
            }
        }
        // If no matched operator then return all operators
        this.operators = region.operators;
        // With no device operator name or no match, the whole region list is cached and returned,
        // so callers cannot tell a match from the fallback.
        return region.operators;
    }

    /**
     * Gets phone number.
     * @return phone number
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Gets region.
     * @return region
     */
    public EMTRegion getRegion() {

        // Check region var if already populated
        if (region != null) { return region; }

        // Get the region list json string
        String regionListStr = context.getResources().getString(R.string.region_list);

        // Get the region list
        Gson gson = new Gson();
        // The region list is parsed from a JSON string resource on every call until a region is
        // found. A miss returns null and is not cached, so the next call parses again.
        EMTRegionList regionList = gson.fromJson(regionListStr, EMTRegionList.class);

        // Loop thru all regions and search for region matching the country code
        for (int i = 0; i < regionList.regions.size(); i++) {
            // The match is exact and case-sensitive. A null countryCode never matches, and
            // getRegion returns null.
            if (regionList.regions.get(i).countryCode.equals(countryCode)) {
                region = regionList.regions.get(i);
                return region;
            }
        }
        return null;
    }

    /**
     * Gets selected operator name.
     * @return selected operator name
     */
    public String getSelectedOperatorName() {
        return selectedOperatorName;
    }

    /**
     * Gets subscriber id.
     * @return subscriber id
     */
    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Gets xd.
     * @return xd
     */
    public String getXd() {
        return xd;
    }

    /**
     * Gets zip code.
     * @return zip code
     */
    public String getZipCode() {
        return zipCode;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Getters from SyncData
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Gets user device id.
     * @return user device id
     */
    public String getUserDeviceId() {
        return mSyncData.userDeviceId;
    }

    /**
     * Gets token.
     * @return token
     */
    public String getToken() {
        return mSyncData.token;
    }

    /**
     * Gets email.
     * @return email
     */
    public String getEmail() {
        return mSyncData.email;
    }

    /**
     * Is active status zero boolean.
     * @return the boolean
     */
    public boolean isActiveStatusZero() {
        // Only the exact string "0" counts. Null or any other value gives false, and
        // isMeterRunning follows this result.
        return mSyncData.activeStatus != null && mSyncData.activeStatus.equals("0");
    }

    /**
     * Is meter running boolean.
     * @return the boolean
     */
    public boolean isMeterRunning(){
        return isActiveStatusZero();
    }

    /**
     * Gets balance in currency.
     * @return balance in currency
     */
    public String getBalanceInCurrency() {
        return mSyncData.balanceInCurrency;
    }

    /**
     * Gets currency per day.
     * @return currency per day
     */
    public String getCurrencyPerDay() {
        return mSyncData.currencyPerDay;
    }

    /**
     * Gets currency per survey.
     * @return currency per survey
     */
    public String getCurrencyPerSurvey() {
        return mSyncData.currencyPerSurvey;
    }

    public String getCurrencyPerPointBooster() { return getCurrencyPerSurvey(); }


    /**
     * Gets history.
     * @return history
     */
    public List<EMTTransaction> getHistory() {
        return mSyncData.getHistory();
    }

    /**
     * Gets catalog.
     * @return catalog
     */
    public List<EMTRetailer> getCatalog() {
        return mSyncData.getCatalog();
    }

    /**
     * Gets action items.
     * @return action items
     */
    public List<EMTActionItem> getActionItems() {return mSyncData.getActionItems();}


    /**
     * Gets facebook user id.
     * @return facebook user id
     */
    public String getFacebookUserId() {
        return mSyncData.facebookUserId;
    }

    /**
     * Is trigger upload status true boolean.
     * @return the boolean
     */
    public boolean isTriggerUploadStatusTrue() {
        // True for "1" or for "true" in any case, e.g. "TRUE". Null, "0" and "yes" give false.
        // isTriggerResetMeterTrue applies the same rule to triggerReset.
        return mSyncData.triggerUpload != null && ( mSyncData.triggerUpload.equals("1") || mSyncData.triggerUpload.toLowerCase().equals("true") );
    }

    /**
     * Is trigger reset meter true boolean.
     * @return the boolean
     */
    public boolean isTriggerResetMeterTrue() {
        return mSyncData.triggerReset != null && ( mSyncData.triggerReset.equals("1") || mSyncData.triggerReset.toLowerCase().equals("true") );
    }

    /**
     * Gets third party xref id.
     * @return third party xref id
     */
    public String getThirdPartyXrefId() {
        return mSyncData.thirdPartyXrefId;
    }

    /**
     * Gets invite config.
     * @return invite config
     */
    public EMTInviteConfig getInviteConfig() {
        return mSyncData.getInviteConfig();
    }

    /**
     * Gets plugin config.
     * @return plugin config
     */
    public EMTPluginConfig getPluginConfig()
    {
        return mSyncData.getPluginConfig();
    }

    /**
     * Gets show reward data.
     * @return show reward data
     */
    public EMTPopupSurvey getShowRewardData()
    {
        return mSyncData.getShowRewardData();
    }

    /**
     * Gets show reward type.
     * @return show reward type
     */
    public String getShowRewardType()
    {
        // The show-reward getters return "" instead of null when the data or the field is missing,
        // so callers can use the value directly.
        if( getShowRewardData() == null || TextUtils.isEmpty( getShowRewardData().rewardType ) ) return "";
        return getShowRewardData().rewardType;
    }

    /**
     * Gets show reward id.
     * @return show reward id
     */
    public String getShowRewardId()
    {
        if( getShowRewardData() == null || TextUtils.isEmpty( getShowRewardData().rewardId ) ) return "";
        return getShowRewardData().rewardId;
    }

    /**
     * Gets show reward msg key.
     * @return show reward msg key
     */
    public String getShowRewardMsgKey()
    {
        if( getShowRewardData() == null || TextUtils.isEmpty( getShowRewardData().messageKey ) ) return "";
        return getShowRewardData().messageKey;
    }

    /**
     * Gets show reward msg.
     * @return show reward msg
     */
    public String getShowRewardMsg()
    {
        if( getShowRewardData() == null || TextUtils.isEmpty( getShowRewardData().messageHtml ) ) return "";
        return getShowRewardData().messageHtml;
    }

    /**
     * Gets show reward name.
     * @return show reward name
     */
    public String getShowRewardName()
    {
        if( getShowRewardData() == null ) return "";
        // The reward id is mapped to an action-item index and then to the item. The method returns
        // "" when no item comes back.
        int rewardIndex = getRewardIndex( getShowRewardData().rewardId );

        EMTActionItem actionItem = getActionItem( rewardIndex );
        if( actionItem == null ) return "";
        return actionItem.shortText;
    }

    /**
     * Gets show reward value.
     * @return show reward value
     */
    public String getShowRewardValue()
    {
        if( getShowRewardData() == null ) return "";
        int rewardIndex = getRewardIndex( getShowRewardData().rewardId );

        EMTActionItem actionItem = getActionItem( rewardIndex );
        if( actionItem == null ) return "";
        return actionItem.amountInCurrency;
    }

    /**
     * Gets trans type string.
     *
     * @param trans the trans
     * @return trans type string
     */
    public String getTransTypeString( EMTTransaction trans ) {
        
        // Type names are compared case-insensitively, so "retail" and "RETAIL" both take the
        // gift-card branch.
        if(TextUtils.isEmpty(trans.transTypeName)) return "";

        if (trans.transTypeName.toUpperCase().equals("RETAIL")) {

            if (mSyncData.getCatalog().size() > 0) {
                for (int i = 0; i < mSyncData.getCatalog().size(); i++) {
                    EMTRetailer retailer = mSyncData.getCatalog().get(i);
                    // Null retailers are skipped, but each retailer's product list must be
                    // non-null.
                    if (retailer == null || retailer.retailerProducts.size() <= 0) continue;
                    for (int j = 0; j < retailer.retailerProducts.size(); j++) {
                        EMTRetailerProduct product = retailer.retailerProducts.get(j);
                        if (product.retailerProductId.equals(trans.xrefId)) {
                            // Label example: with symbol "$", denomination "25" and retailer
                            // "Acme", this gives "$25 Acme " followed by the localized gift-card
                            // string.
                            return EMMasterUtil.getCurrencySymbolByCountry(getCountryCode()) + product.denominationInDollars + " " + retailer.retailerName + " " + context.getResources().getString(R.string.gift_card);
                        }
                    }
                }
            }
            return "Gift Card";

        } else if (trans.transTypeName.toUpperCase().equals("PRODUCT")) {

            // Product denominations are looked up only when the catalog holds exactly one
            // retailer. With zero or several retailers the generic label is returned.
            if (mSyncData.getCatalog().size() == 1) {
                EMTRetailer retailer = mSyncData.getCatalog().get(0);
                if (retailer != null && retailer.retailerProducts.size() > 0) {
                    for (int j = 0; j < retailer.retailerProducts.size(); j++) {
                        EMTRetailerProduct product = retailer.retailerProducts.get(j);
                        if (product.retailerProductId.equals(trans.xrefId))
                            return product.denominationInDollars;
                    }
                }
            }
            return "Mobile Reload";

        } else if (trans.transTypeName.toUpperCase().equals("ADMIN REWARD")) {
            return "Special Bonus Reward";
        }
        // Unrecognized types are shown as their raw name.
        return trans.transTypeName;
    }

    /**
     * Gets trans details display.
     * @param trans the trans
     * @return trans details display
     */
    public String getTransDetailsDisplay(EMTTransaction trans)
    {
        // The default text applies only to RETAIL transactions with empty details. transTypeName
        // is read only in that case, because && short-circuits. For other types the details are
        // returned as they are, possibly null or "".
        if(TextUtils.isEmpty(trans.detailsDisplay) && trans.transTypeName.toUpperCase().equals("RETAIL") )
        {
            return context.getResources().getString(R.string.default_details_display);
        }
        else
        {
            return trans.detailsDisplay;
        }
    }

    /**
     * Gets action item.
     * @param rewardIndex the reward index
     * @return action item
     */
    public EMTActionItem getActionItem(int rewardIndex) { return mSyncData.getActionItem( rewardIndex ); }

    /**
     * Gets reward based on id.
     * @param rewardId the reward id
     * @return reward based on id
     */
    public EMTActionItem getRewardBasedOnId(String rewardId) {
        return mSyncData.getActionItemBasedOnId(rewardId);
    }

    /**
     * Gets reward index.
     * @param actionId the action id
     * @return reward index
     */
    public int getRewardIndex( String actionId )
    {
        return mSyncData.getRewardIndex( actionId );
    }

    /**
     * Gets random reward index.
     *
     * @param actionId the action id
     * @return random reward index
     */
    public int getRandomRewardIndex( String actionId )
    {

        // Returns the index of the first action item whose id equals actionId, or -1 when none
        // does. actionId must be non-null.
        List<EMTActionItem> actionItems = getActionItems();
        for (int i = 0; i < actionItems.size(); i++) {
            if ( actionId.equals(actionItems.get(i).id) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets reward mode str.
     * @return reward mode str
     */
    public String getRewardModeStr(){

        // Mode 2 maps to "AIRTIME" and 3 to "NONE". Anything else, including 0, maps to "GC".
        int rewardMode = getRewardModeInt();

        if(rewardMode == 2) return "AIRTIME";
        else if (rewardMode == 3) return "NONE";

        return "GC";

    }

    /**
     * Gets reward mode int.
     * @return reward mode int
     */
    public int getRewardModeInt(){

        // Each listed country gives mode 0 and CW gives mode 3. Every other code, and null, gives
        // mode 2. Comparison is exact and case-sensitive, so "us" gives 2 and isAirtimeMode
        // returns true.
        if ( countryCode != null && countryCode.equals( "US" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "NZ" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "CW" ) )        return 3;
        if ( countryCode != null && countryCode.equals( "JP" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "GB" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "SG" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "HK" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "DE" ) )        return 0;
        if ( countryCode != null && countryCode.equals( "FR" ) )        return 0;
        return 2;
    }

    /**
     * Is airtime mode boolean.
     * @return the boolean
     */
    public boolean isAirtimeMode() {

        if( getRewardModeInt() == 2 ) return true;
        return false;
    }

    /**
     * Is invite available boolean.
     * @return the boolean
     */
    public boolean isInviteAvailable() {

        for( EMTActionItem actionItem : getActionItems() )
        {
            if( actionItem.isInvite() ) return true;
        }
        return false;
    }

    /**
     * Gets invite reward amount.
     * @return invite reward amount
     */
    public String getInviteRewardAmount()
    {
        for( EMTActionItem actionItem : getActionItems() )
        {
            // Returns the amount of the first invite item, or null (not "") when there is none.
            if( actionItem.isInvite() ) return actionItem.amountInCurrency;
        }
        return null;
    }


    /**
     * Has action items boolean.
     * @return the boolean
     */
    public boolean hasActionItems() {
        if (getActionItems().size() > 0) return true;
        return false;
    }


    /**
     * Gets user profile.
     * @return user profile
     */
    public EMTUserProfile getUserProfile() {
        return userProfile;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Setters
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Sets android id.
     * @param androidId the android id
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Sets adid.
     * @param adid the adid
     */
    public synchronized void setAdvertisingId(String adid) {
        // The advertising id is kept only in preferences, not in a field. The synchronized getter
        // and setter serialize access on this instance.
        EMMasterUtil.setStringValue( context, "ADVERTISING_ID",  adid);
        if (EMCoreConstant.DEBUG) {
            Log.d(TAG, "setADVERTISING_ID " + EMMasterUtil.getStringValue( context, "ADVERTISING_ID" ));
        }
    }

    /**
     * Gets adid.
     * @return adid
     */
    public synchronized String getAdvertisingId() {
        if (EMCoreConstant.DEBUG) {
            Log.d(TAG, "getADVERTISING_ID " + EMMasterUtil.getStringValue( context, "ADVERTISING_ID" ));
        }
        return EMMasterUtil.getStringValue( context, "ADVERTISING_ID" );
    }

    /**
     * Sets city name.
     * @param cityName the city name
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Sets common operator name.
     * @param commonOperatorName the common operator name
     */
    public void setCommonOperatorName(String commonOperatorName) { this.commonOperatorName = commonOperatorName; }

    /**
     * Sets country code.
     */
    private void setCountryCode() {

        // Return if already set
        if (!TextUtils.isEmpty(countryCode)) {
            // Returns at once when a code is already present, so a loaded or earlier value is
            // never re-derived.
            return;
        }

        // Try to get country code from simcard then network
        try {
            // A geocoder I/O error falls through to the locale. Any other exception is swallowed;
            // countryCode keeps whatever value it had reached, and nothing is saved.
            TelephonyManager telephone = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            // First non-empty source wins: SIM country, then network country (not used on CDMA
            // phones), then a reverse geocode of the last location, then the default locale's
            // country.
            countryCode = telephone.getSimCountryIso();

            if (TextUtils.isEmpty(countryCode) && telephone.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = telephone.getNetworkCountryIso();
            }

            if (TextUtils.isEmpty(countryCode)) {

                Location location = lookupLocation();
                if(location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                        if(Geocoder.isPresent()) {
                            Geocoder geocoder = new Geocoder(context, Locale.US);
                            List<Address> list = null;
                            try { list = geocoder.getFromLocation(latitude, longitude, 1); } catch (java.io.IOException e) { }
                            if(list!=null && list.size() > 0) {
                                countryCode = list.get(0).getCountryCode();
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Locale.getDefault().getCountry();
            }

            // Codes are upper-cased, and three-letter codes are mapped to two letters through the
            // installed locales, e.g. "usa" → "USA" → "US". If no locale matches, the three-letter
            // code is kept.
            if (!TextUtils.isEmpty(countryCode)) {
                countryCode = countryCode.toUpperCase(Locale.US);
                if (countryCode.length() == 3)
                {
                    Locale[] locales = Locale.getAvailableLocales();
                    for (int i = 0; i < locales.length; i++) {
                        if (countryCode.equals(locales[i].getISO3Country())) { countryCode = locales[i].getCountry(); break; }
                    }
                }
                // The code is saved to preferences here, not by storeDefault, under the same key
                // loadDefault reads.
                EMMasterUtil.setStringValue( context, "COUNTRY_CODE", countryCode);
            }
        } catch (Exception e) { }
    }

    /**
     * Gets context.
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Sets fingerprint.
     * @param fingerprint the fingerprint
     */
    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Sets google registration id.
     * @param googleRegistrationId the google registration id
     */
    public void setGoogleRegistrationId(String googleRegistrationId) { this.googleRegistrationId = googleRegistrationId; }

    /**
     * Sets imei.
     * @param imei the imei
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Sets latitude.
     * @param latitude the latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Sets longitude.
     * @param longitude the longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Sets mac address.
     * @param macAddress the mac address
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Sets make.
     * @param make the make
     */
    public void setMake(String make) {
        this.make = make;
    }

    /**
     * Sets model.
     * @param model the model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Sets operators.
     * @param operators the operators
     */
    public void setOperators(List<EMTOperator> operators) {
        this.operators = operators;
    }

    /**
     * Sets phone number.
     * @param phoneNumber the phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets region.
     * @param region the region
     */
    public void setRegion(EMTRegion region) {
        this.region = region;
    }

    /**
     * Sets selected operator name.
     * @param selectedOperatorName the selected operator name
     */
    public void setSelectedOperatorName(String selectedOperatorName) {
        this.selectedOperatorName = selectedOperatorName;
        // Also saved to preferences at once, under the key loadDefault reads.
        EMMasterUtil.setStringValue(context, "SELECTED_OPERATOR_NAME", selectedOperatorName);
    }

    /**
     * Sets subscriber id.
     * @param subscriberId the subscriber id
     */
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    /**
     * Sets xd.
     * @param xd the xd
     */
    public void setXd(String xd) {
        this.xd = xd;
    }

    /**
     * Sets zip code.
     * @param zipCode the zip code
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Setters for SyncData
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * Sets active status.
     * @param activeStatus the active status
     */
    public void setActiveStatus(String activeStatus) {
        mSyncData.activeStatus = activeStatus;
    }

    /**
     * Sets balance in currency.
     * @param balanceInCurrency the balance in currency
     */
    public void setBalanceInCurrency(String balanceInCurrency) {
        mSyncData.balanceInCurrency = balanceInCurrency;
    }

    /**
     * Sets currency per day.
     * @param currencyPerDay the currency per day
     */
    public void setCurrencyPerDay(String currencyPerDay) {
        mSyncData.currencyPerDay = currencyPerDay;
    }

    /**
     * Sets currency per survey.
     * @param currencyPerSurvey the currency per survey
     */
    public void setCurrencyPerSurvey(String currencyPerSurvey) {
        mSyncData.currencyPerSurvey = currencyPerSurvey;
    }

    /**
     * Sets email.
     * @param email the email
     */
    public void setEmail(String email) {
        mSyncData.email = email;
    }

    /**
     * Sets facebook user id.
     * @param facebookUserId the facebook user id
     */
    public void setFacebookUserId(String facebookUserId) {
        mSyncData.facebookUserId = facebookUserId;
        // Also saved to preferences at once, under the key loadDefault reads.
        EMMasterUtil.setStringValue(context, "FACEBOOK_USER_ID", facebookUserId);
    }

    /**
     * Sets recall info.
     * @param lastGetFormRewardId the last get form reward id
     */
    public void setLastGetFormRewardId(String lastGetFormRewardId){
        this.lastGetFormRewardId =  lastGetFormRewardId;
    }

    /**
     * Sets last get form id.
     * @param lastGetFormRewardId the last get form reward id
     */
    public void setLastGetFormId(String lastGetFormRewardId){
        this.lastGetFormRewardId =  lastGetFormRewardId;
    }

    /**
     * Sets show reward data.
     * @param showRewardPopup the show reward popup
     */
    public void setShowRewardData( EMTPopupSurvey showRewardPopup )
    {
        mSyncData.setShowRewardData( showRewardPopup );
    }

    /**
     * Sets third party xref id.
     * @param thirdPartyXrefId the third party xref id
     */
    public void setThirdPartyXrefId(String thirdPartyXrefId) {
        mSyncData.thirdPartyXrefId = thirdPartyXrefId;
    }

    /**
     * Sets token.
     * @param token the token
     */
    public void setToken(String token) {
        mSyncData.token = token;
    }

    /**
     * Sets trigger upload.
     * @param triggerUpload the trigger upload
     */
    public void setTriggerUpload(String triggerUpload) {
        mSyncData.triggerUpload = triggerUpload;
    }

    /**
     * Sets user device id.
     * @param userDeviceId the user device id
     */
    public void setUserDeviceId(String userDeviceId) {
        mSyncData.userDeviceId = userDeviceId;
    }

    /**
     * Sets user profile.
     * @param userProfile the user profile
     */
    public void setUserProfile(EMTUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Sets user announcements.
     * @param userAnnouncements the user announcements
     */
    public void setUserAnnouncements(List<EMTActionItem> userAnnouncements) {
        mSyncData.setUserAnnouncements(userAnnouncements);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Location helpers
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    public Location getLocation(){

        // Returns a location only when the context implements EMLocationHolder and has a handler.
        // Otherwise it returns null. This path is separate from lookupLocation.
        if(context instanceof EMLocationHolder){
            EMLocationHandler locationHandler = ((EMLocationHolder) context).getLocationHandler();
            if(locationHandler!=null){
                return locationHandler.getGooglesLastKnowLocation();
            }
        }

        return null;
    }

    /**
     * Has location boolean.
     * @return the boolean
     */
    public boolean hasLocation() {
        // A zero in either coordinate counts as no location, as does an empty city or zip. For
        // example, latitude 0.0 with longitude 12.5 returns false. A coordinate that loaded as 0.0
        // from missing preferences is treated as missing.
        if (latitude == null || latitude == 0 || longitude == null || longitude == 0 || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(zipCode))
            return false;
        return true;
    }

    /**
     * Sets location.
     */
    public void setLocation() {
        try {
            // Order: last known location, then retries when it is missing or zero, then a reverse
            // geocode. The geocode runs only when a Geocoder exists and the device is online. Any
            // failure is logged, and cityName and zipCode keep their earlier values.
            Location location = lookupLocation();

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                isMockLocation = location.isFromMockProvider();
                if (latitude == null || longitude == null) {
                    EMLog.d("EMCoreUserDeviceAbstract", "Latitude or Longitude is null, will retry.");
                    retryLocationLookup();
                }
                // A zero coordinate triggers retries, which replace the coordinates only if a
                // non-zero fix turns up. The geocode below then uses whatever values remain,
                // including zeros.
                if(latitude==0 || longitude==0){
                    EMLog.d("EMCoreUserDeviceAbstract", "Latitude or Longitude is 0, will retry.");
                    retryLocationLookup();
                }

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent())
                        throw new Exception("geocoder is not present");

                    Geocoder geocoder = new Geocoder(context, Locale.US);

                    if (EMMasterUtil.isInternetConnected(getContext())) {
                        // getFromLocation is synchronous, so setLocation blocks for the lookup. It
                        // asks for at most one result and uses its locality and postal code,
                        // either of which may be null.
                        List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);

                        if (list != null && list.size() > 0) {
                            this.cityName = list.get(0).getLocality();
                            this.zipCode = list.get(0).getPostalCode();
                        }
                    }
                } catch (Exception e) {
                    EMLog.e(e);
                }
            }else{
                EMLog.d("EMCoreUserDeviceAbstract", "Location is null, will try");
                retryLocationLookup();
            }

            setLocationDebug();
        } catch (Exception e) {
            EMLog.d("EMCoreUserDeviceAbstract", "Error setting location. " +  e.toString());
        }
    }

    /**
     * Retry location lookup.
     */
    public void retryLocationLookup() {
        // Makes up to five immediate attempts with no delay between them. A fix is accepted only
        // when both coordinates are non-zero. Only latitude and longitude are updated; city, zip
        // and the mock flag stay as they were.
        int count = 0;
        do {
            count++;
            Location location =  EMMasterUtil.lookupLocation(context);
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                return;
            }
        } while (count < 5);

    }

    private void createLocationRequest() {
        // Requests updates about every 10 000 ms, never faster than every 5 000 ms, at high
        // accuracy.
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Sets the fastest rate for active location updates. This interval is exact, and your
        // app will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void createLocationListener() {
        EMLog.d("EMCoreUserDeviceAbstract", "Creating location listener");
        // Any earlier listener is stopped first, so at most one callback is registered at a time.
        // Each call builds a fresh client, request and callback.
        stopLocationUpdates();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        createLocationRequest();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    EMLog.d("EMCoreUserDeviceAbstract", "locationResult is null");
                    return;
                }
                // Updates are removed after the first location in the batch is handled. Any later
                // locations in the same batch still overwrite latitude, longitude, the mock flag,
                // city and zip, so the last location in the batch wins.
                for (Location location : locationResult.getLocations()) {
                    EMLog.d("EMCoreUserDeviceAbstract", "location:"+location.toString());

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    isMockLocation = location.isFromMockProvider();

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent())
                            throw new Exception("geocoder is not present");

                        Geocoder geocoder = new Geocoder(context, Locale.US);

                        if (EMMasterUtil.isInternetConnected(getContext())) {
                            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);

                            if (list != null && list.size() > 0) {
                                cityName = list.get(0).getLocality();
                                zipCode = list.get(0).getPostalCode();
                            }
                        }
                    } catch (Exception e) {
                        EMLog.e(e);
                    }

                    stopLocationUpdates();
                }
            }
        };

        // Without either location permission the method returns before requesting updates. The
        // client and callback are already created at that point, so a later stopLocationUpdates
        // still clears them.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                locationCallback, Looper.getMainLooper());
        EMLog.d("EMCoreUserDeviceAbstract", "mFusedLocationClient request location");
        try {
            // The last-location task only logs its outcome. It does not change latitude, longitude
            // or any other field.
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {

                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                EMLog.d("EMCoreUserDeviceAbstract", "Location: " + task.getResult());
                            } else {
                                EMLog.d("EMCoreUserDeviceAbstract", "Failed to get location." + task.getException());
                            }
                        }
                    });

        }catch (SecurityException e){
            EMLog.d("EMCoreUserDeviceAbstract", "Lost location permission." +  e);
        }
    }

    public void stopLocationUpdates(){
        EMLog.d("EMCoreUserDeviceAbstract", "Stopping location listener");
        // The null guard makes repeated calls harmless. Clearing both references forces the next
        // createLocationListener to build new ones.
        if(mFusedLocationClient!=null && locationCallback!=null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
            mFusedLocationClient =null;
        }
    }

    /**
     * Lookup location location.
     *
     * @return the location
     */
    public Location lookupLocation() {
        return EMMasterUtil.lookupLocation(context);
    }

    /**
     * Is mock location boolean.
     * return true if location is from mock, otherwise return false
     * @return the boolean
     */
    public boolean isMockLocation() {
        if(latitude == null || longitude == null) {
            isMockLocation = lookupLocation().isFromMockProvider();
        }

        if(isMockLocation) {
            EMLog.d("Location is from mock provider!!");
        } else {
            EMLog.d("Location is not from mock provider");
        }

        return isMockLocation;
    }


    /**
     * Check vpn connection boolean.
     *
     * @return the boolean
     */
    public boolean isVpnConnection() {
        // True when the last interface seen up has a name containing tun, ppp or pptp, e.g. "tun0"
        // or "ppp0". Returns false when the interfaces cannot be listed.
        try {
            // Keeps the last name of an interface that was up
            String networkInterfaceName = "";
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                 networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface.isUp())
                    networkInterfaceName = networkInterface.getName();
                EMLog.d("Network Interface " + networkInterfaceName);
                if (networkInterfaceName.contains("tun") || networkInterfaceName.contains("ppp")
                        || networkInterfaceName.contains("pptp")) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getInstallerPackageName() {
        String installerPackageName;
        try {
            // A non-empty KEY_CONFIG_PACKAGENAME value overrides the installer reported by the
            // package manager. The result is null when both are unavailable.
            installerPackageName = getContext().getPackageManager().getInstallerPackageName(getContext().getPackageName());
        } catch (Exception e) {
            installerPackageName = null;
        }

        if (!TextUtils.isEmpty(EMMasterUtil.getKeyValue(getContext(), "KEY_CONFIG_PACKAGENAME"))) {

            installerPackageName = EMMasterUtil.getKeyValue(getContext(), "KEY_CONFIG_PACKAGENAME");
        }

        return installerPackageName;
    }

    public String getPointBoosterStatus() {
        // Returns "0" when bonusScore is null or empty. isPointBoosterAvailable is false in
        // exactly that case.
        if (TextUtils.isEmpty(getSyncData().bonusScore)) return "0";
        return getSyncData().bonusScore;
    }
    public boolean isPointBoosterAvailable() {
        if (getSyncData() != null) { return !TextUtils.isEmpty(getSyncData().bonusScore); }
        return false;
    }

    public String getDeviceRegisterInformation() {
        // For example, on a device reporting release "11" this returns
        // "com.garvatec.core:release:11".
        return "com.garvatec.core:release:" + Build.VERSION.RELEASE;
    }

    /**
     * Is required survey completed.
     *
     * @return false if there are no action items or a required one is still listed, otherwise true
     */
    public boolean isRequireSurveyCompleted(){

        List<EMTActionItem> actionItems = this.getActionItems();
        // An empty action-item list counts as not completed.
        if(actionItems.size() == 0 ){ return false; }

        for(EMTActionItem item : actionItems) {
            // The first item whose isRequired is exactly "true" (case-sensitive) is recorded as
            // the required survey, and the method returns false. isRequired must be non-null on
            // every item checked.
            if (item.isRequired.compareTo("true") == 0){
                // Remember the required survey
                getSyncData().setRequiredSurveyId(item.id);
                return false;
            }
        }

        return true;
    }

    public String getRequiredSurveyId(){
        return getSyncData().getRequiredSurveyId();
    }

    public boolean isMeterServiceRunning() {
        // Always false here. Subclasses may override it.
        return false;
    }

}
