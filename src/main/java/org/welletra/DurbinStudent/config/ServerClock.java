package org.welletra.DurbinStudent.config;

import android.content.Context;

/**
 * A helper class to correct the time on the mobile phone with the stored server time difference.
 */

public class ServerClock {

    public static long getCorrectedTime(Context context, long milli) {
        // A missing or non-numeric "diff" leaves a correction of 0.
        int time_diff = 0;
        try {
            time_diff = Integer.parseInt(UserPrefs.getData(context, "diff"));
        } catch (NumberFormatException e) {
        }

        return milli + time_diff;
    }

    /*
     * get real time from user phone and convert it to server's time
     */
    public static long getCurrentTime(Context context) {
        // Passes seconds, so diff counts as seconds: 1,000,500 ms gives 1000, plus 30 is 1030.
        return getCorrectedTime(context, System.currentTimeMillis() / 1000);
    }
}
