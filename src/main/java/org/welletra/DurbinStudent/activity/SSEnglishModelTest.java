/*
 * Runs a timed English model test. onCreate reads the subject and level extras, builds the tab
 * pager and requests the exam. onExamLoaded parses five sections into fields and starts the
 * countdown. finishExam runs from the confirmed submit dialog or when the timer reaches zero; it
 * asks the pager adapter for the table score, counts the other sections itself, shows the mark and
 * POSTs it. The section fields are exposed through the ExamDataSource getters and update methods.
 * examState gates every step: only EXAM_RUNNING lets a tick, a submit or a finish proceed.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.QuestionTypePagerAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishClueItem;
import org.welletra.DurbinStudent.model.EnglishMcq;
import org.welletra.DurbinStudent.model.EnglishTableItem;
import org.welletra.DurbinStudent.model.EnglishTrueFalseItem;
import org.welletra.DurbinStudent.model.EnglishWithCluesItem;
import org.welletra.DurbinStudent.model.EnglishWithoutCluesItem;
import org.welletra.DurbinStudent.model.ExamStatus;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * English model test for a subject of type 1. Extras "subject_id" and "difficulty_level". The
 * sections (MCQ, true/false, blanks with clues, blanks without clues, table matching) are the
 * fragments of QuestionTypePagerAdapter; they poll this screen, their ExamDataSource, until the
 * sections are loaded. A countdown runs as in the grammar exam; at the end (submit or time out)
 * the fragments mark themselves and hand their answers back, the score is shown and POSTed.
 */
public class SSEnglishModelTest extends BaseActivity implements ExamDataSource {

    /**
     * Serves both as the page name for tracking and as the log tag.
     */
    private static final String TAG = SSEnglishModelTest.class.getSimpleName();
    /**
     * The path ends in "?" so the query is appended directly; subject 7 and level 2 give
     * "/model-test/exam?subject_id=7&level=2".
     */
    private static final String EXAM_PATH = "/model-test/exam?";
    private static final String SUBMIT_PATH = "/model-test/submit?";

    /**
     * Moves NEUTRAL, then LOADING, then RUNNING, then FINISHED; a load instead ends in NO_QUESTION
     * or BAD_API_RESPONSE. No code path returns it to RUNNING, so an exam can finish only once.
     */
    private ExamStatus examState = ExamStatus.EXAM_NEUTRAL;
    /**
     * Stays -1 if the response has no id, and is sent as is with the mark.
     */
    private int examId = -1;
    /**
     * Both are in seconds from the exam's "time" field. totalTime stays fixed as the base for the
     * progress bar, while remainingTime drops by one per tick; 0 means no countdown.
     */
    private int totalTime;
    private int remainingTime;

    /**
     * The section fields stay null until a load succeeds, and the update methods may replace them
     * later; the scoring methods therefore null-check each one.
     */
    private ArrayList<EnglishMcq> mcqList;
    private ArrayList<EnglishTrueFalseItem> trueFalseList;
    private EnglishWithCluesItem withCluesItem;
    private EnglishWithoutCluesItem withoutCluesItem;
    private ArrayList<EnglishTableItem> tableItems;

    private QuestionTypePagerAdapter pagerAdapter;
    private View loadingView;
    private TextView timerView;
    private ProgressBar timerBar;
    private View submitButton;
    /**
     * Created only when a countdown starts, so it stays null for untimed exams; that is why every
     * use checks it.
     */
    private Handler timerHandler;
    /**
     * One shared Runnable instance, so that removeCallbacks cancels exactly the tick that was
     * posted.
     */
    private final Runnable timerTick = this::onTimerTick;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_english_model_test;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("English Model Test");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isToShowNotif() {
        return false;
    }

    @Override
    protected boolean isToShowDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing subject id stays -1 and is still put into the request URL.
        int subjectId = intent.getIntExtra("subject_id", -1);
        int level = intent.getIntExtra("difficulty_level", 1);

        loadingView = findViewById(R.id.flLoading);
        timerView = findViewById(R.id.tvTimerSSExamToolbar);
        // The timer, its bar and the submit button stay hidden until startExam shows them.
        timerView.setVisibility(View.GONE);
        timerBar = findViewById(R.id.pbTimerSSExamToolbar);
        timerBar.setVisibility(View.GONE);
        submitButton = findViewById(R.id.ivSubmitSSExamToolbar);
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(v -> onSubmitClick());

