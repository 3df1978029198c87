/*
 * Runs a timed English grammar exam: the questions are downloaded for the chapter, difficulty
 * level and question count given in the intent, then listed in a GrammarAdapter. The examState
 * field moves from EXAM_NEUTRAL to EXAM_LOADING, then to EXAM_RUNNING, EXAM_NO_QUESTION or
 * EXAM_BAD_API_RESPONSE depending on the server reply, and to EXAM_FINISHED on submission. While
 * the exam runs, a one-second Handler countdown updates the toolbar timer and progress bar and
 * ends the exam at zero. The submit button or the end of the countdown scores the answers, shows
 * the score, posts the mark to the server and may offer a follow-up dialog. An interstitial ad is
 * loaded at start and shown on destroy if it is ready.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.GrammarAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ValueProvider;
import org.welletra.DurbinStudent.listener.Notifier;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.EngGrammarItem;
import org.welletra.DurbinStudent.model.ExamStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class SSEngGrammarActivity extends BaseActivity {

    private static final String TAG = SSEngGrammarActivity.class.getSimpleName();

    private FrameLayout llLoading;
    private TextView tvTimer;
    private ProgressBar pbTimer;
    private View ivSubmit;

    /**
     * Stays null until a successful server response is parsed in onExamResponse.
     */
    private ArrayList<EngGrammarItem> questions;
    private GrammarAdapter grammarAdapter;


    private int examId;
    /**
     * Exam length in seconds from the server; the countdown divides by it to get the progress
     * percentage.
     */
    private int mTotalTime;

    /**
     * Seconds left, counted down by the timer runnable and shown in the exit and submit
     * confirmations.
     */
    private int mRemainingTime;
    private Handler timerHandler;
    private Runnable timerRunnable;
    private InterstitialAd interstitialAd;

    static String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out);
        super.onCreate(savedInstanceState);
        loadInterstitialAd();
        setExamState(ExamStatus.EXAM_NEUTRAL);
        Intent intent = getIntent();
        // Missing extras fall back to chapter 1, level 1 and 10 questions.
        int chapterId = intent.getIntExtra("chapter_id", 1);
        int difficultyLevel = intent.getIntExtra("difficulty_level", 1);
        int questionCount = intent.getIntExtra("num_mcq_questions", 10);
        Logger.i(TAG, "Chapter ID=" + chapterId + ", diff. level=" + difficultyLevel + ", Q. count=" + questionCount);

        //Init problem list
        questions = null;
        //Init adapter
        grammarAdapter = new GrammarAdapter(this, new ArrayList<>(), new ValueProvider<Boolean>() {
            // The adapter asks this on each call and gets true once the state's ordinal lies past
            // EXAM_RUNNING, so the answer depends on the declaration order of ExamStatus.
            @Override public Boolean get() { return examState.ordinal() > ExamStatus.EXAM_RUNNING.ordinal(); }
        });


        RecyclerView rvGrammar = findViewById(R.id.recyclerView);
        rvGrammar.setLayoutManager(new LinearLayoutManager(this));
        rvGrammar.setHasFixedSize(true);
        rvGrammar.setAdapter(grammarAdapter);

        llLoading = findViewById(R.id.flLoading);
        assert llLoading != null;
        llLoading.setVisibility(View.VISIBLE);
        //COMMON: toolbar views for displaying timer, a progress bar & submission button
        tvTimer = findViewById(R.id.tvTimerSSExamToolbar); //Get Timer Text View
        // The timer, progress bar and submit button stay hidden until showExamControls runs after
        // the questions have loaded.
        tvTimer.setVisibility(View.GONE);
        pbTimer = findViewById(R.id.pbTimerSSExamToolbar); //Get timer progress bar
        pbTimer.setVisibility(View.GONE);
        ivSubmit = findViewById(R.id.ivSubmitSSExamToolbar);
        ivSubmit.setVisibility(View.GONE);
        ivSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the submit button is still reachable after the exam has ended, the controls
                // are hidden again and a warning is shown instead of a second submission.
                if (isExamRunning())
                    confirmSubmit();
                else {
                    hideExamControls(SSEngGrammarActivity.this);
                    UiUtils.showWarningSnackBar(SSEngGrammarActivity.this, "The exam is already over!");
                }
            }
        });

        loadExam(chapterId, difficultyLevel, questionCount);
    }

    private void loadExam(int chapterId, int difficultyLevel, int questionCount) {
        setExamState(ExamStatus.EXAM_LOADING);

        final String url = "/grammar/exam?"
                + "chapter_id=" + chapterId + "&"
                + "level=" + difficultyLevel + "&"
                + "count=" + questionCount;

        // Responses go to onExamResponse; the internet listener only shows or hides the loading
        // overlay according to connectivity.
        ApiClient.getRequest(this, url,
                (response_code, json_body) -> onExamResponse(response_code, json_body),
                new InternetListener() {
                    @Override
                    public void notifyHasInternet(boolean isConnected) {
                        if(isConnected)
                            llLoading.setVisibility(View.VISIBLE);
                        else 
                            llLoading.setVisibility(View.GONE);
                    }
                });
    }

    private void onScoreDialogClosed(int score, int totalMarks, DialogInterface dialog) {
        showScoreDialog(score, totalMarks);
    }

    private void onExamResponse(int responseCode, String json) {
        llLoading.setVisibility(View.GONE);
        // A response code of 1 counts as success; any other code, or a JSON parse failure, leads
        // to EXAM_BAD_API_RESPONSE at the end.
        if (responseCode == 1) {
            try {
                JSONObject response = new JSONObject(json);
                JSONObject data = response.getJSONObject("data");

                JSONObject exam = AppUtils.getJSONObjectJ(data, "exam");
                // The same value starts both fields, so the progress begins at 100 percent and
                // falls with each tick.
                mTotalTime = mRemainingTime = AppUtils.getIntJ(exam, "time");
                examId = AppUtils.getIntJ(exam, "id", -1);
                questions = EngGrammarItem.parseEngGrammarItems(AppUtils.getJSONArrayJ(data, "problems"));

                // An empty problem list opens a dialog whose notifier closes the activity;
                // otherwise the questions fill the adapter and the exam starts.
                if (questions.size() < 1)
                    showNoQuestionDialog();
                else {
                    grammarAdapter.addAll(questions);
                    startExam();
                }
                // Returning here on a parsed response keeps the bad-response state below from
                // overwriting the state just set.
                return;
            } catch (JSONException e) {
                UiUtils.showToastLong(this, "Server error! Please try again later ...");
                e.printStackTrace();
            }
        } else
            UiUtils.showErrorSnackBar(this, "Grammar data couldn't be downloaded! :(");

        setExamState(ExamStatus.EXAM_BAD_API_RESPONSE);
    }

    private void hideExamControls(Activity activity) {
        // The countdown is stopped first, so no later tick can call finishExam again.
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerRunnable);

        Animation bottomToTop = AnimationUtils.loadAnimation(activity, R.anim.fab_out);
        ivSubmit.startAnimation(bottomToTop);
        tvTimer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right));
        bottomToTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views are hidden only when the submit button's exit animation ends, after
                // both exit animations have had time to play.
                ivSubmit.setVisibility(View.GONE);
                tvTimer.setVisibility(View.GONE);
                pbTimer.setProgress(0);
                pbTimer.postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Success shows a toast; any other response code shows a warning.
     */
    private static void onSubmitResponse(Activity activity, int responseCode, String json) {
        if (responseCode == 1)
            UiUtils.showToastShort(activity, "Result submitted!");
        else
            UiUtils.showWarningSnackBar(activity, "Sorry! Try submitting later ...");

    }

    /**
     * Example: 4 of 10 gives 40 percent and offers the tutorial list; 9 of 10 gives 90 percent and
     * offers the forum; scores from 50 to 85 percent return without a dialog.
     */
    private void showScoreDialog(float earnedScore, float totalScore) {
        Class<? extends Activity> cls;
        int icon;
        String message;
        double percent = earnedScore * 100f / totalScore;
        if (percent < 50) {
            cls = TutorialList.class;
            icon = R.drawable.emo_sad;
            message = "Sorry! Your score is not so good!\n\n"
                    + "Would you like to increase your skill by watching some video tutorials in Brightpath's eLearning?";
        } else if (percent > 85) {
            cls = ForumActivity.class;
            icon = R.drawable.emo_smile_nerdy;
            message = "Good job!\n"
                    + "Would you like to share your knowledge to help others in Brightpath's Study Network?";
        } else
            return;
        UiUtils.showDialog(this, cls, icon, message);
    }

    private void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoQuestionDialog() {
        setExamState(ExamStatus.EXAM_NO_QUESTION);
        // Records EXAM_NO_QUESTION before the dialog; its notifier finishes the activity.
        UiUtils.showDialog(this, R.drawable.emo_sad, "We don't have any question in this chapter.\nPlease check some days later.", new Notifier() {
            @Override public void onNotify() { SSEngGrammarActivity.this.finish(); }
        });
    }

    private void startExam() {
        Logger.w(TAG, "Starting grammar exam");
        setExamState(questions == null && questions.size() <= 0 ? ExamStatus.EXAM_NO_QUESTION : ExamStatus.EXAM_RUNNING);
        showExamControls();
    }

    private void showExamControls() {
        //Animate timer text view
        Animation slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        tvTimer.startAnimation(slideInFromRight);
        slideInFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvTimer.setVisibility(View.VISIBLE);
                pbTimer.setProgress(0);
                pbTimer.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
        });

        //Animate exam finish button
        Animation bottomToTop = AnimationUtils.loadAnimation(this, R.anim.fab_in);
        ivSubmit.startAnimation(bottomToTop);
        ivSubmit.setVisibility(View.VISIBLE);

        //Start timer
        startTimer();
    }

    private void startTimer() {
        //Start timer
        Logger.i(getTag(), "Running MT Timer: rem. time=" + mRemainingTime);
        // The handler and the runnable are each created once; later calls only post the same
        // runnable again after one second.
        if (timerHandler == null)
            timerHandler = new Handler();

        if (timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    // The count goes down before it is shown, so with 60 seconds the first tick,
                    // after one second, shows 59 and sets the progress to 59 * 100 / 60 = 98
                    // (integer division).
                    mRemainingTime--;
                    tvTimer.setText(AppUtils.getSmallFormattedTime(mRemainingTime));
                    int progress = mRemainingTime * 100 / mTotalTime;
                    Logger.e(getTag(), "Exam remaining time: " + mRemainingTime + ", setting progress: " + progress);
                    pbTimer.setProgress(progress);
                    // Each tick posts the next one through startTimer; at zero the exam is
                    // submitted instead.
                    if (mRemainingTime > 0)
                        startTimer();
                    else
                        finishExam();
                }
            };
        }
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    private void confirmSubmit() {
        UiUtils.showDialog(this, R.drawable.emo_smile_excited, String.format(getString(R.string.exam_submission_warning), formatRemainingTime()), new Notifier() {
            // The state is checked again on confirmation, so if the countdown has already ended
            // the exam while the dialog was open, it is not submitted twice.
            @Override public void onNotify() { if (isExamRunning()) SSEngGrammarActivity.this.finishExam(); }
        });
    }

    private String formatRemainingTime() {
        // For example, 125 seconds gives "2 minutes and 5 seconds" and 61 seconds gives "1 minute
        // and 1 second".
        int minutes = mRemainingTime / 60;
        int seconds = mRemainingTime % 60;
        String remainingTime = minutes + (minutes > 1 ? " minutes" : " minute")
                + " and " + seconds + (seconds > 1 ? " seconds" : " second");
        return remainingTime;
    }

    @Override
    public void onBackPressed() {
        // Leaving during a running exam needs a confirmation that shows the time left; in any
        // other state back works at once.
        if (isExamRunning()) {
            UiUtils.showDialog(this, R.drawable.emo_warning, String.format(getString(R.string.exam_exit_warning), formatRemainingTime()), new Notifier() {
                @Override public void onNotify() { SSEngGrammarActivity.super.onBackPressed(); }
            });
        } else
            super.onBackPressed();
    }

    private void finishExam() {
        // Any exception from scoring, the dialog or the post request becomes a warning snackbar
        // instead of a crash.
        try {
            submitExam();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showWarningSnackBar(this, "Sorry! Try submitting later ...");
        }
    }

    private void submitExam() {
        // The state changes before notifyDataSetChanged, so the adapter's value provider already
        // sees the finished state when items are rebound.
        setExamState(ExamStatus.EXAM_FINISHED);
        hideExamControls(this);
        grammarAdapter.notifyDataSetChanged();

        SSEngGrammarActivity context = this;

        // Each correctly answered question is worth one mark, so the total equals the number of
        // questions.
        int score = countCorrectAnswers();
        int totalMarks = questions.size();

        // The no-argument callback finishes the activity; the callback that receives the dialog
        // opens the score-based follow-up dialog through onScoreDialogClosed.
        UiUtils.showDialog(context, R.drawable.emo_smile_nerdy, "You've got " + score + " out of " + totalMarks + " marks.", () -> context.finish(), dlg -> onScoreDialogClosed(score, totalMarks, dlg));
        HashMap<String, String> postMap = new HashMap<>();
        // The exam id is the one from the exam response, or -1 if that response had no id.
        postMap.put("exam_id", "" + examId);
        postMap.put("mark", "" + score);
        ApiClient.postRequest(this, "/grammar/submit?",
                postMap, (response_code, json_body) -> onSubmitResponse(context, response_code, json_body));
    }

    private int countCorrectAnswers() {
        int correctAnswers = 0;
        for (EngGrammarItem item : questions)
            if (item.isCorrect())
                correctAnswers++;

        return correctAnswers;
    }

    /**
     * Read by isExamRunning and by the adapter's value provider; written only through
     * setExamState.
     */
    private ExamStatus examState;

    private boolean isExamRunning() {
        return examState == ExamStatus.EXAM_RUNNING;
    }

    public void setExamState(ExamStatus state) {
        examState = state;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_grammar_exam;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("English Grammar Exam");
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
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no tick runs against a destroyed activity.
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerRunnable);
        // The ad is shown only if it finished loading before the activity was destroyed.
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }
}
