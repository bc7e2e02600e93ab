/*
 * Shows an error screen with an optional message and a try-again button. Pressing the button
 * returns to the root view when the user device has no id, and otherwise starts a sync.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMRestMethods;

public class EMErrorView extends EMView {

    String mErrorMsg;

    public EMErrorView(EMCoreActivity anActivity, Bundle bundle) {
        super(anActivity, bundle);
        // With an empty message, doShow leaves the layout's own text in place.
        mErrorMsg = "";
    }

    public EMErrorView(EMCoreActivity anActivity, Bundle bundle, String errorMsg) {
        super(anActivity, bundle);
        mErrorMsg = errorMsg;
    }

    @Override
    public void doShow() {
        activity.setContentView(R.layout.garvatec_error_view);

        TextView tv = (TextView) activity.findViewById(R.id.errorMsg);
        if(!TextUtils.isEmpty(mErrorMsg))
            tv.setText(mErrorMsg);

        Button button = (Button) activity.findViewById(R.id.tryAgainButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity == null) return;
                // An empty or missing user device id sends the user back to the root view;
                // otherwise the button starts a sync through the REST methods.
                if (TextUtils.isEmpty(activity.getUserDevice().getUserDeviceId())) {
                    activity.showRootView();
                } else {
                    EMRestMethods.sync(activity);
                }
            }
        });
    }

    @Override
    protected String getMenuAction() {
        // Reports MENU_ACTION_HELP as this screen's menu action, the same as the root screen.
        return "MENU_ACTION_HELP";
    }
}
