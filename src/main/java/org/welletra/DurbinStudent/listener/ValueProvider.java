package org.welletra.DurbinStudent.listener;

/**
 * Supplies a value of type T when talkToMe is called.
 */
public interface ValueProvider<T> {

    T talkToMe();
}
