/*
 * Runs the app's first start once and records each screen. It launches on a fresh device, builds
 * the permission activity from the intent that launch started, grants the permissions and
 * relaunches to the welcome screen. show prints each screen's texts and draws its window to a PNG
 * under target, so the screens can be looked at after the run. This class builds its own EMHost,
 * so it stops the server itself at the end.
 */
package com.miraria.cx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.activities.EMPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (README: the start command): the stand-in panel server, the launcher
 * intent on a fresh device, the permission screen, the user's grant, and the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EMStart {

    @Test
    public void start() throws Exception {
        EMHost host = new EMHost();
        System.out.println("Panel server: " + host.server.getBaseUrl());
        EMComScoreActivity first = host.launch();
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity permission = Robolectric.buildActivity(EMPermissionActivity.class, next).setup().get();
        show("permission", permission);
        System.out.println("   asks for: " + java.util.Arrays.toString(shadowOf(permission).getLastRequestedPermission().requestedPermissions));
        host.grantPermissions();
        // Answers request code 2 with three granted results and an empty permission-name array.
        permission.onRequestPermissionsResult(2, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        show("welcome", host.launch());
        host.server.stop();
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " screen: " + EMHost.texts(activity));
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at a fixed 480 by 800 so that drawing works without
        // a real window; native graphics mode makes the canvas produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory is created first, because FileOutputStream fails if the directory
        // is missing.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
