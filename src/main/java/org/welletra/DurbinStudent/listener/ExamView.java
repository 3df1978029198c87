/*
 * Contract between exam screens and the class that holds exam state. It covers starting the exam,
 * recording answers and problem reports, and serving each problem's body, images, options,
 * solution, answer labels and verdict by position, plus marks, grade, graph data and status flags.
 */
package org.welletra.DurbinStudent.listener;

public interface ExamView {

    void startExam();

    boolean isDownloadComplete();

    /**
     * Answers are integer values stored per problem position, the same shape ContestCallback and
     * FightViewCallback use.
     */
    void setUserAnswer(int pos, int val);

    void submitReport(int position, String text);

    boolean isProblemReported(int pos);

    String getOptionImage(int problemPos, int optionIdx);

    String getProblemImage(int pos);

    String getProblemSolution(int pos);

    String getSolutionImage(int pos);

    String getProblemBody(int pos);

    String getOptionBody(int problemPos, int ansIdx);

    boolean isExamRunning();

    void setProblemLoaded(boolean val);

    String getProblemJsonStr(int pos);

    int getX(int mark);

    double getY(int mark);

    boolean isGraphAvailable();

    boolean hasSolution(int problemPos);

    int getProblemSetSize();

    String getCorrectAnsLabel(int problemPos);

    String getUserAnsLabel(int problemPos);

    boolean isExamFinished();

    double getObtainedMarks();

    int getTotalMarks();

    double getGrade();

    int getProblemVerdict(int pos);

    int getCorrectAnswer(int problemPos);

    int getUserAnswer(int problemPos);

    int getMathFlag();

    String getAnsHtml(int problemPos);

    String getAnsImage(int problemPos);
}
