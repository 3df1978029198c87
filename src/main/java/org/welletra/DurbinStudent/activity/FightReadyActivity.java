/*
 * Shows the waiting and countdown screen before an online fight, and hands the matching work to a
 * view-less FightWaitFragment. onCreate reads the Fight and the acceptor flag from the launching
 * intent and passes them to the fragment. The fragment then drives the screen back through the
 * FightWaitView callbacks: it fills in player and chapter info, moves the progress bar, switches
 * to the ready panel and ticks the countdown. The fragment holds the shared state, so cancelling
 * and starting the fight both go through it, and startFightActivity takes the fight from it rather
 * than from the intent.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.listener.FightWaitView;
import org.welletra.DurbinStudent.fragment.FightWaitFragment;
import org.welletra.DurbinStudent.model.Fight;

public class FightReadyActivity extends BaseActivity implements FightWaitView, View.OnClickListener {

    ImageView creatorAvatar, acceptorAvatar;
    TextView creatorName, acceptorName, chapterName, countdownText;
    LinearLayout waitingPanel, readyPanel;
    ProgressBar progressBar;
    Button cancelButton;

    /**
     * Looked up by tag rather than only created, so a recreated activity reattaches to the
     * fragment the manager restored instead of adding a second one.
     */
    private FightWaitFragment fightReadyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        creatorAvatar = findViewById(R.id.creator_avatar);
        acceptorAvatar = findViewById(R.id.acceptor_avatar);
        creatorName = findViewById(R.id.creator_name);
        acceptorName = findViewById(R.id.acceptor_name);
        chapterName = findViewById(R.id.chapter_name);
        waitingPanel = findViewById(R.id.waiting_panel);
        readyPanel = findViewById(R.id.ready_panel);
        progressBar = findViewById(R.id.linear_progress);
        countdownText = findViewById(R.id.countdown);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        Intent intent = getIntent();
        Fight fight = intent.getParcelableExtra("fight");
        // A missing extra defaults to false, so the screen then acts as the creator side.
        boolean isAcceptor = intent.getBooleanExtra("type", false);

        cancelButton.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        fightReadyFragment = (FightWaitFragment) fm.findFragmentByTag("fight_ready");

        // The fight and role are set only on a fresh fragment; a restored one keeps what it
        // already had.
        if (fightReadyFragment == null) {
            fightReadyFragment = new FightWaitFragment();
            fightReadyFragment.setFight(fight);
            fightReadyFragment.setAcceptor(isAcceptor);
            // Added with no container, so the fragment has no view of its own and only reports
            // back through this activity.
            fm.beginTransaction().add(fightReadyFragment, "fight_ready").commit();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fight_ready;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Online Fight");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            fightReadyFragment.cancelFight();
            finishActivity();
        }
    }

    @Override
    public void changeTimerTo(int time) {
        if (countdownText != null) {
            countdownText.setText(String.valueOf(time));
            // false lets each loaded animation keep its own interpolator; both run together, so
            // the number grows while it fades out.
            AnimationSet countdownAnim = new AnimationSet(false);
            countdownAnim.addAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
            countdownAnim.addAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            countdownText.startAnimation(countdownAnim);
        }
    }

    @Override
    public void onFightIsReady() {
        if (waitingPanel != null) waitingPanel.setVisibility(View.GONE);
        if (readyPanel != null) {
            // The countdown shows 10 at the moment the ready panel appears.
            changeTimerTo(10);
            readyPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setWaitProgress(int prog) {
        if (progressBar != null) progressBar.setProgress(prog);
    }

    @Override
    public void setFightInfo(Fight fight) {
        // Expects creator, acceptor and chapter to be set on the fight; if any of them is null,
        // this throws.
        ImageLoader.loadProfilePicRounded(this, acceptorAvatar, fight.getAcceptor().getImage());
        ImageLoader.loadProfilePicRounded(this, creatorAvatar, fight.getCreator().getImage());
        creatorName.setText(fight.getCreator().getName());
        acceptorName.setText(fight.getAcceptor().getName());
        chapterName.setText(fight.getChapter().getName());
    }

    @Override
    public void startFightActivity() {
        Intent fightView = new Intent(this, FightActivity.class);
        fightView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the fragment's copy of the fight, and finishing afterwards keeps Back from
        // returning to this waiting screen.
        fightView.putExtra("fight", fightReadyFragment.getFight());
        startActivity(fightView);
        finishActivity();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, not just on first creation.
        AppUtils.trackPage((DurbinApplication) getApplication(), "fight_ready");
    }
}
