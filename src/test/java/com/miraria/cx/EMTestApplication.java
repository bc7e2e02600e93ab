/*
 * Clears ACRA's static fields and the default uncaught exception handler before the app's own
 * attachBaseContext runs, so each test's application sets up crash reporting afresh in the single
 * shared process.
 */
package com.miraria.cx;

import android.content.Context;

import com.garvatec.core.crash_reports.EMApplication;

import org.acra.ACRA;

import java.lang.reflect.Field;

/**
 * The app's EMApplication with ACRA's process-wide state cleared first: Robolectric keeps one
 * process for every test, where a device starts a new process at each launch.
 */
public class EMTestApplication extends EMApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // The names must match ACRA's private fields; if one is missing, the
            // IllegalStateException stops application startup at once.
            for (String name : new String[]{"mApplication", "configProxy", "errorReporterSingleton"}) {
                Field field = ACRA.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.attachBaseContext(base);
    }
}
