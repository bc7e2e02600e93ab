/*
 * Builds the app's surroundings for one test and drives it as a user and the platform would. The
 * constructor clears the shared job list and writes the server's base URL into the APP_DATA
 * preferences before any activity starts, so every request the app makes reaches that server.
 * launch, preRegister, register and registered each build on the step before, and launch, register
 * and registered end in settle, which alternates idling the main looper with running started
 * services and enqueued job work until nothing is left. The static helpers act on an activity and
 * idle the looper so posted UI work has finished before a test asserts.
 */
package com.miraria.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.server.EMPanelServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host around the app for the tests and the start: the stand-in panel server, the app's own
 * settings pointing at it, and the platform work Robolectric leaves to its caller (running the
 * services the app starts).
 */
public class EMHost {

    /**
     * A new server per host, so calls recorded in one test never show up in the next.
     */
    public final EMPanelServer server;
    public final Application app;
    /** The last launched activity's lifecycle. */
    public ActivityController<EMComScoreActivity> controller;

    public EMHost() throws Exception {
        // WORK is static and outlives a test, so it is emptied here or a job enqueued during an
        // earlier test would run in this one.
        EMJobWorkShadow.WORK.clear();
        server = new EMPanelServer();
        app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("APP_DATA", 0);
        // commit writes synchronously, so the URL is stored before launch lets the app read it.
        prefs.edit().putString("CONFIG_BASE_URL", server.getBaseUrl()).commit();
    }

    public void grantPermissions() {
        // Only these three permissions are granted; a test that never calls this runs the app
        // without them.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Launches the app from its launcher intent, as the home screen does. */
    public EMComScoreActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, resume and making it visible before
        // settle runs the work it started.
        controller = Robolectric.buildActivity(EMComScoreActivity.class, launcher).setup();
        settle();
        return controller.get();
    }

    /** A new user through the welcome screen and the disclosures: the pre-registration form. */
    public EMComScoreActivity preRegister() {
        EMComScoreActivity act = launch();
        ((CheckBox) act.findViewById(com.miraria.cx.R.id.tos)).setChecked(true);
        EMHost.click(act, com.miraria.cx.R.id.buttonRegister);
        // The newest dialog after Register is the disclosures dialog; its positive button is a
        // view found by id from the core library, clicked directly.
        AlertDialog disclosures = (AlertDialog) ShadowDialog.getLatestDialog();
        disclosures.findViewById(com.garvatec.core.R.id.buttonPos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** preRegister(), then the form's answers and Register. */
    public EMComScoreActivity register() {
        EMComScoreActivity act = preRegister();
        ((EditText) act.findViewById(com.miraria.cx.R.id.etBirthYear)).setText("1990");
        select(act, com.miraria.cx.R.id.spinner_gender, 1);
        EMHost.click(act, com.miraria.cx.R.id.button_register);
        settle();
        return act;
    }

    /** register(), then the user accepts the panel dialog and leaves the meter steps for later. */
    public EMComScoreActivity registered() {
        EMComScoreActivity act = register();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog overview = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog still returns the last dialog even after it was dismissed, so the meter
        // overview is only answered if it is still on screen.
        if (overview.isShowing()) {
            overview.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        settle();
        return act;
    }

    /** Runs every service the app has started, and what they start in turn, then the main looper. */
    public void settle() {
        // At most 20 rounds, each idling first and then running one started service, else one
        // queued job, else returning; a service that enqueues one job takes two rounds and the
        // third returns, while work left after round 20 stays unrun.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                runService(intent);
            } else if (!EMJobWorkShadow.WORK.isEmpty()) {
                // Jobs run oldest first; each entry is the JobInfo and JobWorkItem pair that
                // EMJobWorkShadow kept.
                Object[] job = EMJobWorkShadow.WORK.remove(0);
                runJob(((JobInfo) job[0]).getService().getClassName(), ((JobWorkItem) job[1]).getIntent());
            } else {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void runService(Intent intent) {
        try {
            // The class comes from the intent's explicit component; an intent without one throws,
            // and that is rethrown below as a RuntimeException.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            // An IntentService normally handles intents on a worker thread; calling its protected
            // onHandleIntent by reflection runs the work on the test thread, so its effects are
            // visible when this returns.
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Any other service gets onStartCommand with flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            }
        } catch (Exception e) {
            // Failures inside the service's own work arrive wrapped in InvocationTargetException
            // and fail the test through this RuntimeException.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one enqueued JobIntentService work item. */
    @SuppressWarnings("unchecked")
    public void runJob(String className, Intent work) {
        try {
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(className), work).create().get();
            // The method is looked up on JobIntentService, but invoke dispatches to the subclass's
            // override, which runs synchronously on the test thread.
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, work);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Depth first from the decor view, so the list follows the view tree's order.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, and empty texts
        // are left out, so buttons and fields count too but only readable text is listed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public static void tab(EMComScoreActivity act, int position) {
        // Selects the action bar tab at that position; openReward uses position 1 for the Rewards
        // tab.
        act.getActionBar().selectTab(act.getActionBar().getTabAt(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rewards tab, the reward in that row, then its Next: the answer to get_form is shown. */
    public void openReward(EMComScoreActivity act, int row) {
        tab(act, 1);
        shadowOf((ListView) act.findViewById(com.miraria.cx.R.id.reward_items)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        click(act, com.garvatec.core.R.id.form_button);
        settle();
    }

    /** The message of the newest alert, as EMMasterUtil.showMessage shows it. */
    public static String lastMessage() {
        // String.valueOf turns a missing message into the text null instead of throwing.
        return String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Whether the web view's page shares the location with a page of that origin. */
    public static boolean locationGranted(android.webkit.WebView web, String origin) {
        boolean[] allowed = new boolean[1];
        // The callback stores the web client's answer in a one-element array, since a lambda
        // cannot assign a local; if the client never calls back, the answer stays false.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> allowed[0] = allow);
        return allowed[0];
    }

    public static void click(Activity activity, int id) {
        // performClick runs the listener at once, and the idle then runs anything it posted.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
