package org.welletra.DurbinStudent.listener;

/**
 * Loads the next page of the given paged list (list says which one, e.g. contests or fights).
 */
public interface PageLoader {

    void load(int list);
}
