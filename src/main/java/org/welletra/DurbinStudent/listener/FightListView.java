/*
 * View side of a fight history list: takes its adapter and stops refreshing.
 */
package org.welletra.DurbinStudent.listener;

import org.welletra.DurbinStudent.adapter.FightHistoryAdapter;

public interface FightListView {

    void setFightAdapter(FightHistoryAdapter adapter);

    void hideRefreshBar();
}
