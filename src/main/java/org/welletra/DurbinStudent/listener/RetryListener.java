/*
 * Single no-argument hook that asks the implementer to retry.
 */
package org.welletra.DurbinStudent.listener;

public interface RetryListener {
    void retry();
}
