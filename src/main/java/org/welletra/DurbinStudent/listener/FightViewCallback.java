package org.welletra.DurbinStudent.listener;

import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.model.Fight;

/**
 * Fight screen hooks, covering the fight stages from processing through download and running to
 * completion.
 */
public interface FightViewCallback {

    /**
     * Sets the correct user answer
     *
     * @param pos position of the problem
     * @param val value of the answer
     */
    void setUserAnswer(int pos, int val);

    /**
     * When everything regarding exam paper downloading
     * is set and the user can start any suitable action
     */
    void onExamPaperReady();

    /**
     * When the Fight items are being created/generated
     *
     * @param fight Fight
     */
    void onFightProcessing(Fight fight);

    /**
     * When the fight contest is downloaded and available to start
     *
     * @param fight Fight
     */
    void onFightDownload(Fight fight);

    /**
     * To show some indication to the user that the contest is now running
     *
     * @param fight Fight
     * @param state Fight state
     */
    void onFightRunning(Fight fight, FightState state);

    /**
     * Reports a coin update as a single int, ucd.
     */
    void onCoinUpdate(int ucd);

    /**
     * To provide the updated Fight result and other info
     *
     * @param fight Fight
     */
    void onFightCompleted(Fight fight);

    /**
     * To show some message to the user
     *
     * @param text Text to show
     * @param style 3 for the error style, anything else for a plain message
     */
    void showSnack(String text, int style);

    /**
     * Returns the Fight the implementer currently holds.
     */
    Fight getFight();

    /**
     * Hands new Fight info to the implementer, apart from the stage callbacks above.
     */
    void setFightInfo(Fight fight);
}
