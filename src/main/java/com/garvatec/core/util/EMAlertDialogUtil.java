/*
 * Builds and shows the app's AlertDialog prompts from static helpers: plain notices, confirm
 * dialogs, pickers, lists of other apps to install, upgrade prompts and reward offers. It also
 * fires intents that open a store page or the uninstall screen. Most methods first run the
 * inherited isValidActivity check and return silently if it fails, so the caller gets neither a
 * dialog nor an error. Several showMessage overloads only fill in defaults, such as the
 * meter_message title and the platform OK and Cancel labels, and delegate to a fuller overload.
 * The other-apps dialogs drop packages that are already installed before listing them, and a tap
 * passes the package name to showAppInGooglePlay.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.abstracts.EMCorePluginActivityAbstract;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends EMActivityUtil, which supplies the isValidActivity and doesPackageExist calls used
 * unqualified throughout.
 */
public class EMAlertDialogUtil extends EMActivityUtil {

    /**
     * One-button notice titled with the meter_message string. OK only cancels, and the dialog
     * stays cancelable by back press.
     */
    public static void showMessage(final Activity aAct, String text) {
        if (!isValidActivity(aAct)) {
            return;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aAct.getResources().getString(R.string.meter_message))
                .setMessage(text)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same dialog as showMessage(Activity, String), but the text is parsed as HTML first, so
     * markup such as <b>bold</b> renders as styled text instead of literal tags.
     */
    public static void showMessageHtml(final Activity aAct, String text) {
        if (!isValidActivity(aAct)) {
            return;
        }

        Spanned result;
        // The two-argument Html.fromHtml exists only from API 24. The legacy mode keeps output the
        // same as the older single-argument call used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(text);
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aAct.getResources().getString(R.string.meter_message))
                .setMessage(result)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Accepts any Context but shows a dialog only when it really is an Activity, since the
     * builders here take an Activity. An application or service context returns silently.
     */
    public static void showMessage(Context aContext, String text) {
        if (!(aContext instanceof Activity)) {
            return;
        }

        Activity lAct = (Activity) aContext;
        showMessage(lAct, text);
    }

    /**
     * Notice whose OK button also finishes the activity.
     */
    public static void showMessageClose(final Activity activity, String text) {
        if (!isValidActivity(activity)) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.meter_message))
                .setMessage(text)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Checked again inside the handler because the activity's state can change
                        // between showing the dialog and the tap.
                        if (isValidActivity(activity)) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Like showMessage(Activity, String), but with a caller-supplied title instead of
     * meter_message.
     */
    public static void showMessage(Activity aAct, String aTitle, String text) {
        if (!isValidActivity(aAct)) {
            return;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aTitle)
                .setMessage(text)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Two-button confirm with the platform OK and Cancel labels and the default title. Only the
     * positive button reaches the listener.
     */
    public static void showMessage(Activity aAct, String text, DialogInterface.OnClickListener listener) {
        showMessage(aAct, android.R.string.ok, android.R.string.cancel, text, listener);
    }

    /**
     * Shows only an OK button, which calls the listener. There is no Cancel button, and back press
     * can still close the dialog without calling the listener.
     */
    public static void showMessageNoClose(Activity aAct, String text, DialogInterface.OnClickListener listener) {
        showMessage(aAct, android.R.string.ok, text, listener);
    }

    /**
     * Resolves the meter_message title and delegates. The validity check is needed here too,
     * because aAct.getString runs before the delegate's own check.
     */
    public static void showMessage(final Activity aAct, int aPositiveId, int aNegativeId, String text,
                                   DialogInterface.OnClickListener listener) {
        if (!isValidActivity(aAct)) {
            return;
        }

        showMessage(aAct, aPositiveId, aNegativeId, aAct.getString(R.string.meter_message), text, listener);
    }

    /**
     * setCancelable(false) blocks back press and outside taps, so the user must pick a button.
     * Negative only cancels, while positive goes to the listener, which receives BUTTON_POSITIVE
     * as which.
     */
    public static void showMessage(final Activity aAct, int aPositiveId, int aNegativeId, String aTitle, String text,
                                   DialogInterface.OnClickListener listener) {
        if (!isValidActivity(aAct)) {
            return;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aTitle)
                .setMessage(text)
                .setCancelable(false)
                .setNegativeButton(aNegativeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(aPositiveId, listener)
                .show();

    }

    /**
     * The caller owns both buttons here. Unlike the overload above, the dialog stays cancelable,
     * so a back press closes it without calling either listener.
     */
    public static void showMessage(Activity aAct, int aPositiveId, int aNegativeId, String aTitle, String text,
                                   DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!isValidActivity(aAct)) {
            return;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aTitle)
                .setMessage(text)
                .setNegativeButton(aNegativeId, negativeListener)
                .setPositiveButton(aPositiveId, positiveListener)
                .show();
    }

    /**
     * Single positive button with a caller-chosen label resource. Closing by back press bypasses
     * the listener.
     */
    public static void showMessage(final Activity aact, int aPositiveId, String text, DialogInterface.OnClickListener listener) {
        if (!isValidActivity(aact)) {
            return;
        }

        new AlertDialog.Builder(aact)
                .setTitle(aact.getString(R.string.meter_message))
                .setMessage(text)
                .setPositiveButton(aPositiveId, listener)
                .show();
    }

    /**
     * Fills three fixed EMTApp entries and passes them to showOtherAppsDialog(Activity, EMTApp[]).
     * Any entry whose package is already installed will not appear.
     */
    public static void testShowOtherAppsDialog(Activity aAct) {
        EMTApp meter = new EMTApp();
        meter.appName = "Garvatec Meter";
        meter.packageName = "com.lannelix.embeemeter";

        EMTApp survey = new EMTApp();
        survey.appName = "Garvatec Survey";
        survey.packageName = "com.lannelix.survey";

        EMTApp debug = new EMTApp();
        debug.appName = "Debug App";
        debug.packageName = "com.lannelix.mpm.embeemeter";

        EMTApp[] apps = new EMTApp[3];
        apps[0] = meter;
        apps[1] = survey;
        apps[2] = debug;

        showOtherAppsDialog(aAct, apps);
    }

    /**
     * Builds the other-apps chooser from aPair.params, read through toString as alternating name
     * and package entries. aPair.customMessage is shown above the list.
     */
    public static void showOtherAppsDialog(final Activity aAct, EMResultData aPair) {
        if (!isValidActivity(aAct)) {
            return;
        }

        // params hold pairs of app name and package name
        List<EMTApp> apps = new ArrayList<EMTApp>();
        // Steps by two and drops a trailing unpaired entry. With five params, i=0 and i=2 yield
        // apps, while i=4 fails size()>5 and is skipped.
        for (int i = 0; i < aPair.params.size(); i += 2) {
            if (aPair.params.size() > i + 1) {
                EMTApp tApp = new EMTApp();
                tApp.appName = aPair.params.get(i).toString();
                tApp.packageName = aPair.params.get(i + 1).toString();

                apps.add(tApp);
            }
        }

        // Copied into an array because removeAppsIfInstalled takes an array.
        EMTApp[] tApps = new EMTApp[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            tApps[i] = apps.get(i);
        }

        // appsLst keeps the same order as textLst, so a row position maps straight back to its
        // package in the click handler.
        final List<EMTApp> appsLst = removeAppsIfInstalled(aAct, tApps);
        String[] textLst = new String[appsLst.size()];

        for (int i = 0; i < appsLst.size(); i++) {
            textLst[i] = appsLst.get(i).appName;
        }

        LayoutInflater inflater = aAct.getLayoutInflater();
        // Inflated with a null parent, so the layout params of the layout's root element are not
        // applied. The view is handed to the dialog through setView.
        View myView = inflater.inflate(R.layout.garvatec_select_other_apps, null);

        TextView mainMsg = (TextView) myView.findViewById(R.id.mainMsg);
        mainMsg.setText(aPair.customMessage);

        ListView appsList = (ListView) myView.findViewById(R.id.appsList);
        // Uses the multiple-choice row layout, but a tap goes straight to the store page rather
        // than collecting a selection.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(aAct,
                android.R.layout.simple_list_item_multiple_choice,
                textLst);


        appsList.setAdapter(listAdapter);
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showAppInGooglePlay(aAct, appsLst.get(position).packageName);
            }

        });

        // The only button is no_thanks. List taps open the store page and leave this dialog open,
        // since the list is a custom view and not setItems.
        new AlertDialog.Builder(aAct)
                .setTitle(R.string.other_apps)
                .setNegativeButton(aAct.getResources().getString(R.string.no_thanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setView(myView)
                .show();
    }

    /**
     * Shows a plain item list of the apps that are not yet installed, and routes each tap by its
     * index to showAppInGooglePlay. If every app is installed, the list is empty and only the
     * title shows.
     */
    public static void showOtherAppsDialog(final Activity aAct, final EMTApp[] aApps) {
        if (!isValidActivity(aAct)) {
            return;
        }

        final List<EMTApp> appsLst = removeAppsIfInstalled(aAct, aApps);
        String[] textLst = new String[appsLst.size()];

        for (int i = 0; i < appsLst.size(); i++) {
            textLst[i] = appsLst.get(i).appName;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(R.string.other_apps)
                .setItems(textLst, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rechecked because the tap can arrive after the activity's state has
                        // changed.
                        if (isValidActivity(aAct)) {
                            String packageName = appsLst.get(which).packageName;
                            showAppInGooglePlay(aAct, packageName);
                        }
                    }
                }).show();
    }

    /**
     * Opens the store page for one fixed package name, subject to the same debug stripping as any
     * other package.
     */
    public static void testShowAppInGooglePlay(Context aContext) {
        showAppInGooglePlay(aContext, "com.lannelix.embeemeter");
    }

    /**
     * Keeps the input order and returns only the entries whose packageName doesPackageExist
     * rejects. An empty array yields an empty list.
     */
    private static List<EMTApp> removeAppsIfInstalled(Context aContext, EMTApp[] aApps) {
        List<EMTApp> apps = new ArrayList<EMTApp>();
        for (EMTApp app : aApps) {
            boolean exist = doesPackageExist(aContext, app.packageName);

            if (!exist) {
                apps.add(app);
            }
        }

        return apps;
    }

    /**
     * Blocking upgrade prompt that is not cancelable. Close cancels and finishes the activity,
     * while the positive button opens the store page for aPackageName and leaves the activity
     * running. Only isFinishing guards this method, not isValidActivity.
     */
    public static void showUpgradeOption(final Activity aAct, final String aPackageName, String aText, String aPositiveText) {
        if (aAct.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aAct.getResources().getString(R.string.meter_message))
                .setMessage(aText)
                .setNegativeButton(aAct.getResources().getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                aAct.finish();
                            }
                        })
                .setPositiveButton(aPositiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                EMMasterUtil.showAppInGooglePlay(aAct, aPackageName);
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Same prompt, but the positive button targets this app's own package from getPackageName.
     */
    public static void showUpgradeOption(final Activity aAct, String aText, String aPositiveText) {
        if (aAct.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(aAct)
                .setTitle(aAct.getResources().getString(R.string.meter_message))
                .setMessage(aText)
                .setNegativeButton(aAct.getResources().getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                aAct.finish();
                            }
                        })
                .setPositiveButton(aPositiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                EMMasterUtil.showAppInGooglePlay(aAct, aAct.getPackageName());
                            }
                        })
                .setCancelable(false)
                .show();
    }

    public static void showAppInGooglePlay(Context aContext, String aPackageName) {
        String url = "market://details?id=" + (EMCoreConstant.DEBUG ? aPackageName.replace(".qa", "") : aPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        aContext.startActivity(intent);
    }

    /**
     * Same URI and debug handling, but started for a result with request code 41111, so the
     * activity's onActivityResult can react when the user returns.
     */
    public static void showAppInGooglePlayByActivity(Activity aAct, String aPackageName) {
        String url = "market://details?id=" + (EMCoreConstant.DEBUG ? aPackageName.replace(".qa", "") : aPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        aAct.startActivityForResult(intent, 41111);
    }

    /**
     * Callback for showPickerDialog that receives the exact string from the items array that was
     * tapped.
     */
    public interface OnTextChosenListener {
        void onTextChosen(String text);
    }

    /**
     * Shows items as a tappable list under the title. A tap dismisses the dialog before the
     * listener runs, and a null listener is allowed. A back press never calls the listener.
     */
    public static void showPickerDialog(Activity activity, String title, String description, final String[] items, final OnTextChosenListener listener) {
        if (!isValidActivity(activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onTextChosen(items[item]);
                }
            }
        });

        builder.show();
    }

    public static void showAvailableReward(final EMCoreActivity activity) {
        if (!EMMasterUtil.isValidActivity(activity)) {
            return;
        }

        // The offer is shown only when getShowRewardId is non-empty; otherwise the method does
        // nothing.
        if (!TextUtils.isEmpty(activity.getUserDevice().getShowRewardId())) {
            String msgKey = activity.getUserDevice().getShowRewardMsgKey();
            String msg;
            // The message falls back in order: the getGermanString lookup, then getBurmeseString,
            // then plain getShowRewardMsg. The first two are format strings given amountInCurrency
            // as their single argument, so "Earn %s" with "2.00" gives "Earn 2.00".
            String deviceLanguage = EMMasterUtil.getGermanString(activity, msgKey);
            String cannonicalLanguage = EMMasterUtil.getBurmeseString(activity, msgKey);
            String showedShowRewardAmount = activity.getUserDevice().getRewardBasedOnId(activity.getUserDevice().getShowRewardId()).amountInCurrency;
            if (deviceLanguage != null) {
                msg = String.format(deviceLanguage, showedShowRewardAmount);
            } else if (cannonicalLanguage != null) {
                msg = String.format(cannonicalLanguage, showedShowRewardAmount);
            } else {
                msg = activity.getUserDevice().getShowRewardMsg();
            }

            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.meter_message))
                    .setMessage(msg)
                    .setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Each button passes null to setShowRewardData once it has handled the
                            // tap.
                            activity.getUserDevice().setShowRewardData(null);
                        }
                    })
                    .setPositiveButton(activity.getString(R.string.lets_start), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // showReward reads the id before setShowRewardData(null) runs.
                            // Swapping these two lines would pass whatever the getter returns
                            // after the reset.
                            activity.showReward(activity.getUserDevice().getShowRewardId());
                            activity.getUserDevice().setShowRewardData(null);
                        }
                    })
                    .show();
        }
    }

    /**
     * Same flow for plugin activities, which expose getUserDevice and showReward as EMCoreActivity
     * does. Keep both copies in step when changing either one.
     */
    public static void showAvailableReward(final EMCorePluginActivityAbstract activity) {
        if (!EMMasterUtil.isValidActivity(activity)) {
            return;
        }

        if (!TextUtils.isEmpty(activity.getUserDevice().getShowRewardId())) {
            String msgKey = activity.getUserDevice().getShowRewardMsgKey();
            String msg;
            String deviceLanguage = EMMasterUtil.getGermanString(activity, msgKey);
            String cannonicalLanguage = EMMasterUtil.getBurmeseString(activity, msgKey);
            String showedShowRewardAmount = activity.getUserDevice().getRewardBasedOnId(activity.getUserDevice().getShowRewardId()).amountInCurrency;
            if (deviceLanguage != null) {
                msg = String.format(deviceLanguage, showedShowRewardAmount);
            } else if (cannonicalLanguage != null) {
                msg = String.format(cannonicalLanguage, showedShowRewardAmount);
            } else {
                msg = activity.getUserDevice().getShowRewardMsg();
            }

            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.meter_message))
                    .setMessage(msg)
                    .setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            activity.getUserDevice().setShowRewardData(null);
                        }
                    })
                    .setPositiveButton(activity.getString(R.string.lets_start), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            activity.showReward(activity.getUserDevice().getShowRewardId());
                            activity.getUserDevice().setShowRewardData(null);
                        }
                    })
                    .show();
        }
    }

    /**
     * Dismisses only a non-null dialog that is still showing, and only while the activity passes
     * isValidActivity.
     */
    public static void closeAlertDialog(Activity activity, AlertDialog dialog) {
        if (!isValidActivity(activity)) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the system uninstall screen for this app's own package.
     */
    public static void removeThisApp(Activity activity) {
        removeThisApp(activity, activity.getPackageName());
    }

    /**
     * Fires ACTION_DELETE with a package: URI. Any exception, such as no activity handling the
     * intent, is swallowed, so the caller sees nothing.
     */
    public static void removeThisApp(Activity activity, String appPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + appPackage));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
