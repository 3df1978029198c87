/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics). Hits are not sent
 * anywhere; at verbose log level they are written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final Logger logger;
    private final String trackerName;
    private String screenName;

    Tracker(Logger logger, String trackerName) {
        this.logger = logger;
        this.trackerName = trackerName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (logger.getLogLevel() == 0) {
            Log.v(TAG, "analytics stand-in, not sent: tracker=" + trackerName
                    + " screen=" + screenName + " hit=" + hit);
        }
    }
}