        pagerAdapter = new QuestionTypePagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.vpModelTest);
        // A limit equal to the page count keeps every section page attached while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabsModelTest);
        tabLayout.setupWithViewPager(viewPager);

        loadExam(subjectId, level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so onTimerTick cannot run after the screen is gone.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTick);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The confirm step applies only during a running exam; the dialog's action calls the
        // superclass method, which skips this check and leaves.
        if (isExamRunning()) {
            UiUtils.showDialog(this, R.drawable.emo_warning, getString(R.string.exam_exit_warning),
                    () -> SSEnglishModelTest.super.onBackPressed());
        } else {
            super.onBackPressed();
        }
    }

    private void loadExam(int subjectId, int level) {
        examState = ExamStatus.EXAM_LOADING;
        loadingView.setVisibility(View.VISIBLE);
        String url = EXAM_PATH + "subject_id=" + subjectId + "&level=" + level;
        // The second callback's flag switches the loading view on or off while the request is in
        // flight.
        ApiClient.getRequest(this, url, this::onExamLoaded,
                connected -> loadingView.setVisibility(connected ? View.VISIBLE : View.GONE));
    }

    /**
     * data: {exam: {id, time (seconds)}, mcq: [...], true_false: [...], with_clues: {...},
     * without_clues: {...}, table: [...]}.
     */
    private void onExamLoaded(int status, String response) {
        loadingView.setVisibility(View.GONE);
        // Status 1 is success. Any other status, or a JSONException, falls through to the
        // bad-response state below.
        if (status == 1) {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                JSONObject exam = AppUtils.getJSONObjectJ(data, "exam");
                examId = AppUtils.getIntJ(exam, "id", -1);
                // A missing "time" gives 0, so startExam shows no timer and the exam runs until
                // the user submits.
                totalTime = remainingTime = AppUtils.getIntJ(exam, "time", 0);

                ArrayList<EnglishMcq> mcqs = EnglishMcq.parseMcqList(AppUtils.getJSONArrayJ(data, "mcq"));
                ArrayList<EnglishTrueFalseItem> trueFalse = EnglishTrueFalseItem.parseTrueFalseList(AppUtils.getJSONArrayJ(data, "true_false"));
                EnglishWithCluesItem withClues = EnglishWithCluesItem.parseItem(AppUtils.getJSONObjectJ(data, "with_clues"));
                EnglishWithoutCluesItem withoutClues = EnglishWithoutCluesItem.parseItem(AppUtils.getJSONObjectJ(data, "without_clues"));
                ArrayList<EnglishTableItem> table = EnglishTableItem.parseTableItemList(AppUtils.getJSONArrayJ(data, "table"));

                // The test counts as empty only when all five sections are empty; the dialog's
                // action closes the screen.
                if (mcqs.isEmpty() && trueFalse.isEmpty() && withClues.getClueList().isEmpty()
                        && withoutClues.getClueList().isEmpty() && table.isEmpty()) {
                    examState = ExamStatus.EXAM_NO_QUESTION;
                    UiUtils.showDialog(this, R.drawable.emo_sad,
                            "We don't have a model test for this subject yet.\nPlease check some days later.",
                            this::finish);
                    return;
                }
                // The state is set first: the fragments read it as soon as a section is non-null.
                examState = ExamStatus.EXAM_RUNNING;
                mcqList = mcqs;
                trueFalseList = trueFalse;
                withCluesItem = withClues;
                withoutCluesItem = withoutClues;
                tableItems = table;
                // The fields are filled before startExam, so the first tick and any submit already
                // see the data.
                startExam();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached both on a failed status and on a parse error; nothing retries the load.
        examState = ExamStatus.EXAM_BAD_API_RESPONSE;
        UiUtils.showErrorSnackBar(this, "The model test couldn't be downloaded! :(");
    }

    private void startExam() {
        submitButton.setVisibility(View.VISIBLE);
        // A countdown starts only for a positive time limit.
        if (totalTime > 0) {
            timerView.setVisibility(View.VISIBLE);
            timerView.setText(AppUtils.getSmallFormattedTime(remainingTime));
            timerBar.setVisibility(View.VISIBLE);
            timerBar.setProgress(100);
            timerHandler = new Handler();
            // The first tick comes one second after the start; each tick then posts the next one.
            timerHandler.postDelayed(timerTick, 1000);
        }
    }

    private void onTimerTick() {
        // A tick still queued after the exam ended does nothing.
        if (!isExamRunning()) {
            return;
        }
        remainingTime--;
        timerView.setText(AppUtils.getSmallFormattedTime(Math.max(remainingTime, 0)));
        // The bar shows the remaining share in whole percent; 450 of 600 seconds left gives 450 *
        // 100 / 600 = 75.
        timerBar.setProgress(totalTime > 0 ? Math.max(remainingTime, 0) * 100 / totalTime : 0);
        // At zero the exam ends by itself instead of posting another tick.
        if (remainingTime > 0) {
            timerHandler.postDelayed(timerTick, 1000);
        } else {
            finishExam();
        }
    }

    private void onSubmitClick() {
        // finishExam runs only if the user confirms the dialog.
        if (isExamRunning()) {
            UiUtils.showDialog(this, R.drawable.emo_smile_excited, getString(R.string.exam_submission_warning),
                    this::finishExam);
        } else {
            UiUtils.showWarningSnackBar(this, "The exam is already over!");
        }
    }

    private void finishExam() {
        // The timer and the submit dialog can both reach this method; the guard lets only the
        // first call score and submit.
        if (!isExamRunning()) {
            return;
        }
        // Set first, so isExamRunning is already false for everything called after this point,
        // including the pager's update and any stray tick.
        examState = ExamStatus.EXAM_FINISHED;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTick);
        }
        submitButton.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);
        timerBar.setVisibility(View.GONE);

        float tableScore = 0;
        try {
            // The fragments show their corrections and hand their answers back through update*().
            tableScore = pagerAdapter.requestUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 8 correct answers plus a table score of 2.5 give 10.5.
        float score = countCorrectAnswers() + tableScore;
        int total = countQuestions();
        Logger.i(TAG, "Model test finished: " + score + " / " + total);

        // Whole scores lose the ".0": 10.0 becomes "10", while 10.5 stays "10.5". The same text
        // goes to the dialog and to the "mark" parameter.
        String scoreText = score == (int) score ? String.valueOf((int) score) : String.valueOf(score);
        UiUtils.showDialog(this, R.drawable.emo_smile_nerdy, "You've got " + scoreText + " out of " + total + " marks.");

        HashMap<String, String> params = new HashMap<>();
        params.put("exam_id", String.valueOf(examId));
        params.put("mark", scoreText);
        // The mark is posted once; a failure only shows a snackbar and is not retried.
        ApiClient.postRequest(this, SUBMIT_PATH, params, (status, body) -> {
            if (status == 1) {
                UiUtils.showToastShort(this, "Result submitted!");
            } else {
                UiUtils.showWarningSnackBar(this, "Sorry! Try submitting later ...");
            }
        });
    }

    /**
     * Scores every section except the table, whose marks come from the pager adapter. Each
     * matching answer adds one.
     */
    private int countCorrectAnswers() {
        int correct = 0;
        if (mcqList != null) {
            for (EnglishMcq mcq : mcqList) {
                if (mcq.getUserAns() == mcq.getAnsNo()) correct++;
            }
        }
        if (trueFalseList != null) {
            for (EnglishTrueFalseItem item : trueFalseList) {
                if (item.getUserAns() == item.getAnsLabel()) correct++;
            }
        }
        if (withCluesItem != null) {
            ArrayList<EnglishClueItem> clues = withCluesItem.getClueList();
            for (int i = 0; i < clues.size(); i++) {
                // Blank i is correct when the user's pick for that index equals the clue's
                // position.
                if (withCluesItem.getUserAns(i) == clues.get(i).getPosition()) correct++;
            }
        }
        if (withoutCluesItem != null) {
            for (EnglishClueItem clue : withoutCluesItem.getClueList()) {
                // Answers are looked up by the clue's position. A missing answer counts as wrong,
                // and matching ignores case and surrounding spaces, so " Apple" matches "apple".
                String answer = withoutCluesItem.getUserAns(clue.getPosition());
                if (answer != null && answer.trim().equalsIgnoreCase(clue.getWord().trim())) correct++;
            }
        }
        return correct;
    }

    /** One mark per question, per blank and per table row. */
    private int countQuestions() {
        int total = 0;
        if (mcqList != null) total += mcqList.size();
        if (trueFalseList != null) total += trueFalseList.size();
        if (withCluesItem != null) total += withCluesItem.getClueList().size();
        if (withoutCluesItem != null) total += withoutCluesItem.getClueList().size();
        // Each table row counts as one mark, although its score comes from the adapter and may be
        // fractional.
        if (tableItems != null) total += tableItems.size();
        return total;
    }

    // ------------------------------------------------ ExamDataSource

    @Override
    public ArrayList<EnglishTableItem> getTableItems() {
        // Each getter returns the field itself and each update replaces it, so scoring reads
        // whatever list or item was last handed back.
        return tableItems;
    }

    @Override
    public void updateTableItems(ArrayList<EnglishTableItem> englishTableItemList) {
        tableItems = englishTableItemList;
    }

    @Override
    public EnglishWithCluesItem getWithCluesItem() {
        return withCluesItem;
    }

    @Override
    public void updateWithCluesItem(EnglishWithCluesItem englishWithCluesItem) {
        withCluesItem = englishWithCluesItem;
    }

    @Override
    public EnglishWithoutCluesItem getWithoutCluesItem() {
        return withoutCluesItem;
    }

    @Override
    public void updateWithoutCluesItem(EnglishWithoutCluesItem englishWithoutCluesItem) {
        withoutCluesItem = englishWithoutCluesItem;
    }

    @Override
    public ArrayList<EnglishMcq> getMcqList() {
        return mcqList;
    }

    @Override
    public void updateMcqList(ArrayList<EnglishMcq> mcqList) {
        this.mcqList = mcqList;
    }

    @Override
    public ArrayList<EnglishTrueFalseItem> getTrueFalseList() {
        return trueFalseList;
    }

    @Override
    public void updateTrueFalseList(ArrayList<EnglishTrueFalseItem> trueFalseList) {
        this.trueFalseList = trueFalseList;
    }

    @Override
    public boolean isExamRunning() {
        // Read by the tick, submit, back and finish guards and by ExamDataSource users.
        return examState == ExamStatus.EXAM_RUNNING;
    }
}
