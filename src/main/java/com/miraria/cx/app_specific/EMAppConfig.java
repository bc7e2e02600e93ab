/*
 * Maps a user's country code to a reward flow number and a web-service user name, and builds the
 * redeem screen and status texts for an EMComScoreActivity. The redeem text depends on whether the
 * device is in airtime mode. Most status messages pick their variant from the device's reward mode
 * int, where only 2 selects the alternate string. All methods are static and keep no state.
 */
package com.miraria.cx.app_specific;

import android.text.TextUtils;
import android.widget.TextView;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;

import java.util.Arrays;
import java.util.Locale;

public class EMAppConfig {

	public static final int REWARD_MODE = -1;

	
    /**
     * Returns the reward mode for the variant, depending on the country code of the user.
     * @param countryCode
     * @return a reward flow type (0, 2 or 3).
     */
    public static int getEMRewardMode(String countryCode){
    	// Empty or null gives 0. "US" is compared as given, while the other listed codes are
    	// upper-cased first, so "nz" still gives 0 and "cw" gives 3.
    	if(TextUtils.isEmpty(countryCode))
    		return 0;
    	if (countryCode.equals(Locale.US.getCountry())){
    		return 0;
    	}
    	else if (countryCode.toUpperCase().equals("NZ")){
    		return 0;
    	}
    	else if (countryCode.toUpperCase().equals("ID")){
    		return 2;
    	}
    	else if (countryCode.toUpperCase().equals("QA")){
    		return 2;
    	}
    	else if (countryCode.toUpperCase().equals("MM")){
    		return 2;
    	}
    	else if (countryCode.toUpperCase().equals("MY")){
    		return 2;
    	}
    	else if (countryCode.toUpperCase().equals("PH")){
    		return 2;
    	}
    	else if (countryCode.toUpperCase().equals("MX")){
    		return 2;
    	}
    	else if (countryCode.toUpperCase().equals("CW")){
    		return 3;
    	}

    	else{
    		
    		// Any other ISO country code gives 2 and anything else gives 0. The lookup compares
    		// the code as given against the platform's upper-case list, so "DE" gives 2 but "de"
    		// gives 0.
    		boolean found = Arrays.asList(Locale.getISOCountries()).contains(countryCode);        	
        	    	
    		if(found)    	 
    			return 2;
    		else       		
    			return 0;        	    		
    	}
    }
	
	public static String getUserName(String countryCode){
		// Returned unchanged for null, empty or unlisted codes. Listed codes are upper-cased
		// before comparing, so "za" yields the ZAF-suffixed name.
		String userName = "NielsenMPM";
		if (!TextUtils.isEmpty(countryCode)){
			
			if (countryCode.toUpperCase().equals("QA")){
				userName = "NielsenMPM_QAT";
			}
			else if (countryCode.toUpperCase().equals("ID")){
				userName = "NielsenMPM_IDN";
			} else if (countryCode.toUpperCase().equals("MM")){
				userName = "NielsenMPM_MMR";
			} else if (countryCode.toUpperCase().equals("MY")){
				userName = "NielsenMPM_MYS";
			} else if (countryCode.toUpperCase().equals("ZA")){
				userName = "NielsenMPM_ZAF";
			} else if (countryCode.toUpperCase().equals("PH")){
				userName = "NielsenMPM_PHL";
			} else if (countryCode.toUpperCase().equals("NZ")){
				userName = "NielsenMPM_NZL";
			} else if (countryCode.toUpperCase().equals("CW")){
				userName = "NielsenMPM_CUW";
			}
			else if (countryCode.toUpperCase().equals("MX")){
				userName = "NielsenMPM_MEX";
			}
		}
		return userName;
	}
	
