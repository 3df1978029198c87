/*
 * Callbacks for a fight waiting screen: readiness, starting the fight, closing, fight info and
 * countdown seconds.
 */
package org.welletra.DurbinStudent.listener;

import org.welletra.DurbinStudent.model.Fight;

public interface FightWaitView {

    void onFightIsReady();

    void startFightActivity();

    void finishActivity();

    void setFightInfo(Fight fight);

    void setWaitProgress(int sec);

    void changeTimerTo(int sec);
}
