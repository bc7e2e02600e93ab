/*
 * Shows the outcome of a redeem request as one status message. The checks run in order: missing
 * args, a failed result, then the device history for the first RETAIL or PRODUCT transaction. Each
 * failure throws an EMException whose text becomes the displayed message. Most message texts come
 * from the activity's getRewardTypeByCountry lookup.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTTransaction;

import java.util.List;

public class EMRedeemStatusView extends EMView
{
	public EMRedeemStatusView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.redeem_status_layout);

		activity.setRewardTypeByCountry(R.layout.redeem_status_layout);
		
		int mode =activity.getUserDevice().getRewardModeInt();
		            
		// Used only to choose between the two "unable to display details" texts when args are
		// missing.
		boolean isAirtimeDevice = activity.getUserDevice().isAirtimeMode();
		
		try {

			if (args == null) {
				
				if (isAirtimeDevice) {
					
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details_at));
				} else {
					
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details));
				}
			}

			if (!args.getBoolean("SUCCESS")) {

				String statusTypeName = args.getString("STATUS_TYPE_NAME");

				// A server status of INVALID_PHONE_NUMBER gets its own message; every other
				// failure uses REDEEM_FAILED_MSG.
				if (statusTypeName != null && statusTypeName.equals("INVALID_PHONE_NUMBER")) {

					throw new EMException(activity.getResources().getString(R.string.redeem_failed_message_server_error_invalid_phone_number));
				} else {

					throw new EMException(activity.getRewardTypeByCountry("REDEEM_FAILED_MSG"));
				}
			}

			List<EMTTransaction> transList = activity.getUserDevice().getHistory();

			// An empty history ends here with the no-details message.
			if (transList.size() == 0) {

				throw new EMException(activity.getRewardTypeByCountry("REDEEM_NO_DETAILS_MSG"));
			}

			EMTTransaction trans = null;

			// The first match in list order is used; type names compare case-insensitively, and
			// null entries or null type names are skipped.
			for (EMTTransaction tran: transList) {
				
				if (tran != null && tran.transTypeName != null && 
						(tran.transTypeName.equalsIgnoreCase("RETAIL") || tran.transTypeName.equalsIgnoreCase("PRODUCT"))) {
					
					trans = tran;
					break;
				}	
			}

			if (trans == null) {

				throw new EMException(activity.getRewardTypeByCountry("REDEEM_NO_DETAILS_MSG"));
			}

			if (trans.transStatusTypeName == null) {

				throw new EMException(activity.getRewardTypeByCountry("REDEEM_NO_DETAILS_MSG"));
			}

			String message = null;

			// A canceled transaction is reported through the catch, the same way as the error
			// cases.
			if (trans.transStatusTypeName.equalsIgnoreCase("CANCELED")) {
				
				throw new EMException(activity.getRewardTypeByCountry("REDEEM_CANCELED_MSG"));
			}

			else {

				if (mode == 2) {

					// REDEEM_SUCCESS_MSG is used as a format string, filled with the transaction's
					// details or, when those are null, with REDEEM_DEFAULT_DETAILS_MSG.
					String msg = activity.getRewardTypeByCountry("REDEEM_SUCCESS_MSG");
					
					if (trans.detailsDisplay != null) {

						message = String.format(msg, trans.detailsDisplay);
					} else {
						
						message = String.format(msg, activity.getRewardTypeByCountry("REDEEM_DEFAULT_DETAILS_MSG"));
					}

				} else {

					String msg = activity.getRewardTypeByCountry("REDEEM_SUCCESS_MSG");
		            
					if (trans.detailsDisplay != null) {
						
		                message = String.format(msg, trans.detailsDisplay);
		                 
		            } else {
		            	
		                message = String.format(msg, activity.getRewardTypeByCountry("REDEEM_DEFAULT_DETAILS_MSG"));
		            }
				}
			}
			
			((TextView)activity.findViewById(R.id.redeem_status)).setText(message);
		}
		catch (EMException e)
		{
			 ((TextView)activity.findViewById(R.id.redeem_status)).setText(e.getMessage());
		}
	}
}
