/*
 * Holds this device's user state on top of sync data kept by the base class, and answers state
 * queries with fallbacks when that data or a field is missing. Instances come from create, which
 * loads stored values and then runs init. The lifecycle methods delegate to the base class's
 * default routines. The state helpers read one user state string, and isUserStateUnderAudit and
 * isUserStateUniqueView treat an unknown state in opposite ways. A transaction scan checks recent
 * TV plugin rewards, and preference flags gate Sentry use and the survey booster.
 */
package com.garvatec.core.user_device;

import android.content.Context;
import android.text.TextUtils;

import com.garvatec.core.R;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.util.EMMasterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class EMCoreUserDevice extends EMCoreUserDeviceAbstract {
	
	/**
	 * Constructors are protected, so callers outside the package or subclasses go through create.
	 */
	protected EMCoreUserDevice() {
		super();
	}
	
	/**
	 * Chains to the no-arg constructor first, so base setup runs before the context is stored.
	 */
	protected EMCoreUserDevice(Context context) {
		this();
		this.context = context;
	}
	
	public static EMCoreUserDevice create(Context context) {
		final EMCoreUserDevice ud = new EMCoreUserDevice(context);
		// Stored values are loaded before init runs; create always keeps this order.
		ud.load();
		ud.init();
		return ud;
	}
	
	@Override
	protected void init() {
		super.initDefault();
	}
	
	@Override
	protected void load() {
		super.loadDefault();
	}
	
	@Override
	public void processSyncData(EMTSyncData syncData) {
		super.processSyncDataDefault(syncData);
	}
	
	@Override
	public void store() {
		super.storeDefault();
	}
	
	public String getUserState() {
		if (getSyncData() != null && getSyncData().getUserState() != null) {
			return getSyncData().getUserState();
		} else {
			// The sentinel is returned when sync data or its state is null. isUserStateUniqueView
			// matches none of its states against it, so an unknown state counts as not unique
			// there.
			return "user_state_unknown";
		}
	}

	/**
	 * Captcha key from the sync data, else the default key resource
	 */
	public String getRecaptcha() {
		if (getSyncData() != null && !TextUtils.isEmpty(getSyncData().getRecaptcha())) {
			return getSyncData().getRecaptcha();
		} else {
			return context.getString(R.string.captcha_api);
		}
	}
	
	/**
	 * True if the user state is "state_verify_captcha",
	 * or if no user state is known
	 */
	public boolean isUserStateUnderAudit() {
		if (getSyncData() != null && getSyncData().getUserState() != null) {
			String state = getSyncData().getUserState();
			
			if (state.equals("state_verify_captcha")) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	public String getUserFirstVersionCode() {
		if (getSyncData() != null && getSyncData().getUserFirstVersionCode() != null) {
			return getSyncData().getUserFirstVersionCode();
		} else {
			// Falls back to the same sentinel used for user state, so this value alone cannot tell
			// a missing version code from a missing state.
			return "user_state_unknown";
		}
	}
	
	public String getUserStateParams() {
		if (getSyncData() != null && getSyncData().getUserStateParams() != null) {
			return getSyncData().getUserStateParams();
		} else {
			return getContext().getString(R.string.default_user_action_banned_state);
		}
	}
	
	
	/**
	 * Goes through getUserState, so a missing state gives false here while isUserStateUnderAudit
	 * returns true for it.
	 */
	public boolean isUserStateUniqueView() {
		return getUserState().equals("banned_user") || 
				getUserState().equals("panel_over") || 
				getUserState().equals("state_custom_view") ||
				getUserState().equals("state_verify_captcha");
	}
	
	
	public void hideLastGetFormReward() {
		// Unlike the getters above, this dereferences sync data without a null check, so sync data
		// must already be present.
		getSyncData().removeItemFromActionList(getLastGetFormRewardId());
	}
	
	/**
	 * Whether a TV plugin reward transaction is dated within the last day
	 */
	public boolean isTVPluginRewardedLast24Hours() {
		List<EMTTransaction> transactions = getHistory();
		
		// Dates carry only the day, so each one parses to local midnight and the integer division
		// truncates. For example, a date whose midnight was 40 hours ago gives diffDays 1 and
		// counts, while one 49 hours ago gives 2 and does not.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar lastTransCal = Calendar.getInstance();
		
		for (EMTTransaction trans : transactions) {
			// Null entries and entries with an empty type name are skipped before isTVPluginReward
			// is called on them.
			if (trans == null || TextUtils.isEmpty(trans.transTypeName)) continue;
			
			if (!trans.isTVPluginReward()) continue;
			
			try {
				lastTransCal.setTime(sdf.parse(trans.transDate));
				long diffDays = (System.currentTimeMillis() - lastTransCal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
				if (diffDays <= 1) {
					return true;
				}
			} catch (ParseException e) {}
		}
		
		return false;
	}

	
	// ===========================================================
	// Notification
	// ===========================================================
	
	public void incrementActiveNotificationId() {
		++mActiveNotificationId;
	}
	
	public void setActiveNotificationId(int id) { mActiveNotificationId = id; }
	public int getActiveNotificationId() { return mActiveNotificationId; }
	
	public boolean useSentry() {
		// The local flag defaults to true. When it is false, sync data is never read; otherwise
		// sync data must be non-null.
		boolean localValue = EMMasterUtil.getBoolValue(getContext(), "KEY_USE_SENTRY", true);

		//use Sentry only if enabled locally and by the sync data
		return localValue ? getSyncData().useSentry() : false;
	}

	public boolean isSurveyBoosterCompleted() {
		// Reads a per-app-id flag and defaults to false when it has never been set.
		return EMMasterUtil.getBoolValueByAppId(context, "KEY_SURVEY_BOOSTER_ENABLED", false);
	}
}
