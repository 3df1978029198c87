/*
 * Shows a dialog with the acceptor's avatar, name and institute for the fight passed in the
 * "fight" intent extra, and lets the user accept or cancel it. Accept sends a confirm request; on
 * success it opens FightReadyActivity with the same fight. Cancel sends a reject request. Each
 * outcome dismisses the dialog and finishes the activity. Meanwhile a Handler checks FightState
 * every 500 ms and closes everything once the fight is reported cancelled. The context field
 * doubles as the stop signal for that loop.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.api.FightConfirmRequest;
import org.welletra.DurbinStudent.api.FightRejectRequest;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Fight;

/**
 * Activity which invites user to accept a particular fight.
 */

public class FightAcceptActivity extends AppCompatActivity {

    private static final String TAG = FightAcceptActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate and used by the dialog, both requests and the poller; each
     * of them calls methods on it directly.
     */
    private Fight fight;
    /**
     * Kept so request callbacks and the poller can dismiss it; they null-check it first.
     */
    private MaterialDialog dialog;
    /**
     * Non-null only between onCreate and onDestroy, and the polling runnable treats null as the
     * signal to stop.
     */
    private Context context;
    private Handler handler;

    /**
     * Static accessor so the anonymous callback in confirmFight can log under this class's tag.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Sends a confirm request for the fight's id; both success and error close the dialog and
     * finish this activity.
     */
    private void confirmFight() {
        Logger.d(TAG, "confirmFight");
        RequestCallback apiRequestListener = new RequestCallback() {
            @Override
            public void onStartRequest() {
                Logger.d(FightAcceptActivity.getLogTag(), "confirmFight : ApiRequestListener-> onStartRequest :: fight = " + fight.toString());
            }

            @Override
            public void onErrorResponse(int status, String error) {
                // An empty server error is replaced by a generic message.
                UiUtils.showToastShort(FightAcceptActivity.this, AppUtils.isEmpty(error) ? "Can't accept this fight." : error);
                if (dialog != null) dialog.dismiss();
                finish();
            }

            @Override
            public void onSuccessResponse(Object data) {
                Intent intent = new Intent(FightAcceptActivity.this, FightReadyActivity.class);
                // The ready screen is started in a new task before this activity finishes, so the
                // fight carries on there.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fight", fight);
                startActivity(intent);
                if (dialog != null) dialog.dismiss();
                finish();
            }

            @Override
            public void onFinishRequest() {
            }
        };
        FightConfirmRequest fightConfirmRequest = new FightConfirmRequest(this, apiRequestListener, fight.getId());
        fightConfirmRequest.execute();
    }

    /**
     * Both outcomes close this screen; the error text points the user to the fight list, since the
     * fight was not rejected.
     */
    private void rejectFight() {
        RequestCallback apiRequestListener = new RequestCallback() {
            @Override
            public void onStartRequest() {
            }

            @Override
            public void onErrorResponse(int status, String error) {
                UiUtils.showToastShort(FightAcceptActivity.this, AppUtils.isEmpty(error) ? "Fight Rejection Failed!\nAccess the fight from the fight-list." : error);
                if (dialog != null) dialog.dismiss();
                finish();
            }

            @Override
            public void onSuccessResponse(Object data) {
                if (dialog != null) dialog.dismiss();
                finish();
            }

            @Override
            public void onFinishRequest() {
            }
        };
        FightRejectRequest fightRejectRequest = new FightRejectRequest(this, apiRequestListener, fight.getId());
        fightRejectRequest.execute();
    }

    /**
     * autoDismiss(false) keeps the dialog open after a button press until the request callback
     * dismisses it, so it stays visible while the request runs.
     */
    private void showFightDialog() {
        Logger.d(TAG, "showFightDialog");

        dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("Challenge Accepted")
                .customView(R.layout.dialog_fight_accept, false)
                .positiveText("Accept")
                .negativeText("Cancel")
                .onPositive(createConfirmListener())
                .onNegative(createRejectListener())
                .autoDismiss(false)
                .cancelable(true)
                .build();

        View view = dialog.getCustomView();
        // Without a custom view the dialog still shows, only without the acceptor details.
        if (view != null) {
            ImageView iconView = view.findViewById(R.id.avatar);
            TextView nameView = view.findViewById(R.id.username);
            TextView instituteView = view.findViewById(R.id.institute);

            // Shows the acceptor's picture, name and institute.
            ImageLoader.loadProfilePicRounded(this, iconView, fight.getAcceptor().getImage());
            nameView.setText(fight.getAcceptor().getName());
            instituteView.setText(fight.getAcceptor().getInstitute());
        }

        dialog.show();
    }

    /**
     * The lambda's dialog parameter shadows the field; the field is what the callbacks later
     * dismiss.
     */
    private MaterialDialog.SingleButtonCallback createConfirmListener() {
        Logger.d(TAG, "getConfirmListener");
        return (dialog, action) -> onAcceptClicked(dialog, action);
    }

    private void onAcceptClicked(MaterialDialog dialog, DialogAction action) {
        confirmFight();
    }

    private MaterialDialog.SingleButtonCallback createRejectListener() {
        Logger.d(TAG, "getRejectListener");
        return (dialog, action) -> onRejectClicked(dialog, action);
    }

    private void onRejectClicked(MaterialDialog dialog, DialogAction action) {
        rejectFight();
    }

    /**
     * fight must be loaded before showFightDialog, which reads the acceptor from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight_acceppt);
        context = this;
        handler = new Handler();
        fight = getIntent().getParcelableExtra("fight");
        showFightDialog();
        // Polls every 500 ms: it builds a FightState for the fight's id and, when it reports
        // cancelled, dismisses the dialog and finishes. The runnable reschedules itself at the end
        // of each run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After onDestroy clears context, the runnable returns before reposting, which
                // ends the loop.
                if (context == null) return;
                FightState state = new FightState(context, fight.getId());
                if (state.isCancelled()) {
                    Log.d("palatok", "finishing accept activity");
                    if (dialog != null) dialog.dismiss();
                    finish();
                }
                handler.postDelayed(this, 500);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals the polling runnable to stop.
        context = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }
}
