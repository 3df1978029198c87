/*
 * Checked exception type that carries a private message string, initially empty.
 */
package org.welletra.DurbinStudent.exception;

public class AppException extends Exception {

    private String message = "";
}
