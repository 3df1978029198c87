/*
 * Runs a timed multiple-choice exam screen. It fetches a problem set from the server, starts a
 * countdown once the pager reports the problems loaded, scores the answers, shows an animated
 * result card and posts the answers back. loadExam fills the problems, timeLimit, examId and
 * graphData fields, and the ExamView getters expose them by problem index to the pager's pages.
 * Progress is tracked in examState: resetExam sets neutral, the loader sets loading or an error,
 * startExam sets running and finishExam sets finished. The countdown is anchored to an end time
 * kept in UserPrefs so it can be rebuilt after the screen returns.
 */
package org.welletra.DurbinStudent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.plattysoft.leonids.ParticleSystem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.McqPagerAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.PermissionHelper;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.ExamView;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.Notifier;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.ExamStatus;
import org.welletra.DurbinStudent.model.McqOption;
import org.welletra.DurbinStudent.model.McqProblem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSMcqExam extends BaseActivity implements ExamView {
    private static final String TAG = SSMcqExam.class.getSimpleName();
    /**
     * Index 0 is the placeholder for no answer, and indexes 1 to 4 give letters for option numbers
     * 1 to 4, so a 1-based answer number indexes this array directly.
     */
    private static final String[] ANSWER_LABELS = {"--", "A", "B", "C", "D"};
    /**
     * Static so the static showAd can reach it; initAds replaces it on every onCreate.
     */
    private static InterstitialAd adView;


    private ArrayList<McqProblem> problems;
    private CountDownTimer countDownTimer;
    private View submitButton;
    /**
     * remainingSeconds is refreshed on each tick and read by formatRemainingTime. timeLimit is the
     * full exam length in seconds and the base for the progress percentage. examId is -1 until a
     * load succeeds and is sent with the submission.
     */
    private int remainingSeconds, timeLimit, examId;
    private TextView timerView;
    private ProgressBar progressBar;
    /**
     * Rows of [x, y] pairs from the server's "graph" array, read by getX and getY.
     */
    private JSONArray graphData;
    private McqPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private FrameLayout loadingView, resultView;
    /**
     * exitAllowed lets onBackPressed fall through to the normal back action once the follow-up
     * dialog has been declined or skipped.
     */
    private boolean examStarted = false, exitAllowed = false;
    /**
     * Every particle system started for the result celebration, kept so hideResult can stop them
     * all; showResult creates the list on first use.
     */
    private ArrayList<ParticleSystem> emitters;
    /**
     * Runs the delayed celebration bursts; hideResult clears all of its pending callbacks.
     */
    private final Handler effectHandler = new Handler();
    private ExamStatus examState;
    /**
     * Maps each problem index to whether the user has reported that problem; it is seeded with
     * false after a load and updated by the report dialog's callback.
     */
    private HashMap<Integer, Boolean> reportedProblems;

    /**
     * Requests a new exam for the chapter, level and count given to onCreate. Success is code 1
     * with a "data" object holding "problems", "exam" (with "time" and "id") and "graph". The exam
     * is not started here: the list is stored, and the start waits for setProblemLoaded from the
     * pager. Any other code, or a JSON error, sets the bad-response state and shows a warning.
     */
    private void loadExam(int chapterId, int difficultyLevel, int numQuestions) {
        String path = "/exam/new?chapter=" + chapterId + "&level=" + difficultyLevel + "&count=" + numQuestions + "&";
        ApiClient.getRequest(this, path, new ResponseListener() {
            @Override
            public void onResponse(int code, String response) {
                // The loading overlay collapses on every reply, successful or not.
                AppUtils.collapse(loadingView);
                if (code == 1) {
                    try {
                        final JSONObject json = new JSONObject(response).getJSONObject("data");
                        problems = McqProblem.parseProblemList(AppUtils.getJSONArrayJ(json, "problems"));
                        final JSONObject exam = AppUtils.getJSONObjectJ(json, "exam");
                        graphData = AppUtils.getJSONArrayJ(json, "graph");
                        timeLimit = AppUtils.getIntJ(exam, "time");
                        // The countdown starts from the full limit; a "time" of 600 gives 600
                        // remaining seconds.
                        remainingSeconds = timeLimit;
                        examId = AppUtils.getIntJ(exam, "id");
                        int size = problems.size();
                        reportedProblems = new HashMap<>();
                        // Seeds every index with false so isProblemReported has an entry for each
                        // problem from the start.
                        for (int i = 0; i < size; i++) reportedProblems.put(i, false);
                        // An empty list shows a dialog that closes the activity;
                        // setProblemLoaded(false) then only logs, because false never starts the
                        // exam.
                        if (size < 1) {
                            showNoQuestionDialog();
                            setProblemLoaded(false);
                        }
                        // Reached only when parsing succeeded, so it skips the error handling
                        // below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setExamState(ExamStatus.EXAM_BAD_API_RESPONSE);
                String msg = "Error! Try again later.";
                UiUtils.showWarningSnackBar(SSMcqExam.this, msg);
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                // Connectivity decides whether the loading overlay shows and whether the state
                // becomes loading or stays neutral.
                loadingView.setVisibility(hasInternet ? View.VISIBLE : View.GONE);
                setExamState(hasInternet ? ExamStatus.EXAM_LOADING : ExamStatus.EXAM_NEUTRAL);
            }
        });
    }

    /**
     * Builds one particle system of up to 80 particles of the given image, each living 3000 ms,
     * emitting 8 per second from the view within the angle range from..to, and records it in
     * emitters. When repeats is above 1, it schedules itself again 4000 ms later with one repeat
     * fewer, so repeats of 2 gives two bursts 4 seconds apart.
     */
    private void emitBurst(int img, int from, int to, View emitter, int repeats) {
        ParticleSystem particles = new ParticleSystem(this, 80, img, 3000)
                .setSpeedModuleAndAngleRange(0f, 0.3f, from, to)
                .setRotationSpeed(144)
                .setAcceleration(0.00005f, 90);
        particles.emit(emitter, 8);
        if (!emitters.contains(particles)) emitters.add(particles);
        if (repeats > 1) emitBurstDelayed(img, emitter, from, to, repeats - 1);
    }

    /**
     * showResult uses this entry point only, so even the first burst waits 4000 ms.
     */
    private void emitBurstDelayed(final int img, final View emitter, final int from, final int to, final int repeats) {
        effectHandler.postDelayed(() -> {
            emitBurst(img, from, to, emitter, repeats);
        }, 4000);
    }

    /**
     * Fires one-shot bursts of 100 particles from each of the three views, each view with its own
     * image, and records the three systems in emitters. With repeats above 1 it reschedules itself
     * 2500 ms later; showResult passes 5, which gives five rounds.
     */
    private void emitTriple(int img1, View e1, int img2, View e2, int img3, View e3, int repeats) {
        ParticleSystem emitter1 = new ParticleSystem(this, 120, img1, 3000)
                .setSpeedRange(0.3f, 0.8f);
        emitter1.oneShot(e1, 100);
        if (!emitters.contains(emitter1)) emitters.add(emitter1);
        ParticleSystem emitter2 = new ParticleSystem(this, 120, img2, 3000)
                .setSpeedRange(0.3f, 0.8f);
        emitter2.oneShot(e2, 100);
        if (!emitters.contains(emitter2)) emitters.add(emitter2);
        ParticleSystem emitter3 = new ParticleSystem(this, 120, img3, 3000)
                .setSpeedRange(0.3f, 0.8f);
        emitter3.oneShot(e3, 100);
        if (!emitters.contains(emitter3)) emitters.add(emitter3);
        if (repeats > 1)
            emitTripleDelayed(img1, img2, img3, e1, e2, e3, repeats - 1);
    }

    /**
     * The first round also waits 2500 ms, so a triple burst never fires the moment the result
     * appears.
     */
    private void emitTripleDelayed(int img1, int img2, int img3, View e1, View e2, View e3, int repeats) {
        effectHandler.postDelayed(() -> {
            emitTriple(img1, e1, img2, e2, img3, e3, repeats);
        }, 2500);
    }

    /**
     * Code 1 means success; anything else shows a warning. The message and the points are parsed
     * separately, so a failure reading one does not skip the other. Points are read with 0 as the
     * fallback.
     */
    private void onResultPosted(int code, String response) {
        if (code == 1) {
            String message = "Result Posted";
            try {
                JSONObject json = new JSONObject(response);
                message = AppUtils.getStringJ(json, "msg", "Result Posted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiUtils.showSnackMsg(this, message);
            try {
                // Points come from data.point_me. A reply without a "data" object throws here and
                // leaves the stored points unchanged.
                UserPrefs.setUserPoints(this, AppUtils.getIntJ(new JSONObject(response).getJSONObject("data"), "point_me", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            UiUtils.showWarningSnackBar(this, "Sorry! Try submitting later ...");
    }

    /**
     * Animates the submit button out and, if it is visible, the timer too. Only when the button
     * animation ends are both hidden and the progress bar reset to 0. If the button is already
     * gone, nothing happens, so a repeated call does nothing.
     */
    private void hideSubmitControls(Activity activity) {
        if (submitButton.getVisibility() != View.GONE) {
            Animation outToLeft = AnimationUtils.loadAnimation(activity, R.anim.fab_out);
            submitButton.startAnimation(outToLeft);
            if (timerView.getVisibility() != View.GONE) {
                Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right);
                timerView.startAnimation(slideOut);
            }
            outToLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    submitButton.setVisibility(View.GONE);
                    timerView.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    progressBar.postInvalidate();
                }
            });
        }
    }

    /**
     * Request code 101 must match onRequestPermissionsResult, which shares the screenshot once the
     * user grants access. When the helper reports the permission as already held, sharing happens
     * here directly.
     */
    private void onShareResultClick(View v) {
        boolean permitted = PermissionHelper.requestSinglePermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                101,
                "Storage-access must be permitted to save the screenshot.\nPlease accept it first.");
        if (permitted) shareScreenshot();
    }

    /**
     * Connectivity callback for the submit request; the reported state is not acted on.
     */
    private static void ignoreConnectionState(boolean isUpSrvErr) {
    }

    /**
     * Clears everything a load fills in and returns to neutral. onCreate calls it first, so
     * examState is set before any ordinal comparison in isExamFinished or setProblemLoaded.
     */
    private void resetExam() {
        problems = null;
        remainingSeconds = 0;
        timeLimit = 0;
        examId = -1;
        reportedProblems = null;
        setExamState(ExamStatus.EXAM_NEUTRAL);
    }

    /**
     * Fades the result card out and hides it only when the fade ends, which also stops the
     * celebration particles and leaves the answer pages in view.
     */
    private void onSeeAnswersClick(View v) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        resultView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Marks the state as having no questions; confirming the dialog finishes the activity.
     */
    private void showNoQuestionDialog() {
        setExamState(ExamStatus.EXAM_NO_QUESTION);
        String msg = "We don't have any question in this chapter.\n" +
                "Please check some days later.";
        UiUtils.showDialog(this, R.drawable.emo_sad, msg, () -> SSMcqExam.this.finish());
    }

    /**
     * On the UI thread, slides the timer in, resets and shows the progress bar as the slide
     * starts, and pops in the submit button. It then stores the end time and starts the countdown.
     */
    private void showExamControls() {
        runOnUiThread(() -> {
            final Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
            timerView.startAnimation(slideAnim);
            slideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    timerView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fab_in);
            submitButton.startAnimation(anim);
            submitButton.setVisibility(View.VISIBLE);
            // Stored before startTimer runs, because that method derives the remaining
            // time from this value. timeLimit is in seconds.
            long endTime = System.currentTimeMillis() + (timeLimit * 1000);
            // For a 600-second limit, the stored end is now plus 600000 ms; onResume later
            // rebuilds the timer from this same value.
            UserPrefs.setEndTime(this, endTime);
            startTimer();
        });
    }

    /**
     * Works out the time left from the stored end time, not from remainingSeconds, so a resumed
     * screen continues where the real clock is. A zero limit or an empty list marks no questions
     * and returns. Less than one second left submits at once. Otherwise any earlier timer is
     * cancelled, then a new one ticks every second.
     */
    private void startTimer() {
        Logger.i(TAG, "Running Mcq Timer: rem. time=" + remainingSeconds);
        long millisRemaining = UserPrefs.getEndTime(this) - System.currentTimeMillis();
        if (timeLimit < 1 || problems.size() < 1) {
            setExamState(ExamStatus.EXAM_NO_QUESTION);
            Logger.e(TAG, "Total exam-time is <1 :: =" + timeLimit);
            UiUtils.showToastShort(this, "Not enough duration");
            return;
        }
        if (millisRemaining < 1000) {
            submitExam();
            return;
        }
        // Count down to the stored end time of the exam
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates to whole seconds: 125400 ms left gives 125.
                remainingSeconds = (int) (millisUntilFinished / 1000);
                timerView.setText(AppUtils.getSmallFormattedTime(remainingSeconds));
                // Integer percent of time left: with 125 of 600 seconds left this is 12500 / 600 =
                // 20. The guard above returned when timeLimit was below 1, so the divisor is at
                // least 1.
                int progress = 100 * remainingSeconds / timeLimit;
                Logger.e(TAG, "Exam remaining time: " + remainingSeconds + ", setting progress: " + progress);
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // Running out of time submits without asking.
                submitExam();
            }
        };
        countDownTimer.start();
    }

    /**
     * While the exam runs, the user must confirm; in any other state the submission goes ahead
     * directly.
     */
    private void onSubmitClicked() {
        if (isExamRunning()) confirmSubmit();
        else submitExam();
    }

    /**
     * Any exception thrown while finishing becomes a warning snackbar instead of ending the
     * screen.
     */
    private void submitExam() {
        try {
            finishExam();
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showWarningSnackBar(this, "Sorry! Try submitting later ...");
        }
    }

    /**
     * Loads an interstitial into the static adView; failures are only logged.
     */
    private void initAds() {
        try {
            adView = new InterstitialAd(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The state becomes finished first, so confirmSubmit's running check and isExamFinished see
     * it. The timer is cancelled next so no further tick or finish fires. Then the controls hide,
     * the result card is built from the current answers, and after 300 ms the pager moves to its
     * second page.
     */
    private void finishExam() {
        setExamState(ExamStatus.EXAM_FINISHED);
        if (countDownTimer != null) countDownTimer.cancel();
        hideSubmitControls(this);
        UiUtils.showToastLong(this, "Exam has finished.");
        showResult();
        if (viewPager != null) viewPager.postDelayed(() -> showResultPage(), 300);
        // The submission carries the answers to every problem, and the reply is handled by
        // onResultPosted.
        ApiClient.postRequest(this, "/exam/submit?", buildSubmitParams(),
                this::onResultPosted,
                SSMcqExam::ignoreConnectionState);
    }

    /**
     * Shows the interstitial one second later, and only if one has finished loading.
     */
    private void showAdIfLoaded() {
        if (adView != null && adView.isLoaded()) new Handler().postDelayed(() -> showAd(), 1000);
    }

    /**
     * Fills the result card from the scoring methods and fades it in, then schedules effects that
     * add up with the grade. Above 40 there are two corner bursts and above 60 two more. Above 80
     * a five-round triple burst plays on the medal, title and grade, and above 90 another on the
     * counts and marks. A grade of 85 gets the first three.
     */
    private void showResult() {
        if (emitters == null) emitters = new ArrayList<>();
        double grade = getGrade();

        ImageView ivMedal = resultView.findViewById(R.id.ivMedalResult);
        // Thresholds are strict: exactly 90 gives silver, and exactly 40 gives the crying face.
        int emoji = grade > 90 ? R.drawable.medal_gold
                : grade > 80 ? R.drawable.medal_silver
                : grade > 60 ? R.drawable.medal_bronze
                : grade > 50 ? R.drawable.emo_smile
                : grade > 40 ? R.drawable.emo_sad
                : R.drawable.emo_cry;
        ivMedal.setImageResource(emoji);

        TextView tvLabelGrade = resultView.findViewById(R.id.tvCongratulations);
        String cgText = grade > 80 ? "Excellent Result"
                : grade > 60 ? "Good Result"
                : "Try Harder";
        tvLabelGrade.setText(cgText);

        TextView tvUName = resultView.findViewById(R.id.tvNameResult);
        tvUName.setText(UserPrefs.getFullName(this));

        TextView tvMarks = resultView.findViewById(R.id.tvMarks);
        tvMarks.setText("" + getObtainedMarks());

        TextView tvGrade = resultView.findViewById(R.id.tvPerformance);
        // grade is a double, so a grade of 75 shows as "75.0%".
        tvGrade.setText(grade + "%");

        TextView tvCorrectAns = resultView.findViewById(R.id.tvCorrectAns);
        tvCorrectAns.setText("" + getCorrects());

        TextView tvTotalQues = resultView.findViewById(R.id.tvTotalQuestions);
        tvTotalQues.setText("" + problems.size());

        // see-answers button click event
        resultView.findViewById(R.id.btnSeeAnswers).setOnClickListener(view -> onSeeAnswersClick(view));

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        resultView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (grade > 40) {
            emitBurstDelayed(R.drawable.fr2, resultView.findViewById(R.id.emitter_top_left), 45, 300, 2);
            emitBurstDelayed(R.drawable.fr5, resultView.findViewById(R.id.emitter_top_right), 30, 270, 2);
        }
        if (grade > 60) {
            emitBurstDelayed(R.drawable.fr6, resultView.findViewById(R.id.emitter_top_left), 45, 300, 2);
            emitBurstDelayed(R.drawable.fr1, resultView.findViewById(R.id.emitter_top_right), 30, 270, 2);
        }
        if (grade > 80) {
            emitTripleDelayed(
                    R.drawable.fc1, R.drawable.fc6, R.drawable.fc3,
                    ivMedal, tvLabelGrade, tvGrade,
                    5
            );
        }
        if (grade > 90) {
            emitTripleDelayed(
                    R.drawable.fc4, R.drawable.fc2, R.drawable.fc5,
                    tvCorrectAns, tvTotalQues, tvMarks,
                    5
            );
        }
        // share button click event
        resultView.findViewById(R.id.tvShareResult).setOnClickListener(view -> onShareResultClick(view));
    }

    /**
     * Captures the window to a PNG named with the current millisecond time and shares it; any
     * Throwable is only logged.
     */
    private void shareScreenshot() {
        try {
            String fname = "result_" + System.currentTimeMillis() + ".png";
            AppUtils.shareImage(this, AppUtils.getScreenshot(getWindow(), fname));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the card, drops every pending delayed burst from effectHandler (a null token removes
     * all of them), then stops each recorded particle system so no new particles appear.
     */
    private void hideResult() {
        resultView.setVisibility(View.GONE);
        effectHandler.removeCallbacksAndMessages(null);
        if (emitters != null && emitters.size() > 0)
            for (ParticleSystem e : emitters) e.stopEmitting();
    }

    /**
     * Offers a follow-up screen chosen by grade: below 50 the tutorial list, above 85 the forum.
     * Declining runs onNo, which allows exit and re-enters onBackPressed, so the next pass takes
     * the normal back path.
     */
    private void showFollowUpDialog() {
        DialogInterface.OnCancelListener onNo = dialog -> {
            exitAllowed = true;
            onBackPressed();
        };
        double grade = getGrade();
        // Grades from 50 to 85 show no dialog and leave at once.
        if (grade < 50) {
            int imgId = R.drawable.emo_sad;
            String msg = "Sorry! Your score is not so good!\n\n" +
                    "Would you like to increase your skill by watching some video tutorials in Lumora's eLearning?";
            UiUtils.showDialog(this, TutorialList.class, imgId, msg, onNo);
        } else if (grade > 85) {
            int imgId = R.drawable.emo_smile_nerdy;
            String msg = "Good job!\nWould you like to share your knowledge to help others in Lumora's Forum?";
            UiUtils.showDialog(this, ForumActivity.class, imgId, msg, onNo);
        } else {
            // exitAllowed must be set before onBackPressed, or that call would land back in this
            // method.
            exitAllowed = true;
            onBackPressed();
        }
    }

    /**
     * Sends the exam id, the answers as a JSON array of [problem id, user answer, verdict] rows in
     * list order, and the marks as text. Marks come from getObtainedMarks as a double, so four
     * 1-mark problems with three right and one wrong send "2.75".
     */
    private HashMap<String, String> buildSubmitParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("exam_id", "" + examId);
        JSONArray results = new JSONArray();
        for (McqProblem p : problems) {
            JSONArray row = new JSONArray();
            try {
                row.put(0, p.getId());
                row.put(1, p.getUserAnswer());
                row.put(2, p.getVerdict());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            results.put(row);
        }
        params.put("answers", results.toString());
        params.put("mark", "" + getObtainedMarks());
        return params;
    }

    /**
     * The confirm action checks again that the exam is running, so a submission that already
     * happened while the dialog was open, such as by the timer, is not repeated.
     */
    private void confirmSubmit() {
        Notifier submitExam = () -> {
            if (SSMcqExam.this.isExamRunning()) SSMcqExam.this.submitExam();
        };
        UiUtils.showDialog(this, R.drawable.emo_smile_excited,
                String.format(getString(R.string.exam_submission_warning), formatRemainingTime()),
                submitExam);
    }

    /**
     * 125 seconds gives "2 minutes and 5 seconds". Counts of 0 or 1 take the singular, so 60 gives
     * "1 minute and 0 second".
     */
    private String formatRemainingTime() {
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds % 60;
        return minutes + (minutes > 1 ? " minutes" : " minute") + " and " +
                seconds + (seconds > 1 ? " seconds" : " second");
    }

    /**
     * Reached only through showAdIfLoaded, which has checked that adView exists and is loaded.
     */
    private static void showAd() {
        adView.show();
    }

    /**
     * Index 1 is the pager's second page.
     */
    private void showResultPage() {
        viewPager.setCurrentItem(1);
    }

    /**
     * Any failure, such as an index out of range, gives an empty string.
     */
    @Override
    public String getAnsHtml(int problemIndex) {
        try {
            return problems.get(problemIndex).getCorrectAnsHtml();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getAnsImage(int problemIndex) {
        return problems.get(problemIndex).getCorrectAnsImage();
    }

    /**
     * Answer number 2 gives "B". Negative numbers map to "--", and a number past the table throws,
     * is caught and also gives "--".
     */
    @Override
    public String getCorrectAnsLabel(int problemIndex) {
        try {
            int correctAnsNo = problems.get(problemIndex).getAnswerNo();
            if (correctAnsNo < 0) correctAnsNo = 0;
            return ANSWER_LABELS[correctAnsNo];
        } catch (Exception e) {
            e.printStackTrace();
            return ANSWER_LABELS[0];
        }
    }

    @Override
    public int getCorrectAnswer(int problemIndex) {
        return problems.get(problemIndex).getAnswerNo();
    }

    /**
     * Counts the problems whose verdict is 1.
     */
    public int getCorrects() {
        int count = 0;
        for (int j = 0; j < problems.size(); j++) if (problems.get(j).getVerdict() == 1) count++;
        return count;
    }

    /**
     * Rounds the percentage half up, then clamps it to 0..100. For 2.75 of 4 marks: 68.75 + 0.5 =
     * 69.25, truncated to 69. A negative score from wrong answers clamps to 0.
     */
    @Override
    public double getGrade() {
        double marksGained = getObtainedMarks();
        double totalMarks = getTotalMarks();
        return Math.min(100, Math.max(0, (int) (marksGained * 100.0 / totalMarks + 0.5)));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mcq_exam;
    }

    @Override
    public int getMathFlag() {
        return 0;
    }

    /**
     * Each problem with verdict 1 adds its full marks, each with verdict 0 takes away a quarter of
     * them, and any other verdict adds nothing. Four 1-mark problems with three right and one
     * wrong give 3 - 0.25 = 2.75.
     */
    @Override
    public double getObtainedMarks() {
        double marks = 0;
        for (int j = 0; j < problems.size(); j++) {
            McqProblem p = problems.get(j);
            double pt = 1.0 * p.getMarksPerProblem();
            int verdict = p.getVerdict();
            if (verdict == 1) marks += pt;
            else if (verdict == 0) marks -= (p.getMarksPerProblem() / 4.0);
        }
        return marks;
    }


    /**
     * Option numbers are 1-based, and 0 or below is treated as 1. Returns null when there is no
     * list, when the problem index is past its end, or when the option is beyond that problem's
     * options.
     */
    public McqOption getOption(int problemIndex, int optionNo) {
        if (problems != null && problemIndex < problems.size()) {
            ArrayList<McqOption> options = problems.get(problemIndex).getMcqOptions();
            int n = optionNo - 1;
            if (n < 0) n = 0;
            if (n < options.size()) return options.get(n);
        }
        return null;
    }

    @Override
    public String getOptionBody(int problemIndex, int optionNo) {
        McqOption o = getOption(problemIndex, optionNo);
        return o != null ? o.getBody() : "";
    }

    @Override
    public String getOptionImage(int problemIndex, int optionNo) {
        McqOption o = getOption(problemIndex, optionNo);
        return o != null ? o.getImgUrl() : "";
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_exam));
    }

    @Override
    public String getProblemBody(int problemIndex) {
        return (problems != null && problemIndex < problems.size()) ?
                problems.get(problemIndex).getBodyHtml() : "";
    }

    @Override
    public String getProblemImage(int problemIndex) {
        return (problems != null && problems.size() > problemIndex) ?
                problems.get(problemIndex).getFirstImageUrl() : "";
    }

    @Override
    public String getProblemJsonStr(int problemIndex) {
        if (problems != null && problemIndex < problems.size())
            try {
                return problems.get(problemIndex).toJsonStr();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return "";
    }

    @Override
    public int getProblemSetSize() {
        // Needs the problem list to be loaded.
        return problems.size();
    }

    @Override
    public String getProblemSolution(int problemIndex) {
        return problems.get(problemIndex).getSolutionHtml();
    }

    @Override
    public int getProblemVerdict(int index) {
        return problems.get(index).getVerdict();
    }

    @Override
    public String getSolutionImage(int index) {
        return problems.get(index).getSolutionImageUrl();
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public int getTotalMarks() {
        int total = 0;
        for (McqProblem p : problems) total += p.getMarksPerProblem();
        return total;
    }

    @Override
    public String getUserAnsLabel(int index) {
        // Stored answers are 1-based, and 0 or less means unanswered. The -1 and +1 cancel out, so
        // answer 3 gives "C".
        int ansNo = problems.get(index).getUserAnswer() - 1;
        return ansNo < 0 ? ANSWER_LABELS[0] : ANSWER_LABELS[ansNo + 1];
    }

    @Override
    public int getUserAnswer(int index) {
        return problems.get(index).getUserAnswer();
    }

    /**
     * Returns -1 when there is no graph, when the index is past the end, or when the row is
     * malformed.
     */
    @Override
    public int getX(int i) {
        if (!isGraphAvailable()) return -1;
        if (i < graphData.length())
            try {
                return graphData.getJSONArray(i).getInt(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return -1;
    }

    @Override
    public double getY(int i) {
        if (!isGraphAvailable()) return -1;
        if (i < graphData.length())
            try {
                return graphData.getJSONArray(i).getDouble(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return -1;
    }

    @Override
    public boolean hasSolution(int problemIndex) {
        final McqProblem p = problems.get(problemIndex);
        String solutionHtml = p.getSolutionHtml();
        String solutionLink = p.getSolutionImageUrl();
        boolean isFoundSolutionHtml = solutionHtml != null && solutionHtml.trim().length() > 5;
        boolean isFoundSolutionImg = solutionLink != null && solutionLink.trim().length() > 5;
        return isFoundSolutionHtml || isFoundSolutionImg;
    }

    /**
     * True once a load has assigned the list, even if it is empty.
     */
    @Override
    public boolean isDownloadComplete() {
        return problems != null;
    }

    @Override
    public boolean isExamFinished() {
        // Relies on the declaration order of ExamStatus. Every state declared after EXAM_RUNNING
        // counts as finished, so reordering the enum changes this test. examState must already be
        // set; onCreate does that through resetExam.
        return examState.ordinal() > ExamStatus.EXAM_RUNNING.ordinal();
    }

    @Override
    public boolean isExamRunning() {
        return examState == ExamStatus.EXAM_RUNNING;
    }

    @Override
    public boolean isGraphAvailable() {
        return graphData != null && graphData.length() > 0;
    }

    /**
     * An index that was never seeded reads as false.
     */
    @Override
    public boolean isProblemReported(int index) {
        return reportedProblems != null && reportedProblems.get(index) != null ?
                reportedProblems.get(index) : false;
    }

    @Override
    protected boolean isToShowDrawer() {
        return false;
    }

    @Override
    protected boolean isToShowNotif() {
        return false;
    }

    /**
     * After the exam, a back press closes an open result card first, then shows the follow-up
     * dialog, and only once exitAllowed is set does it leave. Before the exam finishes, every back
     * press asks for confirmation and names the time left; confirming leaves through the base
     * handler without submitting.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        if (isExamFinished()) {
            Logger.i(TAG, "isExamFinished");
            if (resultView != null && resultView.getVisibility() == View.VISIBLE) {
                Logger.i(TAG, "flResultView null=" + (resultView == null) +
                        ", visibility=" + ((resultView.getVisibility() == View.VISIBLE) ? true : false));
                hideResult();
            } else if (!exitAllowed) {
                Logger.i(TAG, "calling checkoutNextInteraction() ...");
                showFollowUpDialog();
            } else {
                Logger.i(TAG, "calling super.onBackPressed() ...");
                super.onBackPressed();
            }
        } else {
            Logger.i(TAG, "Exam not finished : asking confirmation ...");
            Notifier confirmToExit = () -> {
                super.onBackPressed();
            };
            String msg = String.format(getString(R.string.exam_exit_warning), formatRemainingTime());
            UiUtils.showDialog(this, R.drawable.emo_warning, msg, confirmToExit);
        }
    }

    /**
     * The pager adapter gets the same chapter, level and count as the server request, and its
     * pages later report through setProblemLoaded to start the exam. Without intent extras the
     * defaults are chapter 1, level 1 and 10 questions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the sliding in animation over the current activity
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out);

        // Runs before any view setup so that examState is already set.
        resetExam();

        timerView = findViewById(R.id.tvTimerSSExamToolbar);
        timerView.setVisibility(View.GONE);

        submitButton = findViewById(R.id.ivSubmitSSExamToolbar);
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        progressBar = findViewById(R.id.pbTimerSSExamToolbar);
        progressBar.setVisibility(View.GONE);

        resultView = findViewById(R.id.flResultView);
        resultView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.flLoadingMcqExam);
        loadingView.setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        int chapterId = intent.getIntExtra("chapter_id", 1);
        int difficultyLevel = intent.getIntExtra("difficulty_level", 1);
        int numQuestions = intent.getIntExtra("num_mcq_questions", 10);
        Logger.i(TAG, "Chapter ID=" + chapterId + ", diff. level=" + difficultyLevel +
                ", Q. count=" + numQuestions);

        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new McqPagerAdapter(fragmentManager, chapterId, difficultyLevel, numQuestions);
        viewPager = findViewById(R.id.vpMcqExam);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabsMcqExam);
        tabLayout.setupWithViewPager(viewPager);

        loadExam(chapterId, difficultyLevel, numQuestions);
        initAds();
    }

    /**
     * Shows a loaded ad, then cancels a timer that is still counting; a finished exam's timer was
     * already cancelled by finishExam.
     */
    @Override
    protected void onDestroy() {
        showAdIfLoaded();
        super.onDestroy();
        if (countDownTimer != null && !isExamFinished()) countDownTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            shareScreenshot();
    }

    /**
     * Restarts the countdown from the stored end time, but only while the exam is running; if that
     * end passed while the screen was away, startTimer submits at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
        if (isExamRunning()) startTimer();
    }

    /**
     * Stops ticking while the screen is not visible; the stored end time keeps counting
     * regardless.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null && !isExamFinished()) countDownTimer.cancel();
    }

    public void setExamState(ExamStatus state) {
        examState = state;
    }

    /**
     * Starts the exam only for true while the state's ordinal is below EXAM_RUNNING, so a second
     * notice during or after the exam is ignored. An empty list or a zero limit marks no questions
     * instead.
     */
    @Override
    public void setProblemLoaded(boolean is) {
        Logger.e(TAG, "SSMcqExam activity is notified for problem-loaded=" + is);
        Logger.w(TAG, "Exam-state: " + examState);
        if (is && examState.ordinal() < ExamStatus.EXAM_RUNNING.ordinal()) {
            Logger.i(TAG, "Starting exam");
            if (problems.size() < 1 || timeLimit < 1) {
                Logger.e(TAG, "Problem list is empty!\nSkipping the start-exam.");
                setExamState(ExamStatus.EXAM_NO_QUESTION);
                return;
            }
            startExam();
        } else
            Logger.e(TAG, "Exam can't be started from setProblemLoaded: is=" + is + ", examState=" + examState);
    }

    /**
     * Stores the chosen option number, 1-based, which scoring and getUserAnsLabel read later.
     */
    @Override
    public void setUserAnswer(int problemIndex, int ansNo) {
        problems.get(problemIndex).setUserAnswer(ansNo);
    }

    /**
     * The state becomes running before the controls appear, so a submit tap during the slide-in
     * asks for confirmation.
     */
    @Override
    public void startExam() {
        Logger.w(TAG, "Starting mcq exam");
        setExamState(ExamStatus.EXAM_RUNNING);
        showExamControls();
    }

    /**
     * pid is a list index: the server receives that problem's id, and the dialog callback records
     * the outcome under the index.
     */
    @Override
    public void submitReport(int pid, String text) {
        final McqProblem p = problems.get(pid);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + p.getId());
        Callback<Boolean> onProblemReported = new Callback<Boolean>() {
            @Override
            public void callback(Boolean reported) {
                reportedProblems.put(pid, reported);
            }
        };
        UiUtils.showReportDialog(this, params, "/problem/report?", onProblemReported);
    }

}
