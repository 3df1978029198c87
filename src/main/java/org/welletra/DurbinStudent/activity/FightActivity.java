/*
 * Runs a fight between a creator and an acceptor. A FightFragment added without a view, under the
 * tag "fight", holds the fight. This activity implements FightViewCallback to draw the running,
 * processing and completed states and the coin update it receives. The exam paper is a local asset
 * page in a WebView with FightBridge exposed to its scripts, and setUserAnswer forwards answers to
 * the fragment. A non-cancelable win dialog counts up the points gained. An interstitial ad is
 * loaded on creation and shown in onDestroy if ready.
 */
package org.welletra.DurbinStudent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.pavlospt.roundedletterview.RoundedLetterView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.FightState;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.TextFormatter;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.FightViewCallback;
import org.welletra.DurbinStudent.bridge.FightBridge;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.fragment.FightFragment;
import org.welletra.DurbinStudent.model.Fight;
import org.welletra.DurbinStudent.model.Problem;
import org.welletra.DurbinStudent.model.Thumbnail;
import org.welletra.DurbinStudent.views.RiseNumberTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FightActivity extends BaseActivity implements FightViewCallback, View.OnClickListener {

    /**
     * Looked up by tag in onCreate so an existing instance, with its fight, is reused after the
     * activity is recreated.
     */
    private FightFragment fightFragment;
    private TextView countdown, creatorName, acceptorName;
    private RoundedLetterView creatorCount, acceptorCount;
    private ImageView creatorAvatar, acceptorAvatar;
    private RelativeLayout loadingPanel;
    private CircularProgressView progressBar;
    private LinearLayout creatorTrophy, acceptorTrophy;
    private MaterialDialog winDialog;
    /**
     * Tens and units digits of the win-dialog counter.
     */
    private RiseNumberTextView tensView, unitsView;
    private Handler handler;
    /**
     * animStep counts from 0 up to pointsGained during the win animation.
     */
    private int animStep = 0, pointsGained = 0, animLimit;
    private AVLoadingIndicatorView fightLoading;
    private InterstitialAd interstitialAd;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fight;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Reads the fight from the intent rather than the fragment; a missing extra would throw here.
     */
    @Override
    protected SpannableString getPageTitle() {
        Fight fight = getIntent().getParcelableExtra("fight");
        return new SpannableString(fight.getChapter().getName());
    }

    /**
     * Continue closes the win dialog; each avatar opens the profile of its player from the
     * fragment's current fight.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                winDialog.dismiss();
                break;
            case R.id.creator_avatar:
                openProfile(fightFragment.getFight().getCreator());
                break;
            case R.id.acceptor_avatar:
                openProfile(fightFragment.getFight().getAcceptor());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creatorAvatar = findViewById(R.id.creator_avatar);
        acceptorAvatar = findViewById(R.id.acceptor_avatar);
        creatorName = findViewById(R.id.creator_name);
        acceptorName = findViewById(R.id.acceptor_name);
        countdown = findViewById(R.id.countdown);
        WebView mWebView = findViewById(R.id.exam_paper);
        creatorCount = findViewById(R.id.creator_count);
        acceptorCount = findViewById(R.id.acceptor_count);
        loadingPanel = findViewById(R.id.loading_panel);
        progressBar = findViewById(R.id.progress_bar);
        creatorTrophy = findViewById(R.id.creator_trophy);
        acceptorTrophy = findViewById(R.id.acceptor_trophy);
        fightLoading = findViewById(R.id.fight_loading);
        handler = new Handler();
        animLimit = 0;
        // Non-cancelable, so the continue button in its custom view is the only way to close it.
        winDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .customView(R.layout.dialog_fight_win, true)
                .cancelable(false)
                .build();
        View container = winDialog.getCustomView();
        if (container != null) {
            tensView = container.findViewById(R.id.digit1);
            unitsView = container.findViewById(R.id.digit2);
            Button continueButton = container.findViewById(R.id.continue_button);
            // The listener is attached only if the layout has the button.
            if (continueButton != null)
                continueButton.setOnClickListener(this);
        }
        // Only a freshly created fragment is given the intent's fight; a reused one keeps the
        // fight it already holds.
        FragmentManager fm = getSupportFragmentManager();
        fightFragment = (FightFragment) fm.findFragmentByTag("fight");
        if (fightFragment == null) {
            fightFragment = new FightFragment();
            fightFragment.setFight((Fight) getIntent().getParcelableExtra("fight"));
            fm.beginTransaction().add(fightFragment, "fight").commit();
        }

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Software rendering is applied to this WebView only.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Page scripts reach the bridge under the name "Palatok".
        mWebView.addJavascriptInterface(new FightBridge(this), "Palatok");
        mWebView.loadUrl("file:///android_asset/fight/index.php");

        // Starts loading the interstitial here so it may be ready by the time onDestroy tries to
        // show it.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Response handler that deliberately does nothing with the opponent-submit result.
     */
    private static void ignoreOpponentSubmitResponse(int success, String response) {

    }

    private void showInterstitialIfLoaded() {
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    @Override
    protected void onDestroy() {
        // Shows the ad if loaded, then deletes the stored confirm_ and reject_ entries for this
        // fight's id. Any exception from that lookup, such as a fragment without a fight, is
        // swallowed so super.onDestroy still runs.
        showInterstitialIfLoaded();
        try {
            UserPrefs.removeData(this, "confirm_" + getFight().getId());
            UserPrefs.removeData(this, "reject_" + getFight().getId());
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void setUserAnswer(int qid, int option) {
        fightFragment.setUserAnswer(qid, option);
    }

    /**
     * Always fills in player info first; the rest runs only while the fight is running.
     */
    @Override
    public void onFightDownload(Fight fight) {
        setFightInfo(fight);
        if (!fight.isRunning(this)) return;
        int cbid = fight.getAcceptor().getId();
        // Acceptors in this id range get generated submissions for the running fight
        if (cbid > 100001 && cbid <= 102952) {
            JSONArray jsonArray = new JSONArray();
            // Seeded with the current time, so each run produces different submissions.
            Random random = new Random(System.currentTimeMillis());
            for (Problem p : fight.getProblems()) {
                JSONObject jo = new JSONObject();
                // xy is 0–100, and values 0–20 skip the problem, so about one in five problems
                // gets no submission. Then 21–40 maps to 1, 41–60 to 2, 61–80 to 3 and 81–100 to
                // 4. For example, xy = 47 gives option 2.
                int xy = random.nextInt(101);
                if (xy > 20 && xy < 102) {
                    try {
                        jo.put("problem_id", p.getId());
                        int option = xy < 41 ? 1 : xy < 61 ? 2 : xy < 81 ? 3 : 4;
                        // nextInt(10) > 5 holds for 6–9, so in 4 of 10 cases the option is
                        // replaced by the correct answer.
                        if (random.nextInt(10) > 5) {
                            option = p.getAnswer();
                        }
                        jo.put("option", option);
                        // The verdict is 1 only when the option matches the problem's answer, e.g.
                        // option 2 against answer 2.
                        jo.put("verdict", option == p.getAnswer() ? 1 : 0);
                        jsonArray.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("fight_id", fight.getId() + "");
            params.put("submissions", jsonArray.toString());
            // The fight id and the JSON array text are posted, and the reply is ignored.
            ApiClient.postRequest(this, "/fight/opponent-submit?", params, FightActivity::ignoreOpponentSubmitResponse);
        }
    }

    @Override
    public void showSnack(String snackMsg, int id) {
        // Id 3 selects the error-styled snackbar; every other id gets the plain one.
        if (id == 3) {
            UiUtils.showErrorSnackBar(this, snackMsg);
        } else {
            UiUtils.showSnackMsg(this, snackMsg);
        }
    }

    /**
     * The gain is the new total minus the stored points, so it must be computed before
     * setUserPoints overwrites the stored value.
     */
    @Override
    public void onCoinUpdate(int coinPlus) {
        pointsGained = coinPlus - UserPrefs.getUserPoints(this);
        animStep = 0;
        animLimit = 10000;
        UserPrefs.setUserPoints(this, coinPlus, false);
        winDialog.show();
        // Every 80 ms it shows animStep as two digits. For a gain of 12 it shows 0/0, 0/1 … 1/2,
        // then 13 > 12 stops it. A gain of 100 or more puts several digits in the tens view. A
        // gain of 0 or less shows 0/0 once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closing the dialog with continue ends the animation at the next tick.
                if (!winDialog.isShowing()) return;
                if (tensView != null)
                    tensView.setText(String.valueOf(animStep / 10));
                if (unitsView != null)
                    unitsView.setText(String.valueOf(animStep % 10));
                if (++animStep > pointsGained) return;
                handler.postDelayed(this, 80);
            }
        }, 0);
    }

    @Override
    public void onExamPaperReady() {
        // Runs on the UI thread so this callback can be called from any thread.
        runOnUiThread(this::hideLoadingPanel);
    }

    @Override
    public Fight getFight() {
        return fightFragment.getFight();
    }

    private void openProfile(Thumbnail who) {
        Intent intent = new Intent(this, OtherProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("min_user", who.getMinUser());
        startActivity(intent);
    }

    /**
     * progressBar is hidden together with the panel.
     */
    private void hideLoadingPanel() {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFightInfo(Fight fight) {
        ImageLoader.loadProfilePicRounded(this, acceptorAvatar, fight.getAcceptor().getImage());
        ImageLoader.loadProfilePicRounded(this, creatorAvatar, fight.getCreator().getImage());
        creatorName.setText(fight.getCreator().getName());
        acceptorName.setText(fight.getAcceptor().getName());
    }

    /**
     * Shows both answer counts and the remaining time in green.
     */
    @Override
    public void onFightRunning(Fight fight, FightState state) {
        creatorCount.setTitleText(String.valueOf(state.getCreatorCount()));
        acceptorCount.setTitleText(String.valueOf(state.getAcceptorCount()));
        countdown.setVisibility(View.VISIBLE);
        countdown.setTextColor(ContextCompat.getColor(this, R.color.material_green500));
        countdown.setText(TextFormatter.formatTime(fight.getRemainingTime(this)));
    }

    @Override
    public void onFightProcessing(Fight fight) {
        // INVISIBLE keeps the countdown's space while the loading indicator shows.
        countdown.setVisibility(View.INVISIBLE);
        fightLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFightCompleted(Fight fight) {
        fightLoading.setVisibility(View.GONE);
        countdown.setVisibility(View.VISIBLE);
        // Winner id 0 means a tie. A match with the creator's id gives the creator the trophy, and
        // any other id gives it to the acceptor.
        int winner = fight.getWinnerId();
        if (winner == 0) {
            countdown.setText(getString(R.string.tie));
            countdown.setTextColor(ContextCompat.getColor(this, R.color.color_text_primary));
        } else if (winner == fight.getCreator().getId()) {
            countdown.setText(getString(R.string.over));
            countdown.setTextColor(ContextCompat.getColor(this, R.color.color_text_secondary));
            creatorTrophy.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.ZoomIn).duration(800).playOn(creatorTrophy);
        } else {
            countdown.setText(getString(R.string.over));
            countdown.setTextColor(ContextCompat.getColor(this, R.color.color_text_secondary));
            acceptorTrophy.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.ZoomIn).duration(800).playOn(acceptorTrophy);
        }
        // After completion the name fields show each player's mark, and the count badges show the
        // number of answers.
        creatorName.setText(String.valueOf(fight.getCreatorMark()));
        acceptorName.setText(String.valueOf(fight.getAcceptorMark()));
        creatorCount.setTitleText(String.valueOf(fight.getCreatorAnswers().size()));
        acceptorCount.setTitleText(String.valueOf(fight.getAcceptorAnswers().size()));
        if (fightFragment.isNeedServerVerdict()) {
            int verdictLimit = animLimit;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked under "fight" rather than the class tag.
        AppUtils.trackPage((DurbinApplication) getApplication(), "fight");
    }
}
