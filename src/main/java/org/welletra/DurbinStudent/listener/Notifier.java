package org.welletra.DurbinStudent.listener;

/**
 * Signals an event with no data, through onNotify.
 */
public interface Notifier {

    void onNotify();
}
