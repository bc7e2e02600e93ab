package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

/** Stand-in (stubs/) for Facebook app events: the service is not here, so events go nowhere. */
public class AppEventsLogger {

    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
