/*
 * Receives a request's integer result code together with its message string.
 */
package org.welletra.DurbinStudent.listener;

public interface ResponseListener {

    void onResponse(int resultCode, String message);
}
