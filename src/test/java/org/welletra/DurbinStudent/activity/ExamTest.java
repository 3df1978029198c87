/*
 * Drives the Exam tile end to end against the test server. A user made with newUser logs in, picks
 * a class, subject and chapter, starts an exam, answers through the page bridge or the native
 * views, and submits. Each test then checks the marks, points or reports the server holds and what
 * the result screens show. The app's clock moves only when the test idles the main looper through
 * idle and waitFor, so timers, polls and animations run only during those calls. Helpers at the
 * end find rows and views by their shown text, fetch a WebView's bridge, and build touch drags by
 * hand.
 */
package org.welletra.DurbinStudent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ExamApi;
import apiserver.Store;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.welletra.DurbinStudent.AppTest;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.bridge.ExamBridge;
import org.welletra.DurbinStudent.bridge.ReviewBridge;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.ChapterDao;
import org.welletra.DurbinStudent.database.SubjectDao;
import org.welletra.DurbinStudent.fragments.FillBlanksWithCluesFragment;
import org.welletra.DurbinStudent.fragments.FillBlanksWithoutCluesFragment;
import org.welletra.DurbinStudent.fragments.McqFragment;
import org.welletra.DurbinStudent.fragments.TableMatchingFragment;
import org.welletra.DurbinStudent.fragments.TrueFalseFragment;

/**
 * Exams from the Exam tile. Subjects are listed by their Bangla names and chapters by
 * their English names, as the app does with no language setting. Robolectric's WebView runs no
 * script, so the test plays the exam pages' part through the bridge they are given.
 */
public class ExamTest extends AppTest {

    /**
     * Subject rows are matched by their exact Bangla text; tapping MODEL_TEST opens
     * SSEnglishModelTest straight from the subject list, with no chapter step.
     */
    private static final String MATHS = "গণিত", MODEL_TEST = "ইংরেজি";

