/*
 * Receives the result of a connectivity check, true when internet is available.
 */
package org.welletra.DurbinStudent.listener;

public interface InternetListener {

    void notifyHasInternet(boolean hasInternet);
}
