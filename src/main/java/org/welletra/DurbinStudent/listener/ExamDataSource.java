/*
 * Pairs of getters and update methods for each English exam section: table items, with-clues and
 * without-clues items, multiple-choice questions and true/false items. It also reports whether the
 * exam is running.
 */
package org.welletra.DurbinStudent.listener;

import java.util.ArrayList;

import org.welletra.DurbinStudent.model.EnglishMcq;
import org.welletra.DurbinStudent.model.EnglishTableItem;
import org.welletra.DurbinStudent.model.EnglishTrueFalseItem;
import org.welletra.DurbinStudent.model.EnglishWithCluesItem;
import org.welletra.DurbinStudent.model.EnglishWithoutCluesItem;

public interface ExamDataSource {

    ArrayList<EnglishTableItem> getTableItems();

    void updateTableItems(ArrayList<EnglishTableItem> englishTableItemList);

    EnglishWithCluesItem getWithCluesItem();

    void updateWithCluesItem(EnglishWithCluesItem englishWithCluesItem);

    EnglishWithoutCluesItem getWithoutCluesItem();

    void updateWithoutCluesItem(EnglishWithoutCluesItem englishWithoutCluesItem);

    ArrayList<EnglishMcq> getMcqList();

    void updateMcqList(ArrayList<EnglishMcq> mcqList);

    ArrayList<EnglishTrueFalseItem> getTrueFalseList();

    void updateTrueFalseList(ArrayList<EnglishTrueFalseItem> trueFalseList);

    /**
     * ExamView declares the same isExamRunning signature, so one class can implement both
     * interfaces with a single method.
     */
    boolean isExamRunning();
}
