/*
 * Shows another user's profile from a MinUser passed as the "min_user" extra. On first creation on
 * Lollipop or newer, the root layout stays hidden until its first layout pass and then appears
 * through a circular reveal. onCreate fills the points counter and profile picture from the
 * MinUser at once. It then starts two requests in parallel: one for the profile details (cover,
 * class, group, institute and district) and one for the forum counts. Both requests drive the same
 * loading indicator. The cover and profile images open full screen when tapped, and two sections
 * can be expanded and collapsed.
 */
package org.welletra.DurbinStudent.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.wang.avi.AVLoadingIndicatorView;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.MinUser;
import org.welletra.DurbinStudent.views.RiseNumberTextView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OtherProfile displays another user's profile; the user is passed in the intent as "min_user".
 */
@SuppressLint("SetTextI18n")
public class OtherProfile extends BaseActivity {
    /**
     * Shared by both requests, so its visibility reflects whichever request's callback ran last.
     */
    private AVLoadingIndicatorView loadingIndicator;
    private CoordinatorLayout rootLayout;
    /**
     * Filled lazily from the intent by getPageTitle or onCreate, whichever runs first. Later code
     * dereferences it, so the extra must be present.
     */
    private MinUser minUser;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_other_profile;
    }

    @Override
    protected SpannableString getPageTitle() {
        if (minUser == null) {
            minUser = (MinUser) getIntent().getSerializableExtra("min_user");
        }
        return new SpannableString(UserPrefs.getShowableName(minUser));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with a no-move animation for both sides, so the circular
        // reveal is the visible entrance.
        overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move);
        super.onCreate(savedInstanceState);
        loadingIndicator = findViewById(R.id.avlivLoading);
        loadingIndicator.setVisibility(View.GONE);
        rootLayout = findViewById(R.id.clOtherProfile);
        // Skipped when the activity is recreated with saved state, so the reveal does not play
        // again. The version check is there because createCircularReveal needs API 21.
        if (null == savedInstanceState && AppUtils.isAboveLollipop()) {
            OtherProfile.this.prepareRevealAnimation();
        }

        if (minUser == null) {
            minUser = (MinUser) getIntent().getSerializableExtra("min_user");
        }

        RiseNumberTextView rntvCoin = findViewById(R.id.rntvCoinsOtherProfile);
        // Counts up from 0 to the user's points over 1000 ms.
        rntvCoin.setFromNumber(0).withNumber(minUser.getPoint()).setDuration(1000).start();

        ImageView ivProPic = findViewById(R.id.ivUserProfile);
        String profilePicUrl = minUser.getProfilePicUrl();
        ImageLoader.loadProfilePicRounded(this, ivProPic, profilePicUrl);
        // The lambda captures profilePicUrl, so a tap opens the same URL that was loaded above.
        ivProPic.setOnClickListener(view -> OtherProfile.this.onProfilePicClick(profilePicUrl, view));


        loadProfileInfo();
        loadForumStats();

        //expand/collapse section toggles
        findViewById(R.id.llStudyNetProfile).setOnClickListener(view -> OtherProfile.this.toggleStudyNetItems(view));
        findViewById(R.id.llExamProfile).setOnClickListener(view -> OtherProfile.this.toggleExamItems(view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }



    /**
     * The layout has no size until it is measured, so the reveal waits for the first global
     * layout. The listener then removes itself, so the reveal runs only once. Below API 16 only
     * the older removal method exists, which is why there is a version branch.
     */
    private void prepareRevealAnimation() {

        // hidden until the reveal animation runs after layout
        rootLayout.setVisibility(View.INVISIBLE);

        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    startRevealAnimation();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @TargetApi(21)
    private void startRevealAnimation() {
        // get the center for the clipping circle
        int cx = (rootLayout.getWidth()) / 2;
        int cy = (rootLayout.getHeight()) / 2;

        // get the final radius for the clipping circle
        float finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, 0, finalRadius);


        anim.setDuration(1000);

        // make the view visible and start the animation
        rootLayout.setVisibility(View.VISIBLE);

        anim.start();
    }

    private void loadProfileInfo() {

        // handleProfileInfoResponse fills the views, and the progress callback switches the shared
        // indicator.
        ApiClient.getRequest(this, "/profile/other/info?user_id=" + minUser.getId(),
                (resultCode, response) -> handleProfileInfoResponse(resultCode, response),
                isLoading -> setProgressVisible(isLoading));
    }

    private void setProgressVisible(boolean isVisible) {
        loadingIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }




    private void onCoverClick(String coverPicUrl, View view) {
        openZoomableImage(coverPicUrl);
    }

    private void onProfilePicClick(String proPicUrl, View view) {
        openZoomableImage(proPicUrl);
    }

    private void openZoomableImage(String url) {
        // Nothing opens when AppUtils.isEmpty reports the URL as empty.
        if (!AppUtils.isEmpty(url)) {
            Intent intent = new Intent(this, ZoomableImageActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    private void toggleStudyNetItems(View view) {
        View llStudyNet = findViewById(R.id.llStudyNetItemsProfile);
        // Any visibility other than GONE, including INVISIBLE, collapses the section.
        if (llStudyNet.getVisibility() == View.GONE) {
            AppUtils.expand(llStudyNet);
        } else {
            AppUtils.collapse(llStudyNet);
        }
    }

    private void toggleExamItems(View view) {
        View flExamItems = findViewById(R.id.flExamItemsProfile);
        // The exam section follows the same rule as toggleStudyNetItems.
        if (flExamItems.getVisibility() == View.GONE) {
            AppUtils.expand(flExamItems);
        } else {
            AppUtils.collapse(flExamItems);
        }
    }


    /**
     * Binds the profile details: the cover image, which opens full screen on tap, the class and
     * group text from AppUtils.getClassGroupText with the isBengali flag, the institute name, and
     * the district when there is one.
     */
    private void bindProfileInfo(String coverPicUrl, final int userClass, int group,
                                 final String instituteName, String userLocation) {
        ImageView ivCover = findViewById(R.id.ivCoverProfile);
        ImageLoader.loadCoverImage(this, ivCover, coverPicUrl);
        ivCover.setOnClickListener(view -> OtherProfile.this.onCoverClick(coverPicUrl, view));


        TextView tvClassGroup = findViewById(R.id.tvClassGroupProfile);
        tvClassGroup.setText(AppUtils.getClassGroupText(userClass, group, isBengali));

        TextView tvInstitute = findViewById(R.id.tvInstituteProfile);
        tvInstitute.setText(instituteName);

        TextView tvLocation = findViewById(R.id.tvDistrictOtherProfile);
        // The district is shown only when it is longer than two characters. For example, "" or
        // "NA" leaves the view untouched, while a value like "abc" is set and expanded into view.
        if (userLocation != null && userLocation.length() > 2) {
            tvLocation.setText(userLocation);
            AppUtils.expand(tvLocation);
        }
    }

    private void loadForumStats() {
        ApiClient.getRequest(this, "/profile/other/forum?user_id=" + minUser.getId(),
                (resultCode, response) -> handleForumResponse(resultCode, response),
                isLoading -> setForumProgressVisible(isLoading));
    }

    private void setForumProgressVisible(boolean isVisible) {
        loadingIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void handleForumResponse(int resultCode, String response) {
        // Hidden first for any result, so failures also clear the indicator.
        loadingIndicator.setVisibility(View.GONE);
        if (resultCode == 1) {
            try {
                JSONObject jo = new JSONObject(response);
                JSONObject data = jo.getJSONObject("data");
                // The counts are read from "data" in the order post, reply, like, report, right,
                // each with 0 as the third argument to getIntJ.
                setSocialCounts(AppUtils.getIntJ(data, "post", 0),
                        AppUtils.getIntJ(data, "reply", 0),
                        AppUtils.getIntJ(data, "like", 0),
                        AppUtils.getIntJ(data, "report", 0),
                        AppUtils.getIntJ(data, "right", 0)
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each count becomes text by string concatenation; for example, 12 is shown as "12".
     */
    private void setSocialCounts(int post, int reply, int like, int report, int right) {
        TextView tvSNQuestionCountProfile = findViewById(R.id.tvSNQuestionCountProfile);
        tvSNQuestionCountProfile.setText(post + "");

        TextView tvSNReplyCountProfile = findViewById(R.id.tvSNReplyCountProfile);
        tvSNReplyCountProfile.setText(reply + "");

        TextView tvSNLikeCountProfile = findViewById(R.id.tvSNLikeCountProfile);
        tvSNLikeCountProfile.setText(like + "");

        TextView tvSNReportCountProfile = findViewById(R.id.tvSNReportCountProfile);
        tvSNReportCountProfile.setText(report + "");


    }

    private void handleProfileInfoResponse(int resultCode, String response) {
        loadingIndicator.setVisibility(View.GONE);
        // Only resultCode 1 binds data; any other code leaves the views as laid out. A response
        // without "data" throws, and the error is only logged.
        if (resultCode == 1) {
            try {
                JSONObject jo = new JSONObject(response);
                JSONObject data = jo.getJSONObject("data");
                // "banner" feeds the cover image, and "district" feeds the location line.
                bindProfileInfo(AppUtils.getStringJ(data, "banner"),
                        AppUtils.getIntJ(data, "class"),
                        AppUtils.getIntJ(data, "group"),
                        AppUtils.getStringJ(data, "institute"),
                        AppUtils.getStringJ(data, "district")
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
