/*
 * Application subclass that installs multidex support before other code runs and hands out Google
 * Analytics trackers on demand. getTracker builds at most one Tracker per TrackerType and caches
 * it in a map. onCreate uses that cache to report an app-launch screen view as soon as the process
 * starts.
 */
package org.welletra.DurbinStudent;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

import org.welletra.DurbinStudent.config.Logger;

public class DurbinApplication extends MultiDexApplication {

    /**
     * Cache of created trackers, keyed by type. It is only read or written inside the synchronized
     * getTracker, so concurrent callers never build two trackers for one type.
     */
    private HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, in attachBaseContext, makes classes from secondary dex files loadable
        // before onCreate or any other component code touches them.
        MultiDex.install(DurbinApplication.this);
    }

    public enum TrackerType {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    public synchronized Tracker getTracker(TrackerType trackerType) {

        if (!trackers.containsKey(trackerType)) {
            GoogleAnalytics googleAnalyticsInstance = GoogleAnalytics.getInstance(this);
            Tracker mTracker;

            // APP_TRACKER is built from a literal property id and GLOBAL_TRACKER from an XML
            // config. Every other type, ECOMMERCE_TRACKER included, is built from the ecommerce
            // XML config.
            if (trackerType == TrackerType.APP_TRACKER) {
                mTracker = googleAnalyticsInstance.newTracker("UA-XXXXXXXX-1");
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                mTracker = googleAnalyticsInstance.newTracker(R.xml.global_tracker_local);
            } else {
                mTracker = googleAnalyticsInstance.newTracker(R.xml.ecommerce_tracker);
            }

            trackers.put(trackerType, mTracker);
        }
        return trackers.get(trackerType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("Brightpath", "Application created");

        // Obtain the shared Tracker instance.
        Tracker tracker = getTracker(TrackerType.APP_TRACKER);
        // Setting the screen name first makes the screen view sent on the next line be recorded
        // under "App-Launch".
        tracker.setScreenName("App-Launch");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);
    }
}
