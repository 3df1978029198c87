package org.welletra.DurbinStudent.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.TutorialPagerAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.MessageReceiver;
import org.welletra.DurbinStudent.model.VideoItem;

/**
 * Online playback of a tutorial video (the one not downloaded). Extra "video": the VideoItem;
 * "tut_video_list" (a JSON array of ids) may come along and is not needed here. The video plays
 * from its YouTube id in a web view. Below it, TutorialPagerAdapter hosts TutTimelistFragment, which
 * calls GET /v3/tutorial/show (where the server charges the video's points and closes this screen
 * on "not enough points"), lists the time marks (a tap seeks the player through
 * Callback&lt;Integer&gt;) and hands the description over through MessageReceiver.
 */
public class TutorialPlayActivity extends BaseActivity implements Callback<Integer>, MessageReceiver {

    private static final String TAG = TutorialPlayActivity.class.getSimpleName();
    private static final String YOUTUBE_EMBED_PAGE = "https://www.youtube.com/embed/";

    private VideoItem video;
    private WebView playerView;
    private TextView descriptionView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tut_play;
    }

    @Override
    protected SpannableString getPageTitle() {
        // Runs inside super.onCreate, so the extra is read here too.
        if (video == null) {
            video = (VideoItem) getIntent().getSerializableExtra("video");
        }
        return new SpannableString(video == null ? getString(R.string.txt_title_e_learning) : video.getTitle(isBengali));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isSecurityRequired() {
        return true;
    }

    @Override
    protected boolean isToShowNotif() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (video == null) {
            video = (VideoItem) getIntent().getSerializableExtra("video");
        }
        if (video == null) {
            toast("Video not found");
            finish();
            return;
        }

        descriptionView = findViewById(R.id.tvDescTutPlay);
        descriptionView.setVisibility(View.GONE);

        setUpPlayer();
        playFrom(0);

        ViewPager pager = findViewById(R.id.vpTutPlay);
        pager.setAdapter(new TutorialPagerAdapter(getFragmentManager(), video));
        TabLayout tabs = findViewById(R.id.tabsTutPlay);
        tabs.setupWithViewPager(pager);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpPlayer() {
        playerView = findViewById(R.id.wvPlayerTutPlay);
        WebSettings settings = playerView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        playerView.setWebChromeClient(new WebChromeClient());
        playerView.setWebViewClient(new WebViewClient());
    }

    /**
     * Loads the video's player page starting at the given second.
     */
    private void playFrom(int seconds) {
        String videoId = video.getYoutubeVideoId();
        if (AppUtils.isEmpty(videoId)) {
            playerView.setVisibility(View.GONE);
            findViewById(R.id.tvNoOnlineTutPlay).setVisibility(View.VISIBLE);
            return;
        }
        playerView.loadUrl(YOUTUBE_EMBED_PAGE + videoId + "?autoplay=1&rel=0&start=" + Math.max(0, seconds));
    }

    /**
     * A tapped time mark, in seconds from the start.
     */
    @Override
    public void callback(Integer seconds) {
        if (seconds != null && video != null) {
            playFrom(seconds);
        }
    }

    /**
     * The video's description, from the details fragment.
     */
    @Override
    public void passMessage(String message) {
        if (descriptionView == null) {
            return;
        }
        boolean hasText = !AppUtils.isEmpty(message);
        descriptionView.setText(hasText ? message : "");
        descriptionView.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        if (playerView != null) {
            playerView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (playerView != null) {
            playerView.destroy();
            playerView = null;
        }
        super.onDestroy();
    }
}
