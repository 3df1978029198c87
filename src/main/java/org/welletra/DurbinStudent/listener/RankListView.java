/*
 * View side of a rank list, generic over the adapter type it receives, with request-start, message
 * and congratulation hooks.
 */
package org.welletra.DurbinStudent.listener;

public interface RankListView<X> {

    void setRankListAdapter(X adapter);

    void onRequestStart();

    void showMessage(String text);

    void hideRefreshBar();

    void showCongratsDialog(int rank, int totalPoints);
}
