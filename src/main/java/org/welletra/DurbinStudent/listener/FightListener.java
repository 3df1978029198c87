package org.welletra.DurbinStudent.listener;

import android.view.View;

import org.welletra.DurbinStudent.model.FightItem;

/**
 * Actions raised from a fight list item. Each one passes the FightItem it concerns.
 */
public interface FightListener {

    /**
     * When one user accept/reject the fight
     *
     * @param fight Fight
     * @param join  true when accepted
     */
    void acceptFight(FightItem fight, boolean join);

    /**
     * When the user delete the fight item
     *
     * @param fight Fight item
     * @param del   true when deleted
     */
    void deleteFight(FightItem fight, boolean del);

    /**
     * When the info of the fight state is not available
     *
     * @param fight Fight item
     */
    void onInfoUnavailable(FightItem fight);

    /**
     * To show the history of the fight summary
     *
     * @param fight       Fight item
     * @param clickedView The clicked button
     */
    void showHistory(FightItem fight, View clickedView);

    /**
     * Opens the given fight. Unlike showHistory, no clicked view is passed.
     */
    void goInsideFight(FightItem fight);
}
