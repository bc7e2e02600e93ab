/*
 * Lists help questions and opens a matching screen when one is tapped. The constructor picks the
 * welcome-page or the regular question and answer arrays, depending on whether the device already
 * has a user device id. doShow gives the question array to EMHelpAdapter, and handleItemClick
 * reads the same arrays again so a row position maps back to its question text. Special rows are
 * recognised by comparing that text to string resources; any other row opens EMHelpTopicView at
 * its index.
 */
package com.miraria.cx.views;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvatec.core.adapter.EMHelpAdapter;
import com.garvatec.core.view.EMGetQuickHelpView;
import com.garvatec.core.view.EMHelpTopicView;
import com.garvatec.core.view.EMSetNotifPreferenceView;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.form.EMTosWebView;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;

public class EMComScoreHelpTopicsView extends EMView {
	
	/**
	 * Kept as the concrete activity type because EMGetRegistrationHelpView is built with it rather
	 * than with the base activity.
	 */
	EMComScoreActivity mAct;
	/**
	 * Resource ids of the paired string arrays: entry i of the questions array goes with entry i
	 * of the answers array.
	 */
	private int helpQuesResId, helpAnsResId;
	
	public EMComScoreHelpTopicsView(EMComScoreActivity act, Bundle arg1) {
		super(act, arg1);
		
		//pick the help arrays depending on whether the device is registered
		if (TextUtils.isEmpty(act.getUserDevice().getUserDeviceId())){
			helpQuesResId = R.array.help_questions_welcome_page;
			helpAnsResId = R.array.help_answers_welcome_page;
		}else {
			helpQuesResId = R.array.help_questions;
			helpAnsResId = R.array.help_answers;
		}
		
		mAct = act;
	}
	
	@Override
	public void doShow() {
		activity.setContentView(R.layout.help_layout);						
		
		ListView list = (ListView) activity.findViewById(R.id.help_items);						
		list.setAdapter(new EMHelpAdapter(activity, helpQuesResId));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				handleItemClick(pos);
			}
		});
		
	}
	
	/**
	 * Matching is by text, so a special screen opens only when the question string equals the
	 * named resource exactly in the active language.
	 */
	private void handleItemClick(int pos) {
		Resources resources = activity.getResources();
		String[] quest = resources.getStringArray(helpQuesResId); 
		String[] answ = resources.getStringArray(helpAnsResId);		
		EMView view = null;
		if (quest[pos].equals(resources.getString(R.string.email_customer_support))) {
			view = new EMComScoreEmailSupportView(activity, null);
		}
		else if (quest[pos].equals(resources.getString(R.string.change_language))) {
			view = new EMChangeLocaleView(activity, null);
		}
		else if (quest[pos].equals(resources.getString(R.string.tos_title))) {
			Bundle bundle = new Bundle();
			view = new EMTosWebView(activity, activity.getTosUrl());
		}
		else if (quest[pos].equals(resources.getString(R.string.get_quick_help))) {
			view = new EMGetQuickHelpView(activity, null);
		}
		else if (quest[pos].equals(resources.getString(R.string.register_help))) {
			view = new EMGetRegistrationHelpView(mAct, null);
		}
		else if (quest[pos].equals(resources.getString(R.string.change_notification_preference))) {
			view = new EMSetNotifPreferenceView(activity, null);
		}
		else if (pos < answ.length) {
			Bundle bundle = new Bundle();
			bundle.putInt("HELP_TOPIC_IDX", pos);
			// Passes the row index under HELP_TOPIC_IDX together with both array ids, so the topic
			// view reads the same set that was listed.
			view = new EMHelpTopicView(activity, bundle, helpQuesResId, helpAnsResId);
		}
		if (view != null) view.show();
	}
	
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
}
