/*
 * Stand-in for Splunk Mint crash reporting (com.splunk.mint), which no registry here serves.
 * It records nothing: starting a session only writes a log line.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "crash reporting stand-in: session started (nothing is sent)");
    }
}
