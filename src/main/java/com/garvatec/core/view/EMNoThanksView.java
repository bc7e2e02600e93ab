/*
 * Shows an exit screen whose message depends on the device's reward mode and passes the exit
 * button tap to the listener given at construction. With a null listener the button does nothing.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;

public class EMNoThanksView extends EMView
{
	private EMButtonInterface buttonListener;
	
	public EMNoThanksView(EMCoreActivity activity, Bundle args, EMButtonInterface buttonListener) {
		
		super(activity, args);
		this.buttonListener = buttonListener; 
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.no_thanks_layout);
		TextView noThanksTextView=(TextView) activity.findViewById(R.id.textViewNoThanks);
		
		noThanksTextView.setText(getNoThanksStringResId());
		
		Button btnNoThanks=(Button) activity.findViewById(R.id.buttonExit);
        
		btnNoThanks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (buttonListener != null) {
					
					buttonListener.onHandleExit();
				}
			}
		});
	}
	
    private int getNoThanksStringResId() {
    	
        // Reward mode 2 selects the multi variant of the message; every other mode uses the
        // standard text.
        return activity.getUserDevice().getRewardModeInt() == 2 ? 
              R.string.no_thanks_message_at_multi : R.string.no_thanks_message;
    }
}
