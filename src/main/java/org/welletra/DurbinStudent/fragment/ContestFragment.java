/*
 * Keeps one contest's state on screen: it checks once a second whether the contest is still
 * running, downloads its problems and saved answers, and sends each answer the user picks to the
 * server. onAttach stores the host as the context and as the ContestCallback, and onDetach clears
 * both, so callbacks that arrive while detached are dropped by null checks. setContest must be
 * called before onCreate, because onCreate calls downloadContest, which reads contest.getId(). The
 * polling runnable reposts itself while the contest runs; once it stops it reports completion, and
 * it asks for a rank-list prompt only if it had seen the contest running.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.api.ContestAnswerRequest;
import org.welletra.DurbinStudent.api.ContestShowRequest;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.ContestCallback;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Contest;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestFragment extends Fragment {

    private Context context;
    /**
     * Set only by the polling loop when it sees the contest running, so opening a contest that has
     * already finished completes without the rank-list prompt.
     */
    private boolean wasInRunningState;
    private Contest contest;
    private Handler handler;
    private ContestCallback contestListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the contest, handler and running flag survive
        // recreation of the activity, and onAttach rebinds to the new host.
        setRetainInstance(true);
        wasInRunningState = false;
        handler = new Handler();
        // A delay of 0 queues the first check to run right after onCreate returns, on the thread
        // that created the Handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returning here also skips the repost, so if the fragment is detached when a tick
                // fires, polling ends for good.
                if (contestListener == null)
                    return;
                if (!contest.isRunning(context)) {
                    contestListener.onContestCompleted();
                    if (isWasInRunningState())
                        contestListener.showRankListPrompt();
                }
                else {
                    setWasInRunningState(true);
                    contestListener.onContestRunning(contest);
                    // Reschedules this same runnable, giving one check per 1000 ms for as long as
                    // the contest reports running.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 0);
        downloadContest();
    }

    /**
     * Sends the contest id, user id, problem id, selected option and verdict for one problem. If
     * any addData or getProblem call throws, the request is not executed, and a successful
     * response is only logged.
     */
    private void submitAnswer(int index) {
        ContestAnswerRequest contestAnswerRequest = new ContestAnswerRequest(
                context,
                new RequestCallback() {
                    @Override
                    public void onStartRequest() { }

                    @Override
                    public void onSuccessResponse(Object response) {
                        String log = response.toString();
                        Log.d("palatok", "contest answer submitted: " + log);
                    }

                    @Override
                    public void onErrorResponse(int responseCode, String message) { }

                    @Override
                    public void onFinishRequest() { }
                }
        );
        try {
            contestAnswerRequest.addData("contest_id", contest.getId());
            contestAnswerRequest.addData("user_id", UserPrefs.getUserID(context));
            contestAnswerRequest.addData("problem_id", contest.getProblem(index).getId());
            contestAnswerRequest.addData("option", contest.getProblem(index).getSelected());
            contestAnswerRequest.addData("verdict", contest.getProblem(index).getVerdict());
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        contestAnswerRequest.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement ContestCallback, or this cast throws
        // ClassCastException.
        contestListener = (ContestCallback) context;
    }

    /**
     * Fills problems and then answers from the same response, and tells the listener only if both
     * succeed; a JSONException leaves the listener unnotified.
     */
    private void applyContestData(JSONObject responseJson) {
        try {
            contest.setProblems(responseJson);
            contest.setAnswers(responseJson);
            contestListener.onContestDownload();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private RequestCallback newDownloadCallback() {
        return new RequestCallback() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onSuccessResponse(Object response) {
                // A response that arrives after onDetach is ignored.
                if (contestListener != null)
                    applyContestData((JSONObject) response);
            }

            @Override
            public void onErrorResponse(int responseCode, String message) {

            }

            @Override
            public void onFinishRequest() {

            }
        };
    }

    public void downloadContest() {
        ContestShowRequest request = new ContestShowRequest(
                context,
                newDownloadCallback(),
                contest.getId()
        );
        request.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        contestListener = null;
    }

    public Contest getContest() {
        return contest;
    }

    public boolean isWasInRunningState() {
        return wasInRunningState;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
    }

    /**
     * Stores the choice on the problem and then submits it; an exception, such as from a bad
     * index, is printed and swallowed.
     */
    public void setUserAnswer(int index, int answer) {
        try {
            contest.getProblem(index).setSelected(answer);
            submitAnswer(index);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWasInRunningState(boolean wasInRunningState) {
        this.wasInRunningState = wasInRunningState;
    }
}
