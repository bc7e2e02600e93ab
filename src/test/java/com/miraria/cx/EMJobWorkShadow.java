/*
 * Records each job and work item passed to enqueue in the static WORK list and then lets
 * Robolectric's scheduler shadow handle it as before; EMHost empties the list for each host and
 * runs items from its front.
 */
package com.miraria.cx;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the work that JobIntentService.enqueueWork hands to the job scheduler, which Robolectric
 * drops, so that EMHost can run it as the platform would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EMJobWorkShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final List<Object[]> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(new Object[]{job, work});
        return super.enqueue(job, work);
    }
}
