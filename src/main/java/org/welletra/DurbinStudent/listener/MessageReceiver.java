/*
 * Receives one string; TutTimelistFragment sends the loaded video description through it.
 */
package org.welletra.DurbinStudent.listener;

public interface MessageReceiver {

    void passMessage(String message);
}
