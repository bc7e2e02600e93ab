/*
 * Registration welcome screen. It starts the device's location listener, chooses a register layout
 * by reward mode, and connects the register, decline and terms buttons to handlers on the
 * activity. Registering first requires the terms checkbox to be ticked. If the activity has
 * disclosures, a dialog must be accepted next; then the flow goes to the pre-register view if
 * there is one, otherwise straight to registration. The menu action matches no menu, so no options
 * menu is shown.
 */
package com.garvatec.core.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMActivityUtil;
import com.garvatec.core.util.EMMasterUtil;

public class EMWelcomeView extends EMView {
    public EMWelcomeView(EMCoreActivity activity, Bundle bundle) {
        // The activity is passed as the controller, so EMCoreActivity must implement
        // EMCoreControllerInterface for this to compile.
        super(activity, bundle);
    }

    @Override
    public void doShow() {
        // The listener is created on every show, before any layout is set.
        activity.getUserDevice().createLocationListener();

        // Mode 2 and mode 3 each have their own layout; every other value, including unknown ones,
        // uses the default register layout.
        int rewardMode = activity.getUserDevice().getRewardModeInt();

        // choose the register layout for the reward mode
        if (rewardMode == 2) {
            activity.setContentView(R.layout.register_layout_at_multi);

        } else if (rewardMode == 3) {
            activity.setContentView(R.layout.register_layout_none);
        } else {
            activity.setContentView(R.layout.register_layout);
        }

        // Each button is looked up by id, so a layout that lacks a button simply gets no listener
        // for it.
        Button b = (Button) activity.findViewById(R.id.buttonRegister);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (activity == null) return;

                    CheckBox tosCheckbox = (CheckBox) activity.findViewById(R.id.tos);

                    // Checks run in order: terms checkbox, then disclosures, then pre-register,
                    // then register; the terms checkbox must exist whenever the register button
                    // does.
                    if (!tosCheckbox.isChecked())
                        EMMasterUtil.showMessage(activity, activity.getString(R.string.please_accept_tos));
                    else if (activity.hasDisclosures()) {
                        // disclosure handler
                        handleDisclosures();
                    } else if (activity.hasPreRegisterView())
                        activity.onHandlePreRegister();
                    else
                        activity.onHandleRegister();
                }
            });
        }

        b = (Button) activity.findViewById(R.id.buttonDecline);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (activity != null)
                        activity.onHandleDecline();
                }
            });
        }

        b = (Button) activity.findViewById(R.id.buttonTos);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (activity != null)
                        activity.onHandleTos();
                }
            });
        }
    }

    protected void handleDisclosures() {
        // No dialog is built unless EMActivityUtil reports the activity as valid.
        if (!EMActivityUtil.isValidActivity(activity))
            return;

        // Kept so that declining unticks the terms box, which forces the user to accept the terms
        // again before the next attempt.
        final CheckBox tosCheckbox = (CheckBox) activity.findViewById(R.id.tos);

        final EMDisclosuresView disclosuresView = new EMDisclosuresView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.disclosure_prominent_title).setView(disclosuresView);

        final Dialog dialog = builder.create();
        dialog.show();

        // The first listener handles accepting and the second declining; both close the dialog
        // before acting.
        disclosuresView.setListeners(new View.OnClickListener() {
            public void onClick(View v) {
                // disclosure accepted

                dialog.cancel();

                // Accepting continues exactly as the no-disclosure branch does, without checking
                // the terms again.
                if (activity.hasPreRegisterView())
                    activity.onHandlePreRegister();
                else
                    activity.onHandleRegister();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                // disclosure declined

                dialog.cancel();

                if (tosCheckbox != null) tosCheckbox.setChecked(false);
            }
        });
    }

    @Override
    protected String getMenuAction() {
        // This string matches no case in setMenu(), which therefore returns false with an empty
        // menu.
        return "MENU_ACTION_NONE";
    }
}
