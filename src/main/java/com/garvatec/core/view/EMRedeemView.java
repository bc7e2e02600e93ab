/*
 * Fills the redeem confirmation screen for the activity's current retailer product and wires its
 * finish button to a listener. doShow picks one of three layouts, builds the product line, points
 * cost, balance and an optional calling code, then prefills the email field. Everything is read
 * from the activity and its user device at show time, so the screen reflects their state when
 * shown.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMRedeemView extends EMView
{
	/**
	 * Receives onRedeemFinish when the finish button is tapped; if it is null, the tap does
	 * nothing.
	 */
	private EMButtonInterface buttonListener;
	
	public EMRedeemView(EMCoreActivity activity, EMButtonInterface buttonListener, Bundle args)
	{
		super(activity, args);
		
		this.buttonListener = buttonListener;
	}
	
	
	@Override
	public void doShow() 
	{
		// The points cost is the dollar price times 100, rounded: a price of "4.99" gives 499. A
		// price string that is not a number makes Double.valueOf throw NumberFormatException.
		int gPoint = (int)Math.round( 100 * Double.valueOf(activity.getCurrentRetailerProduct().priceInDollars) );
		
		String pointTxt = activity.getResources().getString(R.string.meter_points_required) + ": " + gPoint + " Meter Points";
		String prodInfo = "";
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		
		boolean isPLNRetailer = activity.getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher");
		
		// Airtime mode uses one layout for a single retailer name and another for all other
		// retailers, and its product line shows only the denomination.
		if (activity.getUserDevice().isAirtimeMode())
		{
			if (isPLNRetailer)
			{
				activity.setContentView(R.layout.redeem_layout_at_pln);				
			}
			else
			{
				activity.setContentView(R.layout.redeem_layout_at_multi);			
			}
			
			String prod = activity.getCurrentRetailerProduct().denominationInDollars;
			prodInfo = activity.getResources().getString(R.string.your_gift_card_at) + " " + prod;
		}
		else
		{
			activity.setContentView(R.layout.redeem_layout);
			// Outside airtime mode the product line joins the country's currency symbol, the
			// denomination, the retailer name and the gift-card label.
			String sign = EMMasterUtil.getCurrencySymbolByCountry(activity.getUserDevice().getCountryCode());
			String denom = activity.getCurrentRetailerProduct().denominationInDollars;
			String prod = sign + denom + " " + activity.getCurrentRetailer().retailerName + " " + activity.getResources().getString(R.string.gift_card);
			prodInfo = activity.getResources().getString(R.string.your_gift_card) + " " + prod;
		}			
		((TextView) activity.findViewById(R.id.redeem_product)).setText(prodInfo);
		
		// reward mode 2: airtime, the retailer's calling code is shown
		if (rewardMode == 2)
		{
			String callingCode = "+" + activity.getCurrentRetailer().callingCode;
			((TextView) activity.findViewById(R.id.calling_code)).setText(callingCode);
		}
		
		((TextView) activity.findViewById(R.id.redeem_currency_required)).setText(pointTxt);
			
		// An empty or null balance is shown as "0".
		String curTxt = !TextUtils.isEmpty(activity.getUserDevice().getBalanceInCurrency())?activity.getUserDevice().getBalanceInCurrency():"0";
		((TextView) activity.findViewById(R.id.redeem_currency_balance)).setText(activity.getResources().getString(R.string.current_balance) + ": " + curTxt + " Meter Points");
		
		TextView emailView = (TextView) activity.findViewById(R.id.email);
		
		// With no stored email the field keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(activity.getUserDevice().getEmail()))
			emailView.setText(activity.getUserDevice().getEmail());
		
		((Button) activity.findViewById(R.id.finish_button)).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (buttonListener != null)
						{
							buttonListener.onRedeemFinish();
						}
					}
				});
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
}
