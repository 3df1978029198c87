package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;

import androidx.appcompat.widget.Toolbar;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.views.TouchImageView;

/**
 * Shows one picture full screen with pinch zoom. Extra "url": the picture's address. Opened by
 * tapping a picture in a profile, a news article, a forum post or a reply, so guests may use it.
 */
public class ZoomableImageActivity extends BaseActivity {

    private static final String TAG = ZoomableImageActivity.class.getSimpleName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_zoomable_image;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("");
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
        String url = getIntent().getStringExtra("url");
        if (AppUtils.isEmpty(url)) {
            toast("Picture not found");
            finish();
            return;
        }
        TouchImageView imageView = findViewById(R.id.tivZoomableImage);
        ImageLoader.loadOriginalImage(this, imageView, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);
    }
}
