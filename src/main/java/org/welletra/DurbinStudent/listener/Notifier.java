package org.welletra.DurbinStudent.listener;

/**
 * Signals an event with no data, through justSayMe.
 */
public interface Notifier {

    void justSayMe();
}
