/*
 * Stand-in for Google Analytics' Logger (com.google.android.gms.analytics). It only holds the
 * log level the trackers use for their log lines (0 = verbose ... 3 = error).
 */
package com.google.android.gms.analytics;

public class Logger {

    private volatile int logLevel = 1;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    int getLogLevel() {
        return logLevel;
    }
}
