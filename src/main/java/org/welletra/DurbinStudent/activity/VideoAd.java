package org.welletra.DurbinStudent.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;

/**
 * The bKash how-to video. Extra "url": the video's YouTube id. The app has no YouTube player, so
 * this screen names the video and offers to open it in the YouTube app or the browser; Close
 * returns to the caller. Nothing is fetched until the user asks to watch.
 */
public class VideoAd extends BaseActivity {

    private static final String YOUTUBE_WATCH_PAGE = "https://www.youtube.com/watch?v=";

    private String videoId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_ad;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("bKash how-to video");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isGuestAllowed() {
        return true;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("url");
        TextView idView = findViewById(R.id.tvVideoIdVideoAd);
        if (AppUtils.isEmpty(videoId)) {
            idView.setText("No video to show.");
            findViewById(R.id.btnWatchVideoAd).setEnabled(false);
        } else {
            idView.setText("YouTube video: " + videoId);
            findViewById(R.id.btnWatchVideoAd).setOnClickListener(v -> watchVideo());
        }
        findViewById(R.id.btnCloseVideoAd).setOnClickListener(v -> finish());
    }

    private void watchVideo() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_WATCH_PAGE + videoId)));
        } catch (ActivityNotFoundException e) {
            toast("No app can play this video.");
        }
    }
}
