package org.welletra.DurbinStudent.listener;

/**
 * Supplies a value of type T when get is called.
 */
public interface ValueProvider<T> {

    T get();
}
