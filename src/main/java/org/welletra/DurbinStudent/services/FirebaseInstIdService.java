/*
 * Stores each refreshed Firebase messaging token in UserPrefs under "FCM", replacing the previous
 * value, and logs before and after.
 */
package org.welletra.DurbinStudent.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.welletra.DurbinStudent.config.UserPrefs;

public class FirebaseInstIdService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstIdService";

    @Override
    public void onTokenRefresh() {
        Log.d("palatok", "Refreshing token");
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The application context is used, not the service's own context.
        UserPrefs.setData(getApplicationContext(), "FCM", refreshedToken);
        Log.d("palatok", "Refreshed token");
    }
}
