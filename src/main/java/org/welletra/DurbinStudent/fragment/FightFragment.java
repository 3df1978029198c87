/*
 * Runs one fight screen: downloads the fight's full data, polls its progress and reports each
 * phase to the hosting activity through FightViewCallback. onCreate starts loadFight and posts a
 * poller on a Handler. The poller waits for full data, then reports the fight as running every
 * second. Once the fight is finished, the poller either reports it completed or first fetches the
 * server verdict. Answers go out one at a time through submitAnswer, and the returned count is
 * stored in a FightState keyed by fight ID. setFight must be called before creation, and context
 * and listener are null while detached.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.api.FightAnswerRequest;
import org.welletra.DurbinStudent.api.FightShowRequest;
import org.welletra.DurbinStudent.api.FightVerdictRequest;
import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.FightViewCallback;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Fight;
import org.json.JSONException;
import org.json.JSONObject;

public class FightFragment extends Fragment{
    private Fight fight;
    private Context context;
    private FightViewCallback listener;
    private Handler handler;
    /**
     * Becomes true once the poller has seen the fight still running. A fight already finished at
     * its first full check is reported completed without asking the server for a verdict.
     */
    private boolean needServerVerdict;

    // Waits for the full fight info, then reschedules itself every second while the fight runs.
    private Runnable createPoller() {
        return new Runnable() {
            @Override
            public void run() {
                // Once detached, polling stops without rescheduling itself.
                if(listener == null){
                    return;
                }

                // Until the download has filled in the fight, check again every 500 ms. A failed
                // download is retried while attached, so this loops until one succeeds.
                if(!fight.hasFullInfo()){
                    handler.postDelayed(this, 500);
                    return;
                }

                if(fight.isFinished(context)){
                     // Example: a fight seen running at one tick and finished at the next has this
                     // flag set, so the view is told it is processing and the final result comes
                     // from FightVerdictRequest.
                     if(needServerVerdict){
                        listener.onFightProcessing(fight);
                        loadCompletedFight();
                    } else {
                        listener.onFightCompleted(fight);
                    }
                } else {
                    needServerVerdict = true;
                     // A fresh FightState for this fight ID is built on each tick and passed to
                     // the view with the fight.
                     FightState state = new FightState(context,fight.getId());
                     listener.onFightRunning(fight, state);
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    private void submitAnswer(int position) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onSuccessResponse(Object object) {
                // Context is null after detach, so a late reply is ignored and its count is not
                // stored.
                if(context != null){
                    JSONObject rObj = (JSONObject) object;
                    try {
                        updateCount(rObj.getInt("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(int statusCode, String message) {

            }

            @Override
            public void onFinishRequest() {

            }
        };
        FightAnswerRequest request = new FightAnswerRequest(context, callback);

        // Any exception while building the payload, such as from looking up the problem at this
        // position, abandons the submission before anything is sent.
        try {
            request.addData("fight_id", fight.getId());
            request.addData("user_id", UserPrefs.getUserID(context));
            request.addData("problem_id", fight.getProblem(position).getId());
            request.addData("option", fight.getProblem(position).getSelected());
            request.addData("verdict", fight.getProblem(position).getVerdict());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        request.execute();
    }

    private void applyCompletedFight(JSONObject object) {
        try {
            fight.setFullData(context, object);
            // The coin total is optional in the verdict reply. The fight is reported completed
            // either way, unless parsing its data throws first.
            if(object.has("point_me")){
                listener.onCoinUpdate(object.getInt("point_me"));
            }
            listener.onFightCompleted(fight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadCompletedFight() {
        FightVerdictRequest request = new FightVerdictRequest(context, new RequestCallback() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onSuccessResponse(Object object) {
                if(listener != null){
                    applyCompletedFight((JSONObject) object);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, String message) {
                if(listener != null){
                    // Retries immediately, with no delay, for as long as the fragment stays
                    // attached.
                    loadCompletedFight();
                }
            }

            @Override
            public void onFinishRequest() {

            }
        }, fight.getId());
        request.execute();
    }

    private void updateCount(int i) {
        FightState state = new FightState(context,fight.getId());
        // The count goes to the creator's side when the current user created the fight, and to the
        // acceptor's side otherwise.
        if(fight.getCreator().getId() == UserPrefs.getUserID(context)){
            state.setCreatorCount(i);
        } else {
            state.setAcceptorCount(i);
        }
    }

    private void applyFightDownload(JSONObject object) {
        try {
            fight.setFullData(context, object);
            listener.onFightDownload(fight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFight() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onSuccessResponse(Object object) {
                if(listener != null){
                    applyFightDownload((JSONObject) object);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, String message) {

            }

            @Override
            public void onFinishRequest() {
                // When a request ends with the data still incomplete, another download is
                // scheduled one second later and runs only if the fragment is attached by then.
                if(!fight.hasFullInfo()){
                    handler.postDelayed(() -> { if(listener != null) loadFight(); }, 1000);
                }
            }
        };

        FightShowRequest request = new FightShowRequest(context, callback, fight.getId());
        request.execute();
    }

    public Fight getFight() {
        return fight;
    }

    public boolean isNeedServerVerdict() {
        return needServerVerdict;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        this.listener = (FightViewCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        needServerVerdict = false;
        loadFight();
        if(listener != null){
            // The fight may still lack full info here, because the download has only just started.
            listener.setFightInfo(getFight());
        }
        // Bound to the looper of the thread running onCreate, so the poller and the retries run on
        // that thread.
        handler = new Handler();
        handler.postDelayed(createPoller(), 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        listener = null;
    }

    public void setFight(Fight fight) {
        this.fight = fight;
    }

    /**
     * Records the chosen option on the problem first, so the submitted request carries the new
     * selection.
     */
    public void setUserAnswer(int position, int answer) {
        try {
            fight.getProblem(position).setSelected(answer);
            submitAnswer(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
