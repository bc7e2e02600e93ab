/*
 * Fills the transaction details screen from string arguments: id, date, status, amount and type,
 * plus an additional info block. The type label comes from the German, Burmese and Japanese string
 * helpers, each asked for TRANS_TYPE_NAME plus "_short_text". The first non-null result wins, and
 * the raw type name is the fallback. Any exception, including missing args, is caught and shown as
 * one "details not available" message.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMHistoryItemView extends EMView
{
	public EMHistoryItemView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.history_item_details);
		
		try {
			
			if (args == null) {
				
				// Thrown only to reach the catch, which shows the generic message.
				throw new Exception("arguments missing is missing");
			}
			
			((TextView)activity.findViewById(R.id.transId)).setText(activity.getResources().getString(R.string.transaction_id)+": "+args.getString("TRANS_ID"));
			((TextView)activity.findViewById(R.id.transDate)).setText(activity.getResources().getString(R.string.date)+": "+args.getString("TRANS_DATE"));
			((TextView)activity.findViewById(R.id.transStatusTypeName)).setText(activity.getResources().getString(R.string.status)+": "+args.getString("STATUS_TYPE_NAME"));
			((TextView)activity.findViewById(R.id.amountInCurrency)).setText(activity.getResources().getString(R.string.amount)+": "+args.getString("AMOUNT_IN_CURRENCY")+" Meter Points");

			// A TRANS_TYPE_NAME of "X" gives the key "X_short_text"; string concatenation turns a
			// missing name into "null_short_text".
			String shortName = "" + args.getString("TRANS_TYPE_NAME") + "_short_text";
			 
	        String shortNameLong = shortName;
	        String shortNameLongGerman = EMMasterUtil.getGermanString(activity, shortNameLong);
	        String shortNameLongBurmese = EMMasterUtil.getBurmeseString(activity, shortNameLong);
	         
	        String shortNameLongJapanese = EMMasterUtil.getJapaneseString(activity, shortNameLong);

			String strShortName = null;

			// The order fixes priority: a German result beats Burmese, and Burmese beats Japanese.
			if (shortNameLongGerman != null) {

				strShortName = shortNameLongGerman;

			} else if (shortNameLongBurmese != null) {

				strShortName = shortNameLongBurmese;

			} else if (shortNameLongJapanese != null) {

				strShortName = shortNameLongJapanese;

			} else {

				strShortName = args.getString("TRANS_TYPE_NAME");
			}
			
			((TextView)activity.findViewById(R.id.transTypeName)).setText(strShortName+"");
			 
			// A missing or null value reads as "", so the checks below test only emptiness.
			String str = "" + args.getString("DETAILS_DISPLAY", "");
	            
            // PENDING and CANCELED each append a localized notice, separated from any existing
            // details by a blank line. For example, details "Ref 12" with status PENDING become
            // "Ref 12", a blank line, then the pending text.
            String statusType = args.getString("STATUS_TYPE_NAME");
            
            if (!TextUtils.isEmpty(statusType)) {
            	
                if (statusType.equals("PENDING")) {
                	
                	if (!TextUtils.isEmpty(str)) {
                		
                    	str= str +"\n\n";
                	}
                	
	            	str = str + activity.getResources().getString(R.string.transaction_pending);
                }
                
                if (statusType.equals("CANCELED")) {
                	
                	if (!TextUtils.isEmpty(str)) {
                		
                    	str= str +"\n\n";
                	}
                	
	            	str = str + activity.getResources().getString(R.string.transaction_canceled);
                }
            }

			// The "additional info" header is added only when there is text; otherwise the field
			// is cleared.
			if (!TextUtils.isEmpty(str)) {

				((TextView)activity.findViewById(R.id.detailsDisplay)).setText(activity.getResources().getString(R.string.additional_info)+":\n\n"+str);
			} else {
				
				((TextView)activity.findViewById(R.id.detailsDisplay)).setText("");
			}
		}
		catch (Exception e)
		{
			EMMasterUtil.showMessage(activity,activity.getResources().getString(R.string.transaction_details_not_available));			
		}
	}
}
