package com.garvatec.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;

/**
 * List adapter for help questions held in a string-array resource: either the default help array
 * or a resource id passed by the caller. The array is read again from resources on every count,
 * item and row request, and each row shows the question at its position.
 */
public class EMHelpAdapter extends BaseAdapter {
	
	private Context    context;
	private int        helpQuesResId;
	
	public EMHelpAdapter (Context c){
		this.context   = c;
		// Default question array, used when no resource id is given.
		helpQuesResId  = R.array.help_questions;
	}
	
	public EMHelpAdapter (Context c, int helpResourceId){
		this.context  = c;
		helpQuesResId = helpResourceId;
	}
	
	@Override
	public int getCount() {		
		return context.getResources().getStringArray(helpQuesResId).length;
	}

	@Override
	public Object getItem(int position) {				
		return context.getResources().getStringArray(helpQuesResId)[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id because the array has no ids of its own.
		return position;
	}
	
	@Override
    public int getViewTypeCount() {
        return 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and a row is inflated only when none is passed in. If no
		// inflater service is available, null is returned.
		if (convertView == null) {			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if (inflater == null) return null;    
	        convertView = inflater.inflate(R.layout.help_row_layout, parent, false);
		}  

		String[] questions = context.getResources().getStringArray(helpQuesResId);			
		TextView question = ((TextView)convertView.findViewById(R.id.help_question));
		question.setText(questions[position]);

		return convertView;
	}
}
