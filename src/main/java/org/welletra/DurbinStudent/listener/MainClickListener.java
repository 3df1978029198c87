/*
 * Adds problem-set, register and rank-list click handlers to ViewClickListener's delete, item and
 * accept handlers.
 */
package org.welletra.DurbinStudent.listener;

import android.view.View;

public interface MainClickListener extends ViewClickListener {

    void onProblemSetClick(View view);

    void onRegisterClick(View view);

    void onRankListClick(View view);
}
