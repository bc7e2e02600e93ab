package com.garvatec.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivityAbstract;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lists the user device's action items, leaving out those marked hidden. The filtered
 * list is built on first access and cached, so later changes to the device's action items are not
 * seen by this adapter instance. Row labels use the same localized lookup as the history adapter.
 * The limited-time invite suffix is added only to the raw fallback text, never to a localized
 * string.
 */
public class EMRewardsAdapter extends BaseAdapter {

	private EMCoreActivityAbstract activity;
	/**
	 * Filtered list cache; it stays null until getActionItems first runs.
	 */
	private List<EMTActionItem> mActionItems;
	
	public EMRewardsAdapter(EMCoreActivityAbstract a){
		this.activity = a;
	}

	private List<EMTActionItem> getActionItems() {
		if (mActionItems == null){
			mActionItems = filterHiddenItemsFromActionItems(activity.getUserDevice().getActionItems());
		}
		
		return mActionItems;
	}

	/**
	 * Items are dropped only when isHidden equals "true" in any letter case; null or other values
	 * keep the item. For example, items with "TRUE", null and "false" keep the last two. A null
	 * list gives an empty list, not null.
	 */
	public static List<EMTActionItem> filterHiddenItemsFromActionItems(List<EMTActionItem> list){
		List<EMTActionItem> filteredActionItemsList = new ArrayList<EMTActionItem>();
		if (list != null) {
			for (EMTActionItem  a : list) {
				boolean hiddenAction = (a.isHidden != null && a.isHidden.equalsIgnoreCase("true") ? true : false);
				if (!hiddenAction) {
					filteredActionItemsList.add(a); 
				}
			}
		}		
		return filteredActionItemsList;
	}
	
	@Override
	public int getCount() {		
		return getActionItems().size();
	}

	@Override
	public EMTActionItem getItem(int position) {				
		return getActionItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getViewTypeCount() {
        return 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater == null) return null;    
			convertView = inflater.inflate(R.layout.reward_row_layout, parent, false);
		}  

		EMTActionItem r = getActionItems().get(position);
		// A null entry in the list yields a null row view.
		if (r == null) return null;
		
		String key = r.shortText + "_short_text";
		
		String shortText = EMMasterUtil.getGermanString(activity, key);
		String burmeseString = EMMasterUtil.getBurmeseString(activity, key); 
        String japaneseString = EMMasterUtil.getJapaneseString(activity, key);
		if (shortText == null){
			if (burmeseString != null)
				shortText = burmeseString;
			else if (japaneseString != null)
				shortText = japaneseString;
			else {
				shortText = r.shortText;				
				// Invite items with a limited-time offer get the limited-time text plus the offer
				// value appended.
				if (r.isInvite() && r.isInviteLimitedTimeOnly()) {
					shortText += activity.getResources().getString(R.string.limited_time_invite_reward) + " " + r.inviteLimitedTimeOnly;
				}
			}
        }
		
		((TextView)convertView.findViewById(R.id.reward_name)).setText(shortText);


		// The amount is shown exactly as stored on the item.
		String amountInCurrency = r.amountInCurrency;		
		
		((TextView)convertView.findViewById(R.id.amount_in_currency)).setText(amountInCurrency);

		return convertView;
	}
}
