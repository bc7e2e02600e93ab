/*
 * Extends the core user device with this app's device data: build and version strings for
 * registration and upgrade, an identity string built from hardware and platform ids, the point
 * booster status, the reward mode for the device's country, and a lookup of the new-user reward
 * amount. Instances come from create, which runs load and then init on the new object before
 * returning it. The reward mode is read from a new flavor config on each call, so it follows the
 * current country code.
 */
package com.miraria.cx.app_specific;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.BuildConfig;
import com.miraria.cx.EMConstantFlavor;
import com.miraria.cx.R;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

public class EMComScoreUserDevice extends EMCoreUserDevice
{

    /**
     * Protected, so callers outside the package and subclasses must go through create and always
     * receive an object that has been loaded and initialized.
     */
    protected EMComScoreUserDevice(Context c)
    {
        context = c;
    }
    
    public static EMComScoreUserDevice create(Context context)
    {
        EMComScoreUserDevice userDevice = new EMComScoreUserDevice(context);
        userDevice.load();
        userDevice.init();
        return userDevice;
    }

    @Override
    public String getPointBoosterStatus()
    {
        // An empty or null bonus score gives "0" without calling the converter.
        String status = "0";
        if(TextUtils.isEmpty(getSyncData().bonusScore))
            return status;
        
        return EMComScoreMasterUtils.convertStringToPointBoosterStatus(getSyncData().bonusScore);
    }
    
    public int getAppVersionCode()
    {
        return BuildConfig.VERSION_CODE;
    }
    
    @Override
    public String getDeviceRegisterInformation(){
        StringBuilder sb = new StringBuilder();
        
        // For Android release "13" this gives "-production:com.miraria.cx:release:13:v122".
        sb.append("-production:");
        sb.append("com.miraria.cx");
        sb.append(":").append("release");
        sb.append(":").append(Build.VERSION.RELEASE);
        sb.append(":").append("v" + String.valueOf(getAppVersionCode()));
        
        return sb.toString();
    }
    
	@Override
	public int getRewardModeInt(){
		return new EMConstantFlavor().getRewardModeInt(getCountryCode());
	}
    
    public String getUniqueId(){
    	 // Each field is tagged with a label and starts on a new line, e.g.
    	 // "\n:ANDROIDID:<id>\n:Build.Device:<device>" on newer releases.
    	 StringBuilder sb = new StringBuilder();
    	 
    	// Add IMEI to the uniqueId
    	 if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
    	 {
	             TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	             if(telephonyMgr !=null){
	                 String imei = telephonyMgr.getDeviceId();
	                 sb.append("\nIMEI:" + imei);
	             }else{
	             	// A missing telephony service is recorded as a marker instead of the IMEI line
	             	// being left out.
	             	sb.append("\ntelephonyMgr=null");
	             }
	             String hiddenImei = EMMasterUtil.getHiddenImei(context);
	             sb.append("\n:hIMEI:" + hiddenImei);
    	}
		// Add ANDROIDID to the uniqueId
		sb.append("\n:ANDROIDID:");
		sb.append(Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        
        sb.append("\n:Build.Device:" + Build.DEVICE);
    	
    	return sb.toString();
    }
    
    public String getDeviceUpgradeInformation(){
    	 
    	 StringBuilder sb = new StringBuilder();
    	 // E.g. release "13" with version code 122 gives "13:122".
    	 sb.append(Build.VERSION.RELEASE);
    	 sb.append(":"+getAppVersionCode());
    	 
    	return sb.toString();
    }
    
    public String getNewUserRewardAmount(){
    	// Action items are searched before history. The first entry whose lower-cased text
    	// contains the phrase in any of the four languages wins; null items and empty texts are
    	// skipped.
    	for (EMTActionItem actionItem : getActionItems()){
	    	if (actionItem != null){
		    	if(!TextUtils.isEmpty(actionItem.shortText)){		    		
			    	if (actionItem.shortText.toLowerCase().contains("new user reward") ||
			    			actionItem.shortText.toLowerCase().contains("neue benutzer-belohnung") ||
			    			actionItem.shortText.toLowerCase().contains("recompensa para nuevos usuarios") ||
			    			actionItem.shortText.toLowerCase().contains("récompense d'un nouvel utilisateur")){
			    		return actionItem.amountInCurrency;
			    	}
		    	}
	    	}
	    }
	    	
    	for (EMTTransaction historyItem : getHistory()){
	    	if (historyItem != null){
		    	if(!TextUtils.isEmpty(historyItem.transTypeName)){		    		
			    	if (historyItem.transTypeName.toLowerCase().contains("new user reward") ||
			    			historyItem.transTypeName.toLowerCase().contains("neue benutzer-belohnung") ||
			    			historyItem.transTypeName.toLowerCase().contains("recompensa para nuevos usuarios") ||
			    			historyItem.transTypeName.toLowerCase().contains("récompense d'un nouvel utilisateur")){
			    		return historyItem.amountInCurrency;
			    	}
		    	}
	    	}
	    }    	
    	// Fallback text used when neither list has a match.
    	return "some";    	
    }

    public void updateSurveyBoosterNotification(boolean isInstallBooster, boolean silent){
    	// Posts nothing until the survey booster is completed.
    	if(!isSurveyBoosterCompleted())
    		return;
    	
        final Resources res = context.getResources();
        String title = res.getString(R.string.notification_booster_enabled_title);
        String msg = res.getString(R.string.notification_survey_enabled_msg);
        
        
        // Posts with the booster-enabled title and the survey message, with all three flags false.
        EMComScoreMasterUtils.startSurveyBoosterNotification(context, title, msg, false, false, false);        
    }

    
}
