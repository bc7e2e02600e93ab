/*
 * Asks for the runtime permissions listed in EMComScoreConstants.mPermission. Once they are all
 * granted, it closes its task and starts the app's launcher activity. Opened without the
 * permissions, it requests them at once. A denied or empty result shows an explanation with a
 * button, which hides itself and asks again. If the permissions are already granted on open, it
 * shows that screen rather than leaving.
 */
package com.miraria.cx.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.globals.EMComScoreConstants;

public class EMPermissionActivity extends Activity {

    final String TAG = "EMPermission";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!EMComScoreMasterUtils.arePermissionsGranted(this)) {
            ActivityCompat.requestPermissions(this, EMComScoreConstants.mPermission, 2);
        }
        else {
            askPermissions();
        }
    }

    public void askPermissions() {
        setContentView(R.layout.enable_permission);

        // The layout must contain permissionText and enablePermission; otherwise the lookups
        // return null and the following lines throw.
        TextView textView = (TextView) findViewById(R.id.permissionText);
        textView.setVisibility(View.VISIBLE);

        Button enablePermissionButton = (Button) findViewById(R.id.enablePermission);
        enablePermissionButton.setVisibility(View.VISIBLE);
        enablePermissionButton.setClickable(true);
        enablePermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = (TextView) findViewById(R.id.permissionText);
                textView.setVisibility(View.GONE);

                Button enablePermissionButton = (Button) findViewById(R.id.enablePermission);
                enablePermissionButton.setVisibility(View.GONE);

                // Hiding both widgets first leaves a blank screen behind the system dialog. A
                // denial calls askPermissions, which shows them again.
                checkPermissionAndPerformAction();
            }
        });
    }

    public void checkPermissionAndPerformAction() {
        if(!EMComScoreMasterUtils.arePermissionsGranted(this)) {
            ActivityCompat.requestPermissions(this, EMComScoreConstants.mPermission, 2);
        }
        else {
            startGarvatecApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            // 2: request code used for the permission request above
            case 2:
                // An empty grantResults, as from an interrupted request, counts as a denial and
                // brings the explanation screen back.
                if (grantResults.length > 0 && permissionsGranted(grantResults)) {
                    startGarvatecApp();
                }
                else {
                    askPermissions();
                }
                break;
        }
    }

    /**
     * Returns true only if every entry equals PERMISSION_GRANTED; for example, {GRANTED, DENIED}
     * gives false. An empty array gives true, so the caller checks the length first.
     */
    public boolean permissionsGranted(int[] grantResults) {
        boolean allPermissionGranted = true;
        for (int perm : grantResults) {
            if (perm != PackageManager.PERMISSION_GRANTED) {
                allPermissionGranted = false;
                break;
            }
        }
        return allPermissionGranted;
    }

    public void startGarvatecApp() {
        // On Lollipop and later the whole task is removed; on older versions only this activity
        // finishes. The launcher intent is started afterwards.
        if (EMMasterUtil.isEqualOrGreaterThanApi(Build.VERSION_CODES.LOLLIPOP)) {
            finishAndRemoveTask();
        }
        else {
            finish();
        }

        Intent i = EMMasterUtil.getLauncherIntent(this);
        startActivity(i);
    }
}
