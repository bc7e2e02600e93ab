/*
 * Runs each queued REST request on the IntentService worker thread, creating a new
 * EMRestController per intent and passing this service as its context.
 */
package com.garvatec.core.rest;

import android.app.IntentService;
import android.content.Intent;

public class EMRestService extends IntentService {

    private static final String TAG = "EMRestService";

    public EMRestService() {
        super("GARVATEC REST SERVICE");
    }

    public EMRestService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        EMRestController emRestController = new EMRestController();
        emRestController.execHttpCall(this, intent);
    }

}
