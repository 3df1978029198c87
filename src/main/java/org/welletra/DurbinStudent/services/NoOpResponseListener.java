/*
 * A shared ResponseListener that discards every response. It is used where a request's result is
 * not needed.
 */
package org.welletra.DurbinStudent.services;

import org.welletra.DurbinStudent.listener.ResponseListener;

final class NoOpResponseListener implements ResponseListener {

    public static final NoOpResponseListener INSTANCE;

    @Override
    public void onResponse(int requestCode, String response) {
    }

    static {
        INSTANCE = new NoOpResponseListener();
    }
}
