/*
 * Drives the waiting screen for a fight in one of two roles chosen by setAcceptor, and both
 * setFight and setAcceptor must be called before onCreate. The acceptor shows a one-minute
 * progress that cancels the fight and closes the screen when it runs out; it also resets the
 * fight's stored state, sends the accept request and waits for a confirm or reject flag. The
 * challenger starts a ten-second countdown at once and watches for a cancel. All timing runs on
 * one Handler, where a state poll reads the confirm_ and reject_ flags from UserPrefs into
 * FightState every 500 ms, and the host must implement FightWaitView.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.api.FightAcceptRequest;
import org.welletra.DurbinStudent.api.FightCancelRequest;
import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.FightWaitView;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Fight;
import org.welletra.DurbinStudent.model.Thumbnail;

public class FightWaitFragment extends Fragment {

    private Context context;
    private FightWaitView waitView;
    private Handler handler;
    private Runnable waitingRunnable;

    private Fight fight;
    private boolean acceptor;
    /**
     * The acceptor's remaining wait, counting down from 60000 ms in 50 ms steps.
     */
    private int remainingMillis;
    /**
     * The next number the countdown shows; it reaches 0 right after 1 is shown.
     */
    private int countdownSeconds;

    /**
     * onFightIsReady runs before the first tick, because the runnable posted with delay 0 runs
     * only after the current code returns to the looper.
     */
    private void startFightCountdown() {
        countdownSeconds = 10;
        Runnable countdownRunnable = createCountdownRunnable();
        handler.postDelayed(countdownRunnable, 0);
        waitView.onFightIsReady();
    }

    private Runnable createCountdownRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                // Stops the countdown once the fragment is detached.
                if (context == null) return;

                // Shows the value, then decrements it: ticks show 10, 9, … 1 one second apart, and
                // after 1 the value is 0, so the fight activity starts 350 ms later.
                waitView.changeTimerTo(countdownSeconds--);
                if (countdownSeconds == 0) {
                    Runnable starter = () ->
                            launchFightActivity();

                    handler.postDelayed(starter, 350);
                    return;
                }

                handler.postDelayed(this, 1000);
            }

            private void launchFightActivity() {
                if (waitView == null) return;
                waitView.startFightActivity();
            }
        };
    }


    public void cancelFight() {
        // Sent with no callback, so its result is never observed.
        FightCancelRequest request = new FightCancelRequest(context, null, fight.getId());
        request.execute();
    }

    private int computeWaitProgress() {
        // Percent of the minute used: with 45000 ms left, (15000/60000)*100 = 25.
        return (int) (((60000 - remainingMillis)/60000f) * 100);
    }

    public Fight getFight() {
        return fight;
    }

    public FightState getState() {
        // Each call builds a new FightState bound to this fight's ID.
        return new FightState(context, fight.getId());
    }

    public boolean isAcceptor() {
        return acceptor;
    }

    public void setAcceptor(boolean acceptor) {
        this.acceptor = acceptor;
    }

    public void setFight(Fight fight) {
        this.fight = fight;
    }

    public Runnable getWaitingRunnable() {
        // Built once and reused, so removeCallbacks in the state poll matches the instance that
        // was posted.
        if (waitingRunnable == null)
            waitingRunnable = new Runnable() {

                @Override
                public void run() {
                    if (waitView == null) return;

                    // When time runs out, the fight is cancelled on the server and the screen
                    // closes; 1200 ticks of 50 ms use up the minute.
                    if (remainingMillis <= 0) {
                        cancelFight();
                        waitView.finishActivity();
                        return;
                    }
                    else {
                        remainingMillis -= 50;
                        waitView.setWaitProgress(computeWaitProgress());
                    }
                    handler.postDelayed(this, 50);
                }
            };

        return waitingRunnable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement FightWaitView.
        waitView = (FightWaitView) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Cleared so a fresh wait runnable is built for this creation.
        waitingRunnable = null;
        remainingMillis = 1 * 60 * 1000;
        handler = new Handler();

        // Both fight and acceptor are read here, so setFight and setAcceptor must run before the
        // fragment is created.
        if (isAcceptor()) {
            handler.postDelayed(getWaitingRunnable(), 50);
            FightState st = getState();
            // The acceptor clears any earlier state and flags for this fight before polling begins.
            st.reset();
            UserPrefs.removeData(context, "confirm_" + fight.getId());
            UserPrefs.removeData(context, "reject_" + fight.getId());
        } else {
            startFightCountdown();
        }


        // First checks after 1 s, then every 500 ms, until a terminal state returns without
        // reposting.
        Runnable updateStateRunnable = new Runnable() {

            @Override
            public void run() {
                if (context == null) return;
                FightState state = getState();
                state.setConfirm(UserPrefs.getData(context, "confirm_" + fight.getId(), false));
                state.setReject(UserPrefs.getData(context, "reject_" + fight.getId(), false));

                if (isAcceptor()) {

                    // A confirmation stops the wait progress and starts the same countdown the
                    // challenger runs.
                    if (state.isConfirmed()) {
                        handler.removeCallbacks(getWaitingRunnable());
                        startFightCountdown();
                        Log.d("palatok", "fight req confirmed");
                        return;
                    } else if (state.isRejected()){
                        UiUtils.showToastLong(context, "Challenger has Rejected the Fight.");
                        Log.d("palatok", "fight req rejected");
                        waitView.finishActivity();
                        return;
                    }
                } else {
                    // The challenger logs while accepted and keeps polling. A cancel stops the
                    // countdown and closes the activity.
                    if (state.isAccepted()) {
                        Log.d("palatok", "fight req accepted");
                    } else if (state.isCancelled()) {
                        // Removes every pending runnable on this handler, including the countdown.
                        handler.removeCallbacksAndMessages(null);
                        UiUtils.showToastLong(context, "Acceptor has Rejected the Fight.");
                        Log.d("palatok", "fight req cancelled");
                        waitView.finishActivity();
                        return;
                    }
                }


                handler.postDelayed(this, 500);
            }

        };
        handler.postDelayed(updateStateRunnable, 1000);

        if (isAcceptor()) {
            Log.d("palatok", "accepting fight");
            FightAcceptRequest request = new FightAcceptRequest(context, new RequestCallback() {

                @Override
                public void onStartRequest() {}

                @Override
                public void onSuccessResponse(Object response) {
                    Log.d("palatok", "fight accept success");
                }

                @Override
                public void onErrorResponse(int status, String message) {

                }

                @Override
                public void onFinishRequest() {

                }
            }, getFight().getId());
            request.execute();
        }

        if (waitView != null && fight != null) {
            // The acceptor puts its own thumbnail into the fight before the fight info is shown.
            if (isAcceptor()) fight.setAcceptor(Thumbnail.createMine(context));
            waitView.setFightInfo(getFight());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        // Every runnable checks context or waitView and stops once they are null.
        waitView = null;
    }

}
