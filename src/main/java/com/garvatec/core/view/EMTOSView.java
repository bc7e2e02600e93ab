/*
 * Shows the terms text, joined from three string resources, in a layout given by the "LAYOUT"
 * argument or the default terms layout.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMTOSView extends EMView 
{
	private int layoutRes;
	
	public EMTOSView(EMCoreActivity activity, Bundle args)
	{
		super(activity, args);
		
		// Any layout passed in must hold a TextView with id tosText, which doShow fills.
		if (args != null && args.containsKey("LAYOUT"))
		{
			layoutRes = args.getInt("LAYOUT");
		}
		else
		{
			layoutRes = R.layout.tos_layout;
		}
	}

	@Override
	public void doShow() 
	{
		activity.setContentView(layoutRes);
		TextView tv = (TextView) activity.findViewById(R.id.tosText);
		String tos = this.activity.getString(R.string.tos_text_part_1);
		tos += this.activity.getString(R.string.tos_text_part_2);
		tos += this.activity.getString(R.string.tos_text_part_3);
		tv.setText(tos);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	
}
