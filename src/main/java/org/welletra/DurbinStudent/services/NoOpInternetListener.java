/*
 * A shared InternetListener that ignores every connectivity callback. It is used where a listener
 * is required but no reaction is wanted.
 */
package org.welletra.DurbinStudent.services;

import org.welletra.DurbinStudent.listener.InternetListener;

final class NoOpInternetListener implements InternetListener {

    public static final NoOpInternetListener INSTANCE;

    @Override
    public void notifyHasInternet(boolean isConnected) {
    }

    static {
        INSTANCE = new NoOpInternetListener();
    }
}
