/*
 * View side of a subject screen. It receives subject, chapter and fight adapters and controls the
 * progress bar, swipe progress, a no-internet state and the new-fight panel.
 */
package org.welletra.DurbinStudent.listener;

import org.welletra.DurbinStudent.adapter.ChapterAdapter;
import org.welletra.DurbinStudent.adapter.FightAdapter;
import org.welletra.DurbinStudent.adapter.SubjectAdapter;

public interface SubjectListView {

    void setSubjectAdapter(SubjectAdapter adapter);

    void setFightAdapter(FightAdapter adapter);

    void hideProgressBar();

    void setChapterAdapter(ChapterAdapter adapter);

    void showNoInternet();

    void hideNewFightPanel();

    void showProgressBar(boolean visible);

    void showNewFightPanel();

    void stopSwipyProgress();
}
