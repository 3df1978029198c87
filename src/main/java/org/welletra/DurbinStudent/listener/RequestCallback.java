/*
 * Lifecycle callbacks for a request: start, finish, a success object, or an error code with a
 * message.
 */
package org.welletra.DurbinStudent.listener;

public interface RequestCallback {

    void onSuccessResponse(Object object);

    void onErrorResponse(int responseCode, String message);

    void onStartRequest();

    void onFinishRequest();
}
