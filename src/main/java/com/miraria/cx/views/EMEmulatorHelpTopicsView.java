/*
 * Help list for the emulator profile. It shows the help items and the stored IMEI_DEBUG value, and
 * on a tap opens email support, TOS, quick help or a numbered help topic. Unlike
 * EMComScoreHelpTopicsView, it always uses the regular help_questions and help_answers arrays and
 * the shorter EMHelpAdapter and EMHelpTopicView constructors.
 */
package com.miraria.cx.views;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHelpAdapter;
import com.garvatec.core.view.EMGetQuickHelpView;
import com.garvatec.core.view.EMHelpTopicView;
import com.garvatec.core.view.EMTOSView;
import com.garvatec.core.view.EMView;
import com.miraria.cx.R;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

public class EMEmulatorHelpTopicsView extends EMView {
	
	public EMEmulatorHelpTopicsView(EMCoreActivity act, Bundle arg1) {
		super(act, arg1);
	}
	
	@Override
	public void doShow() {
		activity.setContentView(R.layout.emulator_help_layout);						
		
		ListView list = (ListView) activity.findViewById(R.id.help_items);						
		list.setAdapter(new EMHelpAdapter(activity));
		
		TextView imei = (TextView) activity.findViewById(R.id.imeiTextValue);
		// Displays the value stored under IMEI_DEBUG, the same key EMEmulatorWelcomeView checks
		// before it accepts an empty IMEI field.
		imei.setText(EMComScoreMasterUtils.getKeyValue(activity,"IMEI_DEBUG"));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				handleItemClick(pos);
			}
		});
	}
	
	/**
	 * Handles the click on a menu item.
	 * Displays the contents of the selected item.
	 * @param pos is the index of the selected item
	 */
	private void handleItemClick(int pos) {		
		// The click position indexes help_questions directly, so the adapter's rows must list
		// those questions in the same order.
		Resources res = activity.getResources();
		String[] quest = res.getStringArray(R.array.help_questions); 
		String[] answ = res.getStringArray(R.array.help_answers);		
		EMView view = null;              
		
		if (quest[pos].equals(res.getString(R.string.email_customer_support))) {
			view = new EMComScoreEmailSupportView(activity, null);
		}
		else if (quest[pos].equals(res.getString(R.string.tos_title))) {
			Bundle bundle = new Bundle(); 
			view = new EMTOSView(activity, bundle);
		}
		else if (quest[pos].equals(res.getString(R.string.get_quick_help))) {
			view = new EMGetQuickHelpView(activity, null);
		}			
		else if (pos < answ.length) {
			Bundle bundle = new Bundle();
			bundle.putInt("HELP_TOPIC_IDX", pos);
			view = new EMHelpTopicView(activity, bundle);
		}
		if (view != null) view.show();
	}
	
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
}
