/*
 * Runs a timed contest in a WebView that loads a local asset page, while a headless
 * ContestFragment holds the contest and receives the user's answers. A ContestBridge is exposed to
 * the page's JavaScript, and the ContestCallback methods here update the timer text, fade out the
 * loading panel, pass answers to the fragment and offer the rank list. Pressing back while the
 * contest is running asks for confirmation first. An interstitial ad is requested on each resume
 * and shown when the activity is destroyed, if it has finished loading.
 */
package org.welletra.DurbinStudent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.bridge.ContestBridge;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.fragment.ContestFragment;
import org.welletra.DurbinStudent.listener.ContestCallback;
import org.welletra.DurbinStudent.model.Contest;

public class ContestActivity extends BaseActivity implements ContestCallback {
  /**
   * Headless fragment registered under the tag "contest"; it owns the contest, so getContest and
   * setUserAnswer delegate to it.
   */
  private ContestFragment contestFragment;
  private TextView timerView;
  private RelativeLayout loadingPanel;
  private Handler handler;
  /**
   * Once true, back no longer asks for confirmation.
   */
  private boolean exitConfirmed = false;
  private InterstitialAd interstitialAd;

  @Override
  public Contest getContest() {
    return contestFragment.getContest();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_contest;
  }

  @Override
  protected SpannableString getPageTitle() {
    Contest contest = getIntent().getParcelableExtra("contest");
    return new SpannableString(contest.getName());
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
  public void onBackPressed() {
    // Asks only while no exit has been confirmed and the contest is running; otherwise back
    // behaves normally.
    if (!exitConfirmed & getContest().isRunning(this)) {
      UiUtils.showMatConfirmation(this,
          "Thanks for Your Participation",
          "Your answers are submitted & it is safe to exit.\n" +
          "Please note - your answers will not be loaded again, " +
          "but you can always resubmit those during contest time.\n\n" +
          "Are you sure to exit?",
          null,
          "EXIT NOW",
          "Continue Contest",
          () -> exitContest(),
          null
      );
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  public void onContestCompleted() {
    timerView.setText("Contest Over");
  }

  @Override
  public void onContestDownload() {
    YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeOut);
    composer.duration(1000L).playOn(loadingPanel);

    // The panel fades over 1000 ms and is set to GONE 1000 ms later, once the fade has finished.
    handler.postDelayed(() -> hideLoadingPanel(), 1000L);
  }

  @Override
  public void onContestRunning(Contest contest) {
    if (timerView != null) {
      // Despite its name the value is the remaining time in seconds, shown as minutes and seconds:
      // 125 gives "02:05".
      int elapsedSeconds = contest.getRemainingTime(this);
      String time = String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60);
      timerView.setText(time);
    }
  }

  @Override
  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WebView webView = findViewById(R.id.exam_paper);
    timerView = findViewById(R.id.contest_time);
    loadingPanel = findViewById(R.id.loading_panel);

    handler = new Handler();

    // headless fragment to keep touch of progress
    FragmentManager fm = getSupportFragmentManager();
    // A fragment already registered under "contest", as after recreation, is reused; a new one is
    // made from the intent extra only when none exists.
    contestFragment = (ContestFragment) fm.findFragmentByTag("contest");
    if (contestFragment == null) {
      contestFragment = new ContestFragment();
      contestFragment.setContest((Contest) getIntent().getParcelableExtra("contest"));
      fm.beginTransaction()
          .add(contestFragment, "contest")
          .commit();
    }

    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    // JavaScript is enabled above so that the page can reach the ContestBridge through the name
    // "Palatok".
    webView.addJavascriptInterface(new ContestBridge(this), "Palatok");
    webView.loadUrl("file:///android_asset/contest/index.php");
  }

  @Override
  protected void onDestroy() {
    // Shows the ad before the base teardown runs, if one finished loading.
    showInterstitialIfLoaded();
    super.onDestroy();
  }

  @Override
  public void onExamPaperReady() { }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppUtils.trackPage((DurbinApplication) getApplication(), "contest");
    // Each resume replaces the previous ad object with a new request; failures are only printed.
    loadInterstitialAd();
  }

  @Override
  public void setUserAnswer(int qIdx, int aIdx) {
    contestFragment.setUserAnswer(qIdx, aIdx);
  }

  @Override
  public void showRankListPrompt() {
    new MaterialDialog.Builder(this)
        .theme(Theme.LIGHT)
        .title("Contest is over !")
        .content("Do you want to see the rank list now ?")
        .positiveText("YES")
        .negativeText("NO")
        .onPositive((dialog, which) -> onRankListConfirmed(dialog, which))
        .build()
        .show();

  }

  @Override
  public void showSnack(String str, int type) {
    // Type 3 shows an error snackbar; any other type shows a plain message.
    if (type == 3) {
      UiUtils.showErrorSnackBar(this, str);
    }
    else {
      UiUtils.showSnackMsg(this, str);
    }
  }

  private void loadInterstitialAd(){
    try {
      interstitialAd = new InterstitialAd(this);
      interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      AdRequest adRequest = new AdRequest.Builder().build();
      interstitialAd.loadAd(adRequest);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void hideLoadingPanel() {
    if (loadingPanel != null) {
      loadingPanel.setVisibility(View.GONE);
    }
  }

  private void onRankListConfirmed(MaterialDialog dialog, DialogAction which) {
    openRankList();
  }

  private void showInterstitialIfLoaded() {
    if(interstitialAd != null && interstitialAd.isLoaded()){
      interstitialAd.show();
    }

  }

  private void exitContest() {
    // Calls the base back handling directly, skipping this class's confirmation check.
    exitConfirmed = true;
    super.onBackPressed();
  }

  private void openRankList() {
    Intent intent = new Intent(this, RankListActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("contest", contestFragment.getContest());
    startActivity(intent);
  }
}
