/*
 * Shows one help question and its answer, taken from two parallel string arrays at the same index.
 * The first constructor uses the general help arrays; the second lets a caller supply other array
 * resource ids.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMHelpTopicView extends EMView
{
	private int helpQuesResId;
	private int helpAnsResId;

	public EMHelpTopicView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
		
		helpQuesResId = R.array.help_questions;
		helpAnsResId = R.array.help_answers;
	}
	
	public EMHelpTopicView(EMCoreActivity activity, Bundle args, int helpQuesResId, int helpAnsResId) {
		
		super(activity, args);
		this.helpQuesResId = helpQuesResId;
		this.helpAnsResId = helpAnsResId;
	}

	@Override
	protected String getMenuAction() {
		
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.help_topic_layout);
		
		String[] helpQuestionList = activity.getResources().getStringArray(helpQuesResId);
		String[] helpAnswerList = activity.getResources().getStringArray(helpAnsResId);
		
		int helpTopicIdx = 0;
		
		if (args != null) {
			
			// With no args, or no HELP_TOPIC_IDX key, the index stays or reads as 0, so the first
			// topic shows. An index past the end of either array throws when the text is set.
			helpTopicIdx = args.getInt("HELP_TOPIC_IDX");
		}
		
		TextView tvQuest = (TextView)activity.findViewById(R.id.help_question_text);
		tvQuest.setText(helpQuestionList[helpTopicIdx]);
		
		TextView tvAns = (TextView)activity.findViewById(R.id.help_answer_text);
		tvAns.setText(helpAnswerList[helpTopicIdx]);
	}
}
