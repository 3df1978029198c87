/*
 * Single-method generic callback; the fragments here pass booleans and timestamps through it.
 */
package org.welletra.DurbinStudent.listener;

public interface Callback<T> {

    void callback(T object);

}
