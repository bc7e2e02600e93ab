/*
 * Sends debug actions to the backend's "debug_app" method and handles the JSON reply, which can
 * end in wiping stored preferences and relaunching the app. Each public send method builds its own
 * parameter list. sendDebugAction then appends the device identity and the action name, and
 * sendRequest adds the method name and dispatches the request through EMRestMethods with a lazily
 * created result receiver. Replies arrive in onReceiveResult, which passes JSON containing
 * "result" to processJsonString. A non-zero result leads to restartApp, whose OK button keeps a
 * few settings across a full preference clear and restarts the launch activity. isTestApp
 * suppresses user-facing messages and the restart.
 */
package com.garvatec.core.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.garvatec.config.EMConfigSettings;
import com.garvatec.core.R;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTCallback;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.util.EMPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EMCoreController implements EMResultReceiver.Receiver, EMRestResultHandler {

    /**
     * Created once by getResultReceiver and then reused for every request this controller sends.
     */
    public EMResultReceiver mReceiver = null;
    /**
     * Supplies the user device (id, imei, token, context) and the activity used for messages,
     * preferences and restarting.
     */
    EMCoreControllerInterface mCoreController;

    /**
     * Set only by sendDebugGetAutomationTest and never cleared, so any later reply that carries
     * params is also forwarded to it.
     */
    EMTCallback mCallback = null;

    public EMCoreController(EMCoreControllerInterface coreController )
    {
        mCoreController = coreController;
    }

    public void sendDebugDeactivate()
    {
        List<Pair<String,String>> params = new LinkedList<Pair<String,String>>();
        sendDebugAction("deactivate", params);
    }

    /**
     * The callback is stored before the request goes out, so the params in the reply can be handed
     * to it in processJsonString.
     */
    public void sendDebugGetAutomationTest(String automated_test_name, EMTCallback callback)
    {
        List<Pair<String,String>> params = new LinkedList<Pair<String,String>>();
        params.add(new Pair<String,String>("automated_test_name",automated_test_name));
        mCallback = callback;
        sendDebugAction("get_automated_test", params);
    }

    public void sendDebugApproveStudy(String studyName)
    {
        List<Pair<String,String>> params = new LinkedList<Pair<String,String>>();
        params.add(new Pair<String,String>("automated_study_name",studyName));
        sendDebugAction("approve_study", params);
    }

    public void sendDebugAddPoints(String points)
    {
        List<Pair<String,String>> params = new LinkedList<Pair<String,String>>();
        params.add(new Pair<String,String>("num_points_to_add",points));
        sendDebugAction("add_points", params);
    }


    public void sendMediaCapture(String enableMeter)
    {
        List<Pair<String,String>> params = new LinkedList<Pair<String,String>>();
        params.add(new Pair<String,String>("enable_meter",enableMeter));
        sendDebugAction("enable_media_capture", params);
    }

    public void sendDebugEnableReward(String rewardId)
    {
        List<Pair<String,String>> params = new LinkedList<Pair<String,String>>();
        params.add(new Pair<String,String>("reward_id",rewardId));
        sendDebugAction("enable_reward", params);
    }




    /**
     * The caller's own params come first, then the identity fields and the action, and sendRequest
     * appends the method name last. For example, sendDebugAddPoints("5") sends
     * num_points_to_add=5, user_device_id, imei, token, action_to_perform=add_points and
     * method=debug_app.
     */
    private void sendDebugAction(String action, List<Pair<String,String>> params)
    {
        params.add(new Pair<String,String>("user_device_id",mCoreController.getUserDevice().getUserDeviceId()));
        params.add(new Pair<String,String>("imei",mCoreController.getUserDevice().getImei()));
        params.add(new Pair<String,String>("token",mCoreController.getUserDevice().getToken()));
        params.add(new Pair<String,String>("action_to_perform",action));

        sendRequest( "debug_app", params);
    }

    /**
     * An exception thrown while dispatching is only logged, so the caller gets no failure signal
     * and no reply will arrive.
     */
    private void sendRequest( String method,List<Pair<String,String>> params)
    {
        Pair<String,String> pairMethod = new Pair<String,String>("method",method);
        params.add(pairMethod);
        try {
            EMRestMethods.sendRequestBackgroundApiStandard(mCoreController, getResultReceiver(), method, params);
        } catch (Exception e) {
            EMLog.e(e);
        }
    }

    /**
     * A no-argument Handler binds to the calling thread's Looper, so replies are delivered on the
     * thread that first asked for the receiver.
     */
    @Override
    public EMResultReceiver getResultReceiver()
    {
        if( mReceiver == null )
        {
            mReceiver = new EMResultReceiver(new Handler(),this);
        }
        return mReceiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        String methodStr = resultData.getString("METHOD");
        String resultDataJson = resultData.getString("RESULT");
        // A bundle without a RESULT string is ignored, with no message shown.
        if( resultDataJson == null )
        {
            return ;
        }
        EMLog.d( "DEBUG_EMConfig", "resultDataJson: " + resultDataJson.toString() );
        // Any reply text that lacks the substring "result" is treated as an error: the root view
        // is shown again and, outside test builds, a generic error message appears.
        if( !resultDataJson.toString().contains("result") )
        {
            String errorMessage = mCoreController.getUserDevice().getContext().getResources().getString(R.string.we_have_encountered_an_error);
            mCoreController.getActivity().showRootView();
            if( !isTestApp() )
                EMMasterUtil.showMessage(mCoreController.getUserDevice().getContext(), errorMessage);
        }
        else {
            processJsonString(methodStr, resultDataJson.toString());
        }
    }

    public void processJsonString( final String method, String jsonStr)
    {
        // The TypeToken keeps the generic type so that Gson can build an EMResultData whose
        // untyped fields hold generic Gson structures.
        Type t = new TypeToken<EMResultData<Object>>(){}.getType();

        String errorMessage = mCoreController.getUserDevice().getContext().getResources().getString(R.string.we_have_encountered_an_error);

        EMResultData<Object> resultData = null;

        try {
            resultData = new Gson().fromJson(jsonStr, t);
        } catch (JsonSyntaxException gse) {
            if ( ! EMCoreController.this.isTestApp() )
                EMRestResultHelper.handleGsonError( mCoreController.getActivity(),
                        gse.getMessage() + "processJsonString " );
            return;
        }

        // A result of 0 shows the generic error only when the message is empty. A non-empty
        // message is left alone here.
        if( resultData.result == 0 )
        {
            EMLog.d(EMCoreController.this.getClass().getSimpleName(), "method: " + method);
            if( resultData.message == null || TextUtils.isEmpty(resultData.message) )
            {
                mCoreController.getActivity().showRootView();
                if( !isTestApp()  )
                    EMMasterUtil.showMessage(mCoreController.getActivity(), errorMessage);
            }
        }
        else // Print and restart
        {
            // Any non-zero result leads to the restart dialog. For example, data {"a":1} makes the
            // dialog text " Deactivate " followed by that map's toString.
            String deactivateStr = " Deactivate ";
            if( resultData.data != null )
            {
                deactivateStr = deactivateStr + resultData.data.toString();
            }
            if( resultData.params != null )
            {
                if( mCallback != null )
                    mCallback.setupParams(resultData.params);
            }

            restartApp(deactivateStr);
        }
    }


    /**
     * Returns without a dialog in test builds or when the activity is not valid. The restart
     * happens only when OK is pressed; the back button dismisses the dialog and leaves everything
     * untouched.
     */
    public void restartApp(String printStr)
    {
        if( isTestApp() )
        {
            return;
        }
        if( !EMMasterUtil.isValidActivity(mCoreController.getActivity()) )
            return;

        // The stored lists and config values are read before both preference stores are cleared,
        // and written back after the clear; otherwise the clear would erase them.
        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Save lists
                ArrayList<String> urlList = getListValues("KEY_LIST_URLS");
                ArrayList<String> usernameList = getListValues("KEY_LIST_USERNAMES");
                ArrayList<String> profileList = getListValues("KEY_LIST_PROFILES");


                // Save base url
                String base_url = EMMasterUtil.getKeyValue(mCoreController.getActivity(), "CONFIG_USERNAME");
                base_url = EMMasterUtil.getKeyValue(mCoreController.getActivity(),"CONFIG_BASE_URL");
                String hardcodedProfile = EMMasterUtil.getKeyValue(mCoreController.getActivity(), "KEY_CONFIG_CURRENT_PROFILE");
                boolean skipPreregister = EMMasterUtil.getBoolValue(mCoreController.getActivity(), "KEY_CONFIG_SKIP_PREREGISTER", false);
                // When no period is stored, the default of 21600000 ms equals 6 hours.
                long timedPeriod = EMMasterUtil.getLongValue(mCoreController.getActivity(), "KEY_CONFIG_SYNC_TIME_PERIOD", 21600000L);

                // Clear preferences
                EMConfigSettings configSettings = new EMConfigSettings(  mCoreController.getActivity() );

                // configSettings was constructed before this clear and is saved back only after
                // the other values are restored.
                SharedPreferences masterSP = EMMasterUtil.getSharedPrefs(mCoreController.getActivity());
                SharedPreferences.Editor masterEditor = masterSP.edit();
                masterEditor.clear();
                masterEditor.apply();

                SharedPreferences sp = EMPrefsUtil.getSharedPrefsByAppId(mCoreController.getActivity());
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.apply();

                dialog.cancel();

                storeListValues(urlList, "KEY_LIST_URLS");
                storeListValues(usernameList, "KEY_LIST_USERNAMES");
                storeListValues(profileList, "KEY_LIST_PROFILES");

                EMMasterUtil.setStringValueApply(mCoreController.getActivity(), "CONFIG_BASE_URL", base_url);

                // Save hardcoded profile
                EMMasterUtil.setKeyValue(mCoreController.getActivity(), "KEY_CONFIG_CURRENT_PROFILE", hardcodedProfile);
                EMMasterUtil.setBoolValue(mCoreController.getActivity(), "KEY_CONFIG_SKIP_PREREGISTER", skipPreregister);
                EMMasterUtil.setLongValue(mCoreController.getActivity(), "KEY_CONFIG_SYNC_TIME_PERIOD", timedPeriod);
                // Some preferences are saved by using object values
                configSettings.saveConfig(mCoreController.getActivity(), configSettings);

                // stop agent service before restart-ing.
                mCoreController.getActivity().showProcessingView( mCoreController.getActivity().getResources().getString(R.string.stopping_meter));
                mCoreController.getActivity().stopAgent();
                mCoreController.getActivity().resetUserDevice();
                // Builds the package's own launch intent. The flags start it in a fresh task with
                // the old activities cleared, and finish() closes the current one.
                Intent mStartActivity = mCoreController.getActivity().getBaseContext()
                        .getPackageManager().getLaunchIntentForPackage(mCoreController.getActivity().getBaseContext().getPackageName());
                // start in a new, cleared task
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mCoreController.getActivity().startActivity(mStartActivity);
                mCoreController.getActivity().finish();
            }
        };

        final AlertDialog.Builder alert = new AlertDialog.Builder(mCoreController.getActivity());
        alert.setTitle(mCoreController.getActivity().getResources().getString(R.string.meter_message));
        alert.setMessage("App will restart now!\n\n" + printStr + "\n\n" + "(Press back button to not restart)");
        alert.setPositiveButton(android.R.string.ok, yesListener);
        alert.show();
    }

    /**
     * Joins the non-empty entries, each prefixed with a comma, so ["a","","b"] is stored as
     * ",a,b". An empty list writes nothing, so after a clear the key stays absent.
     */
    public void storeListValues(List<String> list, String KEY_LIST)
    {
        if( list.size() == 0 )
            return;

        String tut = "";
        for( String str : list )
        {
            if( TextUtils.isEmpty(str) )
                continue;

            tut = tut + "," + str;
        }
        EMMasterUtil.setKeyValue(mCoreController.getActivity(), KEY_LIST, tut);
    }

    /**
     * Reverses storeListValues: splitting ",a,b" on commas gives "", "a", "b", and dropping empty
     * pieces yields [a, b]. An entry that itself contained a comma comes back as separate items.
     */
    public ArrayList<String> getListValues(String KEY_LIST)
    {
        String tut = EMMasterUtil.getKeyValue(mCoreController.getActivity(), KEY_LIST);

        ArrayList<String> list = new ArrayList<String>();
        if( TextUtils.isEmpty(tut) )
            return list;

        for( String str : tut.split(",") )
        {
            if( TextUtils.isEmpty(str) )
                continue;
            list.add(str);
        }
        return list;
    }

    /**
     * Treats the app as a test build when a marker class can be loaded. The package name with
     * ".qa" removed gets ".utils.EMTestBase" appended, so com.x.app.qa looks for
     * com.x.app.utils.EMTestBase. Only ClassNotFoundException is caught.
     */
    public boolean isTestApp()
    {
        String pkg = "";
        try
        {
            pkg = mCoreController.getActivity().getApplicationContext().getPackageName();
            pkg = pkg.replace(".qa","");

            pkg += ".utils.EMTestBase";
            Class.forName( pkg );
            EMLog.d( "Test unit class found! " + pkg );
        }
        catch (ClassNotFoundException e)
        {
            EMLog.d( "Test unit NOT found! " + pkg );
            return false;
        }

        return true;
    }

}
