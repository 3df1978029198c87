/*
 * Host contract for a contest screen: gives the current contest, records answers, and receives
 * download, running and completion events, snackbars and rank-list prompts.
 */
package org.welletra.DurbinStudent.listener;

import org.welletra.DurbinStudent.model.Contest;

public interface ContestCallback {

    Contest getContest();

    void setUserAnswer(int pos, int val);

    void onExamPaperReady();

    void onContestDownload();

    void onContestRunning(Contest contest);

    void onContestCompleted();

    void showSnack(String text, int style);

    void showRankListPrompt();
}
