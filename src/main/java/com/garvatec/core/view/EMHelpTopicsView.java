/*
 * Lists help topics and routes a tap to the matching screen. handleItemClick compares the tapped
 * question's text with known titles to open the email support, terms of service, quick help or
 * notification preference screens. Any other position that has an answer opens EMHelpTopicView at
 * that index. The tapped position indexes help_questions directly, so the adapter's item order
 * must match that array.
 */
package com.garvatec.core.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHelpAdapter;
import com.garvatec.core.view.form.EMWebView;

public class EMHelpTopicsView extends EMView
{
	public EMHelpTopicsView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.help_layout);
		
		ListView lvHelps = (ListView)activity.findViewById(R.id.help_items);
		
		lvHelps.setAdapter(new EMHelpAdapter(activity));
		
		lvHelps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				handleItemClick(position);
			}
		});
	}
	
	private void handleItemClick(final int position) {
		
		Resources res = activity.getResources();
		
		String[] helpList = res.getStringArray(R.array.help_questions);
		
		String[] helpAnswerList = res.getStringArray(R.array.help_answers);

		EMView view = null;
		
		// Routing is by text, so these titles must appear in help_questions exactly as their own
		// string resources read.
		if (helpList[position].equals(res.getString(R.string.email_customer_support))) {

			view = new EMCoreEmailSupportView(activity, null);

		} else if (helpList[position].equals(res.getString(R.string.tos_title))) {

			Bundle args = new Bundle();
			view = new EMWebView(activity, activity.getTosUrl());
		}
		else if (helpList[position].equals(res.getString(R.string.get_quick_help))) {
				
			view = new EMGetQuickHelpView(activity, null);			
		}
		else if (helpList[position].equals(res.getString(R.string.change_notification_preference))) {
			
			view = new EMSetNotifPreferenceView(activity,  null);			
		}				
		else if (position < helpAnswerList.length) {

			Bundle args = new Bundle();
			
			// The same position selects both the question and the answer in EMHelpTopicView.
			args.putInt("HELP_TOPIC_IDX", position);
			
			view = new EMHelpTopicView(activity, args);
		}
		
		if (view != null) {
			
			view.show();
		}
	}
}
