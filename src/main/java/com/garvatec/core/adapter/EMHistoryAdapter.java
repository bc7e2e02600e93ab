package com.garvatec.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

/**
 * Adapter for the user device's transaction history. The list is fetched from the activity's user
 * device on each call, so the adapter always shows the current list without caching it. Each row
 * shows date, status and amount as stored. The type label is looked up as a localized string keyed
 * by the transaction type, with the raw type name as fallback.
 */
public class EMHistoryAdapter extends BaseAdapter {

	private EMCoreActivity activity;
	
	public EMHistoryAdapter (EMCoreActivity a){
		this.activity = a;
	}

	/**
	 * Not cached, so changes to the device history appear on the next redraw.
	 */
	private List<EMTTransaction> getHistory() {
		return activity.getUserDevice().getHistory();
	}

	@Override
	public int getCount() {		
		return getHistory().size();
	}

	@Override
	public EMTTransaction getItem(int position) {				
		return getHistory().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {		
        // Any position modulo 1 is 0, which matches the single view type below.
        return position%1;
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
	        convertView = inflater.inflate(R.layout.history_row_layout, parent, false);
		}  
		EMCoreUserDevice d = activity.getUserDevice();
		EMTTransaction t = getHistory().get(position);

		((TextView)convertView.findViewById(R.id.trans_date)).setText(t.transDate);		
        
		// For example, a type string "X" gives the key "X_short_text".
		String key = d.getTransTypeString(t) + "_short_text";
		
		String shortText = EMMasterUtil.getGermanString(activity, key);
		String burmeseString = EMMasterUtil.getBurmeseString(activity, key); 
        String japaneseString = EMMasterUtil.getJapaneseString(activity, key);
		// German is tried first, then Burmese, then Japanese. If none is found, the raw type
		// string is shown.
		if (shortText == null){
			if (burmeseString != null)
				shortText = burmeseString;
			else if (japaneseString != null)
				shortText = japaneseString;
			else
				shortText = d.getTransTypeString(t);
        }
		((TextView)convertView.findViewById(R.id.trans_type_name)).setText(shortText);
		((TextView)convertView.findViewById(R.id.trans_status_type_name)).setText(t.transStatusTypeName);
		((TextView)convertView.findViewById(R.id.amount_in_currency)).setText(t.amountInCurrency);
		
		return convertView;
	}
}
