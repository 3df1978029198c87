/*
 * Named states of an exam, covering loading, failures, running and ending.
 */
package org.welletra.DurbinStudent.model;

public enum ExamStatus {
    EXAM_NEUTRAL, EXAM_LOADING, EXAM_NO_QUESTION, EXAM_BAD_API_RESPONSE,
    EXAM_RUNNING, EXAM_FORCE_FINISHED, EXAM_FINISHED, EXAM_RESULTED,
    EXAM_ENDED
}