    /**
     * Answers three of four problems, reports one, submits, then checks the marks, points and
     * review page.
     */
    @Test
    public void mcqExam() throws Exception {
        // The server-side user is changed before logIn, so the app reads these values on its first
        // sync.
        Store.User user = newUser("mita", "secret1");
        user.cls = 0;
        // Opening the tile shows a class picker dialog, which the next line answers.
        SSSubjectListSliding subjects = openExamTile(logIn("mita", "secret1"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // "Class 8", which has no groups
        clickRow(subjects, R.id.rvSubjectList, MATHS);
        clickRow(subjects, R.id.rvChapterList, "Fractions");
        // The subjects and chapters just shown are also kept in the local database, as the two
        // DAOs read back.
        assertEquals(3, new SubjectDao(subjects).getSubjectList(8, 0).size());
        assertEquals(2, new ChapterDao(subjects).getChapterList(1).size());
        ((ViewGroup) subjects.findViewById(R.id.mstbDifficultiesMcq)).getChildAt(1).performClick();
        click(subjects, R.id.btnStartExam);
        // The difficulty tap and Start lead to the exam activity, which loads the problem page
        // into a WebView.
        SSMcqExam exam = next(subjects, SSMcqExam.class);

        // Robolectric's WebView runs no script, so the test calls the bridge's methods in place of
        // the page.
        ExamBridge page = (ExamBridge) bridge(exam, R.id.wvProblemSet, "problem_page/index.php");
        waitFor("the problems", page::isDownloadComplete);
        assertEquals(4, page.getProblemSetSize());
        assertEquals("Simplify 18/24.", page.getProblemBody(0));   // the chosen difficulty comes first
        assertEquals("3/4", page.getOptionBody(0, 4));
        // Marking the problem loaded is what sets the exam running, as the next assertion checks.
        page.setProblemLoaded(true);
        assertTrue(page.isExamRunning());
        // Ten idle seconds must move the toolbar timer down to 230 seconds left.
        idle(Duration.ofSeconds(10));
        assertEquals(AppUtils.getSmallFormattedTime(230), text(exam, R.id.tvTimerSSExamToolbar));
        // Answers go in by problem index and option; problem 3 is left unanswered.
        page.setUserAnswer(0, 4);
        page.setUserAnswer(1, 3);
        page.setUserAnswer(2, 2);

        // submitReport opens the report dialog for problem 1; the typed text is what reaches the
        // server.
        page.submitReport(1);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etReportDialog)).setText("Option C is the answer");
        report.findViewById(R.id.btnReportDialog).performClick();
        waitFor("the report", () -> page.isProblemReported(1));
        // The server records the report as "problem: text".
        assertEquals(Collections.singletonList("1: Option C is the answer"), ExamApi.reports(server));

        // Submitting needs the confirm dialog's OK as well; the points then land both in the app's
        // prefs and on the server's user.
        click(exam, R.id.ivSubmitSSExamToolbar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        waitFor("the points", () -> UserPrefs.getUserPoints(exam) == 104);
        assertEquals(104, user.points);
        assertEquals(Collections.singletonList("1.75"), ExamApi.marks(server, user.id, "exam"));
        waitFor("the result", () -> exam.findViewById(R.id.flResultView).getVisibility() == View.VISIBLE);
        assertEquals("1.75", text(exam, R.id.tvMarks));
        assertEquals("44.0%", text(exam, R.id.tvPerformance));
        assertEquals("2", text(exam, R.id.tvCorrectAns));
        assertFalse(page.isExamRunning());

        // The review page has its own bridge, fed with the user's answers and the right ones.
        ReviewBridge review = (ReviewBridge) bridge(exam, R.id.wvMcqResultFrag, "exam_result/index.php");
        assertTrue(review.isExamFinished());
        assertEquals("B", review.getUserAns(2));
        assertEquals("A", review.getCorrectAns(2));
        // Problem 3 got no answer, and its verdict reads -1.
        assertEquals(-1, review.getProblemVerdict(3));
        // The not-submitted notice must go once the submission is through.
        waitFor("the notice to go", () -> exam.findViewById(R.id.tvExamNotSubmittedMcqResultFrag).getVisibility() == View.GONE);
    }

    /** The group picker and filter, a chapter without problems, and a deadline passed while away. */
    @Test
    public void mcqExamGroupsEmptyChapterAndDeadline() throws Exception {
        // Class and group are picked through two dialogs in turn, the second only for a class with
        // groups.
        Store.User user = newUser("rafi", "secret1");
        user.cls = 0;
        SSSubjectListSliding subjects = openExamTile(logIn("rafi", "secret1"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);   // SSC
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // Science
        clickRow(subjects, R.id.rvSubjectList, "পদার্থবিজ্ঞান");
        // find returns null here because the Science filter leaves out that subject.
        assertNull(find(subjects.findViewById(R.id.rvSubjectList), "হিসাববিজ্ঞান"));   // Commerce only

        // This chapter has no problems on the server, so the exam ends with a message instead of a
        // page.
        clickRow(subjects, R.id.rvChapterList, "Force");
        click(subjects, R.id.btnStartExam);
        SSMcqExam empty = next(subjects, SSMcqExam.class);
        waitFor("the empty exam", empty::isDownloadComplete);
        assertEquals("We don't have any question in this chapter.\nPlease check some days later.",
                text(ShadowDialog.getLatestDialog(), R.id.tvMsgDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        // OK on the message closes the empty exam.
        assertTrue(empty.isFinishing());

        clickRow(subjects, R.id.rvChapterList, "Motion");
        click(subjects, R.id.btnStartExam);
        // The activity is built from its intent rather than taken with next, so the test holds the
        // controller and can drive pause, stop and resume.
        ActivityController<SSMcqExam> away = Robolectric.buildActivity(SSMcqExam.class, started(subjects)).setup();
        ExamBridge page = (ExamBridge) bridge(away.get(), R.id.wvProblemSet, "problem_page/index.php");
        waitFor("the problem", page::isDownloadComplete);
        page.setProblemLoaded(true);
        page.setUserAnswer(0, 1);
        // Stopping first and then moving the clock puts the deadline behind the app while it is
        // not in front.
        away.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));   // the phone asleep past the deadline
        away.restart().start().resume();
        // On resume the app must submit by itself, with no tap on the submit icon.
        waitFor("the result", () -> ExamApi.marks(server, user.id, "exam").size() == 1);
        waitFor("the points", () -> dialogView(R.id.flPointIncHolder) != null);
        dialogView(R.id.flPointIncHolder).performClick();   // closed before its coin starts turning
        for (int i = 0; i < 20; i++) {   // time for a second submission to reach the server
            idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // One submission only: the late submit on resume and the closed points dialog must not
        // send a second.
        assertEquals(1, ExamApi.submitCount(server, "exam"));
        // The points on the server user must match what the single submission gave.
        assertEquals(102, user.points);
    }

    /** The time runs out while the submit dialog is open; a middling grade offers nothing, so back leaves. */
    @Test
    public void mcqExamEndsWhileConfirming() throws Exception {
        // The user is made, then its class set, all in one line.
        newUser("joya", "secret1").cls = 0;
        SSSubjectListSliding subjects = openExamTile(logIn("joya", "secret1"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        clickRow(subjects, R.id.rvSubjectList, MATHS);
        clickRow(subjects, R.id.rvChapterList, "Fractions");
        ((ViewGroup) subjects.findViewById(R.id.mstbDifficultiesMcq)).getChildAt(1).performClick();
        click(subjects, R.id.btnStartExam);
        SSMcqExam exam = next(subjects, SSMcqExam.class);
        ExamBridge page = (ExamBridge) bridge(exam, R.id.wvProblemSet, "problem_page/index.php");
        waitFor("the problems", page::isDownloadComplete);
        page.setProblemLoaded(true);
        page.setUserAnswer(0, 4);
        page.setUserAnswer(1, 3);
        page.setUserAnswer(2, 1);
        click(exam, R.id.ivSubmitSSExamToolbar);
        // The OK button is taken before the clock runs, so it can be tapped after time is up.
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog);
        // 240 seconds of idling run the exam's time out while the confirm dialog is still open.
        idle(Duration.ofSeconds(240));
        // The late OK must not submit again; the later count of one checks this.
        ok.performClick();
        waitFor("the points", () -> dialogView(R.id.flPointIncHolder) != null);
        dialogView(R.id.flPointIncHolder).performClick();   // closed before its coin starts turning
        waitFor("the result", () -> exam.findViewById(R.id.flResultView).getVisibility() == View.VISIBLE);
        assertEquals("75.0%", text(exam, R.id.tvPerformance));
        // The first back closes the result view and the second leaves the exam, since this grade
        // shows nothing else to stay for.
        exam.onBackPressed();   // closes the result
        exam.onBackPressed();
        assertTrue(exam.isFinishing());
        for (int i = 0; i < 20; i++) {   // time for a second submission to reach the server
            idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(1, ExamApi.submitCount(server, "exam"));
    }

    /**
     * A grammar exam whose items are typed answers in a RecyclerView, marked by the app on submit.
     */
    @Test
    public void grammarExam() throws Exception {
        Store.User user = newUser("tania", "secret1");
        SSEngGrammarActivity exam = openGrammarExam(user);
        RecyclerView items = exam.findViewById(R.id.recyclerView);
        // Three laid-out rows mean every item is bound, so getChildAt is safe for rows 0 to 2.
        waitFor("the items", () -> items.getChildCount() == 3);
        answer(items, 0, "goes");
        answer(items, 1, "They played football yesterday");
        answer(items, 2, "did");
        // Reads the timer after a second, then five idle seconds must take exactly five off it.
        idle(Duration.ofSeconds(1));
        int left = seconds(text(exam, R.id.tvTimerSSExamToolbar));
        idle(Duration.ofSeconds(5));
        assertEquals(left - 5, seconds(text(exam, R.id.tvTimerSSExamToolbar)));

        click(exam, R.id.ivSubmitSSExamToolbar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        // The mark dialog shows on confirm; the server gets the same mark as a string.
        assertEquals("You've got 2 out of 3 marks.", text(ShadowDialog.getLatestDialog(), R.id.tvMsgDialog));
        waitFor("the mark on the server", () -> ExamApi.marks(server, user.id, "grammar").equals(Collections.singletonList("2")));
        // After submit each item shows its model answers, one "Answer n." line each.
        waitFor("the answers", () -> items.getChildAt(2).findViewById(R.id.tvAnswerGrammarItem).getVisibility() == View.VISIBLE);
        assertEquals("Answer 1. I have done my homework already.\nAnswer 2. I have finished my homework already.",
                ((TextView) items.getChildAt(2).findViewById(R.id.tvAnswerGrammarItem)).getText().toString());
    }

    /**
     * A fixed screen and native graphics give the fragments a real layout, so line counts and cell
     * heights are measured rather than zero.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void englishModelTest() throws Exception {
        Store.User user = newUser("nila", "secret1");
        SSSubjectListSliding subjects = openExamTile(logIn("nila", "secret1"));
        clickRow(subjects, R.id.rvSubjectList, MODEL_TEST);
        SSEnglishModelTest test = next(subjects, SSEnglishModelTest.class);
        // Every section is ready only once the exam runs and the matching table's last column
        // holds its 2 rows.
        waitFor("the sections", () -> test.isExamRunning() && fragment(test, TableMatchingFragment.class) != null
                && ((ViewGroup) view(test, TableMatchingFragment.class, R.id.dlvTable3)).getChildCount() == 2);
        // Same countdown check as the grammar exam: 5 idle seconds take 5 off.
        int left = seconds(text(test, R.id.tvTimerSSExamToolbar));
        idle(Duration.ofSeconds(5));
        assertEquals(left - 5, seconds(text(test, R.id.tvTimerSSExamToolbar)));

        // Each section is reached through its fragment's view; the comments mark which answers are
        // right.
        RecyclerView mcq = view(test, McqFragment.class, R.id.recyclerView);
        mcq.getChildAt(0).findViewById(R.id.rvB).performClick();      // right
        mcq.getChildAt(1).findViewById(R.id.rvA).performClick();      // wrong
        RecyclerView trueFalse = view(test, TrueFalseFragment.class, R.id.recyclerView);
        trueFalse.getChildAt(0).findViewById(R.id.rbtnTrueTFItem).performClick();       // right
        trueFalse.getChildAt(1).findViewById(R.id.rbtnTrueTFItem).performClick();       // wrong
        trueFalse.getChildAt(2).findViewById(R.id.rbtnNotGivenTFItem).performClick();   // right

        View withClues = fragment(test, FillBlanksWithCluesFragment.class).getView();
        placeClue(withClues, "early", 100);      // right
        placeClue(withClues, "school", 101);     // wrong
        placeClue(withClues, "brushes", 102);    // wrong
        View withoutClues = fragment(test, FillBlanksWithoutCluesFragment.class).getView();
        typeIntoGap(withoutClues, 1, "capital");  // right
        typeIntoGap(withoutClues, 2, "quiet");    // wrong
        // One idle second lets the placed words lay out before their lines are counted.
        idle(Duration.ofSeconds(1));
        assertOneLineEach(withClues, R.id.llRow1ClueHolder, R.id.llRow2ClueHolder, R.id.flowLayoutFillBlanks);
        assertOneLineEach(withoutClues, R.id.flowLayoutFillBlanks);

        // The expected order of the table, row by row, one entry per column.
        String[][] rows = {{"Rina", "goes", "to school."}, {"Her father", "works", "in an office."}};
        // A drag of the first cell down swaps a two-row column; if that left row 0 wrong, a second
        // drag swaps it back, so either start order ends right.
        for (int column = 0; column < 3; column++) {
            DynamicListView list = view(test, TableMatchingFragment.class, new int[]{R.id.dlvTable1, R.id.dlvTable2, R.id.dlvTable3}[column]);
            dragFirstCellDown(list);
            if (!cell(list, 0).equals(rows[0][column])) dragFirstCellDown(list);
            assertEquals(rows[1][column], cell(list, 1));
        }

        // After submit the fill-in gaps show the right words, checked by id in the clue and
        // no-clue fragments.
        click(test, R.id.ivSubmitSSExamToolbar);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog).performClick();
        assertEquals("You've got 7 out of 12 marks.", text(ShadowDialog.getLatestDialog(), R.id.tvMsgDialog));
        assertEquals("brushes", ((TextView) withClues.findViewById(1010)).getText().toString());
        assertEquals("busy", ((TextView) withoutClues.findViewById(102)).getText().toString());
        waitFor("the mark on the server", () -> ExamApi.marks(server, user.id, "model").equals(Collections.singletonList("7")));
    }

    /**
     * Leaves the grammar exam untouched until its time ends, which must submit on its own with no
     * marks.
     */
    @Test
    public void grammarExamEndsWithItsTime() throws Exception {
        Store.User user = newUser("sumi", "secret1");
        SSEngGrammarActivity exam = openGrammarExam(user);
        // The submit icon showing means the items are loaded and the exam has started.
        waitFor("the exam", () -> exam.findViewById(R.id.ivSubmitSSExamToolbar).getVisibility() == View.VISIBLE);
        idle(Duration.ofSeconds(175));
        // The dialog comes from the timer, not from a tap.
        waitFor("the end of the exam", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("You've got 0 out of 3 marks.", text(ShadowDialog.getLatestDialog(), R.id.tvMsgDialog));
        waitFor("the mark on the server", () -> ExamApi.marks(server, user.id, "grammar").equals(Collections.singletonList("0")));
    }

    // ------------------------------------------------------------------ steps

    private SSSubjectListSliding openExamTile(MainMenu home) throws Exception {
        // The tile is found by its shown title, so its position in the menu does not matter.
        String title = home.getString(R.string.txt_title_exam);
        row(home, R.id.rvMainMenu, title).findViewById(R.id.ivIconMainMenu).performClick();
        return next(home, SSSubjectListSliding.class);
    }

    /** An SSC science student's grammar exam: English Grammar, chapter Tenses (type 1). */
    private SSEngGrammarActivity openGrammarExam(Store.User user) throws Exception {
        // Class and group are set on the server user before logIn, so the grammar subject is
        // listed.
        user.cls = 10;
        user.group = 1;
        SSSubjectListSliding subjects = openExamTile(logIn(user.username, user.password));
        clickRow(subjects, R.id.rvSubjectList, "ইংরেজি ব্যাকরণ");
        clickRow(subjects, R.id.rvChapterList, "Tenses");
        click(subjects, R.id.btnStartExam);
        return next(subjects, SSEngGrammarActivity.class);
    }

    /** The row of the list that shows the text, once it is there. */
    private View row(Activity activity, int listId, String text) {
        // Only laid-out rows are searched, so waitFor keeps polling until the list has bound the
        // matching one.
        RecyclerView list = activity.findViewById(listId);
        // A one-element array, because the lambda cannot assign a local variable.
        View[] row = new View[1];
        waitFor(text, () -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                if (find(list.getChildAt(i), text) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the clickable view that holds the text in a row of the list. */
    private void clickRow(Activity activity, int listId, String text) {
        // The matched TextView may not handle clicks itself; the loop climbs to the nearest parent
        // that does.
        View view = find(row(activity, listId, text), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // One idle second lets the click's work run, such as loading the next list.
        idle(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The intent of the activity that from started. */
    private Intent started(Activity from) {
        // getNextStartedActivity hands over the latest started intent, so a second call does not
        // see this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The bridge of a page's WebView, checking it loads the page from the app's assets. */
    private Object bridge(Activity activity, int webViewId, String asset) throws Exception {
        // The WebView may be added only after a download, so the test waits for it.
        waitFor("the page", () -> activity.findViewById(webViewId) != null);
        WebView webView = activity.findViewById(webViewId);
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if the file is missing, so the URL check above cannot pass
        // against a page the app lacks.
        activity.getAssets().open(asset).close();
        // The object the app registered under this name is the bridge the page script would call.
        return shadowOf(webView).getJavascriptInterface("Palatok");
    }

    /**
     * Typing sets the row's EditText directly; the row must already be laid out.
     */
    private void answer(RecyclerView items, int row, String text) {
        ((EditText) items.getChildAt(row).findViewById(R.id.etGrammarItem)).setText(text);
    }

    /**
     * Returns the first fragment of the class that has a view, or null when none does yet.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
        }
        return null;
    }

    /**
     * Expects the fragment to be there; call it only after waiting for it.
     */
    private static <V extends View> V view(FragmentActivity activity, Class<? extends Fragment> cls, int id) {
        return fragment(activity, cls).getView().findViewById(id);
    }

    /**
     * A clue may sit in either of the two clue rows; tapping it and then a gap by its id places
     * the word.
     */
    private void placeClue(View fragmentView, String word, int gapId) {
        View clue = find(fragmentView.findViewById(R.id.llRow1ClueHolder), word);
        if (clue == null) clue = find(fragmentView.findViewById(R.id.llRow2ClueHolder), word);
        clue.performClick();
        fragmentView.findViewById(R.id.flowLayoutFillBlanks).findViewById(gapId).performClick();
    }

    /** Each clue, word and gap in the rows shows whole, on one line. */
    private static void assertOneLineEach(View fragmentView, int... rowIds) {
        for (int id : rowIds) {
            ViewGroup row = fragmentView.findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView word = (TextView) row.getChildAt(i);
                assertEquals(word.getText().toString(), 1, word.getLineCount());
            }
        }
    }

    /**
     * Tapping a gap opens an input dialog, which the word and its OK button fill.
     */
    private void typeIntoGap(View fragmentView, int gapId, String word) {
        fragmentView.findViewById(R.id.flowLayoutFillBlanks).findViewById(gapId).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.tietInputDialog)).setText(word);
        input.findViewById(R.id.fabOkInputDialog).performClick();
    }

    /**
     * Reads the shown text of the row's cell; the row must be laid out.
     */
    private static String cell(DynamicListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvTableItem)).getText().toString();
    }

    /** Long-presses the first cell of a column and drags it one row down. */
    private void dragFirstCellDown(DynamicListView list) {
        // The touch starts at the cell's centre, in the list's coordinates.
        View cell = list.getChildAt(0);
        float x = cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 800 ms, longer than a long press, starts the list's drag.
        idle(Duration.ofMillis(800));
        // Four moves of a third of the height each end 4/3 of a cell lower: with a 90-pixel cell,
        // 30, 60, 90 and 120 pixels below the start, past the next row's middle.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + step * cell.getHeight() / 3f, 0));
            idle(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y + 4 * cell.getHeight() / 3f, 0));
        // One idle second lets the drop and its animation finish before cells are read.
        idle(Duration.ofSeconds(1));
    }

    /**
     * Parses "mm:ss" with two-digit minutes: "03:50" gives 3 × 60 + 50 = 230.
     */
    private static int seconds(String mmss) {
        return Integer.parseInt(mmss.substring(0, 2)) * 60 + Integer.parseInt(mmss.substring(3));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The view of the latest dialog, if it is showing and has one. */
    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    /**
     * Runs every main-looper task due within the duration, advancing the app's clock by that much.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** waitUntil, letting the app's clock run (timers, animations, polls) while it waits. */
    private void waitFor(String what, BooleanSupplier condition) {
        // Every poll moves the clock 100 ms before checking, so the condition can change between
        // checks.
        waitUntil(what, () -> {
            idle(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
