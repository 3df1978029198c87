package org.welletra.DurbinStudent.listener;

/**
 * Loads the numbered page of a paged list.
 */
public interface PageLoader {

    void load(int page);
}