	public static void setRedeemView(EMComScoreActivity c){
		// Both branches must call setContentView before the findViewById below, because
		// redeem_product is looked up in whichever layout was just set.
		String s = "", currCurrency = "";
		// Picks the PLN layout only when the current retailer's name matches exactly, including
		// case.
		boolean isPlnRedeem = c.getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher");
		if(c.getUserDevice().isAirtimeMode()){
			if(isPlnRedeem)
				c.setContentView(R.layout.redeem_layout_at_pln);
			else
				c.setContentView(R.layout.redeem_layout_at_multi);
			String transAmount = c.getCurrentRetailerProduct().denominationInDollars;
			// E.g. a denomination of "10" gives the your_gift_card_at string, a space, then "10".
			s = c.getResources().getString(R.string.your_gift_card_at) + " " + transAmount;
		}else{					
			c.setContentView(R.layout.redeem_layout);
			c.setRewardTypeByCountry(R.layout.redeem_layout);
			currCurrency = EMMasterUtil.getCurrencySymbolByCountry(c.getUserDevice().getCountryCode());
			String denominationInDollars = c.getCurrentRetailerProduct().denominationInDollars;
			String retailerName = c.getCurrentRetailer().retailerName;
			String giftCardName = c.getResources().getString(R.string.gift_card);
			// E.g. symbol "$", denomination "10" and retailer "Shop" give "$10 Shop " followed by
			// the gift_card string.
			String rewardName = currCurrency + denominationInDollars + " " + retailerName + " " + giftCardName;
			s = c.getResources().getString(R.string.your_gift_card) + " " + rewardName;
		}
		TextView tv_reward = (TextView) c.findViewById(R.id.redeem_product);
		tv_reward.setText(s);
	}
		
	public static String getRegisterRunningMsg(EMComScoreActivity c){
		// Airtime mode, not the reward mode int, chooses between these two texts.
		if(c.getUserDevice().isAirtimeMode())
			return c.getResources().getString(R.string.checking_if_qualifies_at);
		else
			return c.getResources().getString(R.string.checking_if_qualifies);
	}
	public static String getRedeemRunningMsg(EMComScoreActivity c){
		if(c.getUserDevice().isAirtimeMode())
			return c.getResources().getString(R.string.were_checking_to_see_if_at);
		else
			return c.getResources().getString(R.string.were_checking_to_see_if);
	}
	public static String getRedeemStatusFailedMsg(EMComScoreActivity c){
		// Only reward mode 2 selects the alternate text; 0, 3 and any other value get the default
		// message. The status getters below follow the same rule.
		if(c.getUserDevice().getRewardModeInt() == 2)
			return c.getResources().getString(R.string.redeem_failed_message_at_multi);
		else
			return c.getResources().getString(R.string.redeem_failed_message);
	}
	public static String getRedeemStatusNoDetailsMsg(EMComScoreActivity c){
		if(c.getUserDevice().getRewardModeInt() == 2)
			return c.getResources().getString(R.string.we_are_unable_to_display_details_at);
		else
			return c.getResources().getString(R.string.we_are_unable_to_display_details);
	}
	public static String getRedeemStatusCanceledMsg(EMComScoreActivity c){
		if(c.getUserDevice().getRewardModeInt() == 2)
			return  c.getResources().getString(R.string.current_redemption_trans_canceled_at);
		else
			return c.getResources().getString(R.string.current_redemption_trans_canceled);
	}
	public static String getRedeemStatusSuccessMsg(EMComScoreActivity c){
		if(c.getUserDevice().getRewardModeInt() == 2)
			return c.getResources().getString(R.string.congrats_redemption_success_at_multi);
		else
			return c.getResources().getString(R.string.congrats_redemption_success);
	}
	public static String getRedeemDefaultDetailsMsg(EMComScoreActivity c){
		if(c.getUserDevice().getRewardModeInt() == 2)
			return c.getResources().getString(R.string.default_details_display_at_multi);
		else
			return c.getResources().getString(R.string.default_details_display);
	}
	
	/**
	 * Mode 2 gets the multi-retailer prompt, and every other mode gets the default one.
	 */
	public static String getRedeemType(EMComScoreActivity c){
		if(c.getUserDevice().getRewardModeInt() == 2)
			return c.getResources().getString(R.string.choose_gift_card_at_multi);
		else
			return c.getResources().getString(R.string.choose_gift_card);
	}
	
}
