/*
 * Measures the wall-clock time between successive progress() calls, starting from construction,
 * and logs the mean interval when done() is called.
 */
package com.miraria.cx.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EMAverageTimer {

    private static final boolean PRINT = true;

    private static final String TAG = "EMAverageTimer";

    private List<Long> times = new ArrayList<Long>();

    private long lastTime;

    public EMAverageTimer() {
        lastTime = System.currentTimeMillis();
    }

    public void progress() {
        long now = System.currentTimeMillis();
        long diff = now - lastTime;
        times.add(diff);
        lastTime = now;
    }

    public void done() {
        int cnt = times.size();
        long sum = getSum(times);

        // Example: intervals of 100 and 300 ms average to 200.0; with no progress() calls, cnt is
        // 0 and the division gives NaN.
        double avg = (double) sum / cnt;
        if (PRINT) {
            Log.i(TAG, "average time: " + avg);
        }
    }

    private long getSum(List<Long> times) {
        long res = 0;

        for (long l : times) {
            res += l;
        }

        return res;
    }
}
