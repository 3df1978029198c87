package org.welletra.DurbinStudent.host;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part of Firebase Cloud Messaging: Google's servers that issue a device token can't
 * be reached here, so the host hands the app a fixed token for this device.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    public static final String TOKEN = "host-device-fcm-token";

    @Implementation
    public static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    public String getToken() {
        return TOKEN;
    }
}
