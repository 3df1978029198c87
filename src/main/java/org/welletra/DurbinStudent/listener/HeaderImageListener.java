/*
 * Changes a header image to the given path; the boolean reports the result.
 */
package org.welletra.DurbinStudent.listener;

public interface HeaderImageListener {

    boolean changeHeaderImage(String imagePath);
}
