/*
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which no
 * registry here serves in a working form. It hands out trackers that record nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(logger, trackingId);
    }

    /** The tracker's configuration resource is not read; the id only names the tracker. */
    public Tracker newTracker(int configResId) {
        return new Tracker(logger, "config:" + configResId);
    }

    public Logger getLogger() {
        return logger;
    }
}
