/*
 * Builds the invite dialogs. Both public methods read a reward amount, inflate the shared
 * invite_popup layout through setupCustomView, and attach the same three buttons for help text,
 * starting an invite and viewing invite history. showInviteToAppPopup looks up the reward for one
 * campaign and leaves every button enabled. showInvitePopup uses the general invite reward and,
 * once the dialog is shown, disables buttons when there is nothing to offer. Both return without
 * showing anything when the activity fails isValidActivity.
 */
package com.garvatec.core.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMInviteInfoDialog {

    public static void showInviteToAppPopup(final EMCoreActivity activity,
                                            String campaignId, final String packageName) {
        if (!EMMasterUtil.isValidActivity(activity)) {
            return;
        }

        boolean isAppInstalled = EMMasterUtil.doesPackageExist(activity, packageName);

        // A null or empty amountInCurrency counts as no reward, which hides the reward row and
        // shows the not-available text instead.
        String rewardValue = activity.getUserDevice()
                .getRewardBasedOnId(campaignId).amountInCurrency;
        boolean isRewardAvailable = !TextUtils.isEmpty(rewardValue);

        View view = setupCustomView(activity, isAppInstalled, isRewardAvailable, rewardValue);

        // The neutral (invite now) button passes true to showInviteFeature, while the positive
        // (invite history) button calls the no-argument overload.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view)
                .setNegativeButton(R.string.more_info,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EMMasterUtil.showMessage(activity, activity.getString(R.string.invite_help_details));
                            }
                        })
                .setNeutralButton(R.string.invite_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again at click time because the activity can become invalid
                        // while the dialog is open.
                        if (EMMasterUtil.isValidActivity(activity)) {
                            activity.showInviteFeature(true);
                        }
                    }
                })
                .setPositiveButton(R.string.invite_history,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (EMMasterUtil.isValidActivity(activity)) {
                                    activity.showInviteFeature();
                                }
                            }
                        }).create();
        alertDialog.show();
    }

    public static void showInvitePopup(final EMCoreActivity activity) {
        if (!EMMasterUtil.isValidActivity(activity)) {
            return;
        }

        boolean isAppInstalled = EMMasterUtil.isInviteAppInstalled(activity);
        String rewardValue = activity.getUserDevice().getInviteRewardAmount();
        // Final so the onShow listener can still read it after this method has returned.
        final boolean isRewardAvailable = !TextUtils.isEmpty(rewardValue);

        View view = setupCustomView(activity, isAppInstalled, isRewardAvailable, rewardValue);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view)
                .setNegativeButton(R.string.more_info,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EMMasterUtil.showMessage(activity, activity.getString(R.string.invite_help_details));
                            }
                        })
                .setNeutralButton(R.string.invite_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (EMMasterUtil.isValidActivity(activity)) {
                            activity.showInviteFeature(true);
                        }
                    }
                })
                .setPositiveButton(R.string.invite_history,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (EMMasterUtil.isValidActivity(activity)) {
                                    activity.showInviteFeature();
                                }
                            }
                        }).create();
        // Buttons are adjusted in onShow because AlertDialog.getButton only returns them once the
        // dialog is showing; the null checks cover a button that is absent.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Disable neutral button as reward is not available.
                if (!isRewardAvailable) {
                    Button neutralButton = alertDialog
                            .getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutralButton != null) {
                        neutralButton.setEnabled(false);
                    }
                }
                // Disable positive button if there is no reward or user didn't invite any friend.
                boolean shouldEnablePositiveButton = !(activity.getUserDevice().getSyncData().getPeopleInvitedInt() <= 0 && !isRewardAvailable);
                if (!shouldEnablePositiveButton) {
                    Button positiveButton = alertDialog
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setEnabled(false);
                    }
                }
            }

        });
        alertDialog.show();
    }

    /**
     * Set up customized view for invite dialog.
     *
     * @return A view for dialog
     */
    private static View setupCustomView(EMCoreActivity activity, boolean isAppInstalled, boolean isRewardAvailable, String rewardValue) {
        LayoutInflater factory = LayoutInflater.from(activity);
        // No parent is given because the dialog attaches the view itself through setView.
        final View result = factory.inflate(R.layout.invite_popup, null, false);
        View rewardRow = result.findViewById(R.id.invite_reward_row);

        // The reward row and the check_later text are mutually exclusive; exactly one is visible,
        // chosen by isRewardAvailable.
        if (isRewardAvailable) {
            rewardRow.setVisibility(View.VISIBLE);
            ((TextView) result.findViewById(R.id.reward_value)).setText(rewardValue);
        } else {
            rewardRow.setVisibility(View.GONE);
        }

        TextView checkLater = (TextView) result.findViewById(R.id.check_later);
        if (isRewardAvailable) {
            checkLater.setVisibility(View.GONE);
        } else {
            checkLater.setVisibility(View.VISIBLE);
            checkLater.setText(R.string.invite_not_available);
        }

        return result;
    }

}
