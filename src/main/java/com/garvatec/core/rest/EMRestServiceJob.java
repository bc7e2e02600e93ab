/*
 * Runs REST requests as a JobIntentService, giving each intent a new EMRestController with this
 * service as context, just as EMRestService does.
 */
package com.garvatec.core.rest;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class EMRestServiceJob extends JobIntentService {

    /**
     * enqueueWork below always uses this id, keeping it fixed as JobIntentService requires for
     * work queued to one class.
     */
    static final int JOB_ID = 4271;
    private static final String TAG = "EMRestServiceJOB";

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, EMRestServiceJob.class, JOB_ID, work);
    }
    public EMRestServiceJob() {
    }

    public EMRestServiceJob(String name) {
    }


    @Override
    protected void onHandleWork(Intent intent) {
        EMRestController emRestController = new EMRestController();
        emRestController.execHttpCall(this, intent);
    }

}
