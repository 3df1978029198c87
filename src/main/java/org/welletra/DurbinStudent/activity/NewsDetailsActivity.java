/*
 * Shows one news article and lets the user like, bookmark and share it. onCreate takes the article
 * id from either a serialized "news" extra or a "news_id" extra. It renders any copy held in
 * NewsStorage through showNewsData and then requests fresh details, which onFetchNewsResponse
 * saves and renders again. Like and bookmark post to the server and, on response code 1, flip the
 * local state and save the article back to storage. Sharing goes through either the Facebook share
 * dialog or a system chooser, whose return posts a share-count update. All requests drive the same
 * loading indicator, and the news field is the state most handlers read.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;
import com.wefika.flowlayout.FlowLayout;

import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NewsStorage;
import org.welletra.DurbinStudent.model.News;
import org.welletra.DurbinStudent.model.Tag;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends BaseActivity {
    /**
     * Used as the logging tag and as the page name passed to page tracking in onResume.
     */
    private static final String TAG = NewsDetailsActivity.class.getSimpleName();
    /**
     * Current article; it can stay null until a stored copy or a server response arrives, which is
     * why the click handlers check it first.
     */
    private News news;
    private TextView likeCounter;
    private TextView shareCounter;
    private TextView seenCounter;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Loaded in onCreate and shown in onDestroy only if loading has finished by then.
     */
    private InterstitialAd interstitialAd;
    private FloatingActionButton bookmarkButton;
    private CallbackManager callbackManager;
    /**
     * Picks Bengali text and Bengali digits from the model when the language setting is 1.
     */
    private boolean showBengali;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_details;
    }

    @Override
    protected SpannableString getPageTitle() {

        // This method reads the language flag and the news itself instead of relying on onCreate
        // having set them. A language setting of 1 sets showBengali.
        showBengali = UserPrefs.getLangSettings(this) == 1;

        // A failed read or cast is printed and ignored; the title is then null.
        try {
            if (news == null) {
                news = (News) getIntent().getSerializableExtra("news");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        if(news!=null) {
            return new SpannableString(""+news.getNewsHeadline(showBengali));
        }

        return null;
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
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent intent) {

        // Request code 101 is the chooser started by shareNews; when it returns with
        // RESULT_CANCELED, the share count is posted to the server.
        if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED) {
            updateShareCount();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // Every result is forwarded so the share dialog callbacks registered in shareOnFacebook can
        // fire. callbackManager stays null until shareOnFacebook has run once.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBengali = UserPrefs.getLangSettings(this) == 1;

        // Ad loading starts early so that it has the whole visit to complete before onDestroy
        // tries to show it.
        initInterstitialAd();

        Intent intent = getIntent();

        likeCounter = findViewById(R.id.tvLikeCounter);
        shareCounter = findViewById(R.id.tvShareCounter);
        seenCounter = findViewById(R.id.tvSeenCounter);

        loadingIndicator = findViewById(R.id.pbarLoading);

        if (intent.hasExtra("news")) {
            news = (News) intent.getSerializableExtra("news");

            // Only the id of the passed object is kept: news is replaced by the stored copy, which
            // is null if the article was never saved, and then stays null until the fetch returns.
            int passedId = news.getId();
            news = (new NewsStorage(this)).getNews(passedId);
            if (news != null) {
                showNewsData(news);
            }
            // Details are fetched even when a stored copy was shown, so the counters and bookmark
            // state get refreshed.
            fetchNewsDetails(passedId);
        } else if (intent.hasExtra("news_id")) {
            int newsId = intent.getIntExtra("news_id", -1);

            news = (new NewsStorage(this)).getNews(newsId);
            if (news != null) {
                showNewsData(news);
            }

            // Without a stored copy the screen waits, with its loader, for this fetch:
            // onFetchNewsResponse shows the article, or closes the screen when there is none.
            fetchNewsDetails(newsId);
        }

        // This is reached with no extra. The activity closes before any click handlers are wired.
        if (news == null && !intent.hasExtra("news_id") && !intent.hasExtra("news")) {
            toast("News not found");
            finish();
            return;
        }

        Logger.i(TAG, "Got news isBm = " + (news != null && news.isBookmarked()));

        bookmarkButton = findViewById(R.id.fabBmNewsDetails);
        assert bookmarkButton != null;
        int imgId;

        // news may still be null while the fetch is pending; the star then starts empty, and
        // showNewsData sets it once the article arrives.
        if (news != null && news.isBookmarked()) {
            Logger.w(TAG, "News is bookmarked & choosing star-done");
            imgId = R.drawable.ic_star_done;
        } else {
            Logger.w(TAG, "News is NOT bookmarked & choosing star-do");
            imgId = R.drawable.ic_star_do;
        }
        bookmarkButton.setImageResource(imgId);

        // Tapping the bookmark button posts to the bookmark endpoint via toggleBookmark.
        bookmarkButton.setOnClickListener(this::onBookmarkClick);

        // Tapping the like counter posts a like via toggleLike.
        likeCounter.setOnClickListener(this::onLikeClick);

        // Tapping the share counter opens the share dialog via showShareDialog.
        shareCounter.setOnClickListener(this::onShareClick);
    }

    @Override
    protected void onDestroy() {

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {

                interstitialAd.show();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void onBookmarkClick(View view) {
        if (news == null) return;
        toggleBookmark();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) this.getApplication(), TAG);
    }

    private void onLikeClick(View view) {

        if (news == null) return;
        toggleLike();
    }

    private void onShareClick(View view) {

        if (news == null) return;
        showShareDialog();
    }

    private void onFetchNewsResponse(int code, String response) {

        // The indicator is hidden for every response code. Any other code than 1 is ignored without
        // a message, unless there is no article to show: then the screen closes.
        loadingIndicator.setVisibility(View.GONE);

        switch (code) {

            case 1:

                try {
                    // The article sits under "data"; a parse failure is printed and leaves
                    // whatever is on screen as it is.
                    JSONObject json = (new JSONObject(response)).getJSONObject("data");

                    Logger.d(TAG, "News is bm? : " + AppUtils.getBooleanJ(json, "bookmark"));

                    // The fresh copy is saved to storage so the next visit can render it before
                    // any network reply.
                    news = News.parseNewsItem(json);

                    (new NewsStorage(this)).insertNews(news);

                    showNewsData(news);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                if (news == null) {
                    toast("News not found");
                    finish();
                }
        }
    }

    private void openNewsByTag(Tag tag, View view) {

        Intent intent = new Intent(this, NewsListByTag.class);
        // CLEAR_TOP reuses an existing tag-list screen in the task rather than stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    private void setFetchLoading(boolean isLoading) {
        // Each of these loading setters is the callback ApiClient calls with the loading state of
        // one request. All of them drive the same indicator, so whichever request finishes first
        // hides it.
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Renders the given article and also posts a read mark through markNewsRead every time it
     * runs: once for a stored copy, and again when fetched data arrives.
     */
    private void showNewsData(News news) {

        Logger.i(TAG, "News : " + news.toString());

        loadingIndicator.setVisibility(View.GONE);
        markNewsRead();

        ImageView ivNewsImg = findViewById(R.id.ivNewsImg);

        final String imgUrl = news.getImgUrl();

        Logger.i(TAG, "showNewsData : Image URL: " + imgUrl);

        ImageLoader.loadOriginalImage(this, ivNewsImg, imgUrl);

        ivNewsImg.setOnClickListener(v -> openImageZoom(imgUrl, v));

        getSupportActionBar().setTitle(news.getNewsHeadline(showBengali));
        ((TextView) findViewById(R.id.tvNewsBodyDetails)).setText(news.getNewsBody(showBengali));
        ((TextView) findViewById(R.id.tvNewsHeadDetails)).setText(news.getNewsHeadline(showBengali));
        ((TextView) findViewById(R.id.tvTimeNewsDetails)).setText(AppUtils.getTimeElapsedAfterPost(news.getCreatedAt()));

        int newsImgRes;

        if (news.isBookmarked()) {
            Logger.w(TAG, "News is bookmarked & choosing star-done");
            newsImgRes = R.drawable.ic_star_done;
        } else {
            Logger.w(TAG, "News is NOT bookmarked & choosing star-do");
            newsImgRes = R.drawable.ic_star_do;
        }

        // onCreate calls this method before it assigns bookmarkButton, so the button is looked up
        // here when it is still unset.
        if (bookmarkButton == null) {
            bookmarkButton = findViewById(R.id.fabBmNewsDetails);
        }

        bookmarkButton.setImageResource(newsImgRes);
        likeCounter = findViewById(R.id.tvLikeCounter);

        int num = news.getLikeCount();
        // With showBengali set, counts are shown in Bengali digits.
        likeCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(num) : "" + num);

        likeCounter.setCompoundDrawablesWithIntrinsicBounds(
                AppUtils.getDrawable(this, news.isLiked() ? R.drawable.ic_thumb_up_green_durbin_24dp
                        : R.drawable.ic_thumb_up_black_24dp), null, null, null);

        shareCounter = findViewById(R.id.tvShareCounter);
        num = news.getShareCount();
        shareCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(num) : "" + num);

        seenCounter = findViewById(R.id.tvSeenCounter);
        num = news.getReadCount();
        seenCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(num) : "" + num);

        FlowLayout tagFL = findViewById(R.id.flowLayoutNewsTagsNewsDetails);
        // Old tags are cleared so that rendering a second time, after the fetch, does not add
        // duplicate tags.
        tagFL.removeAllViews();

        // Each tag becomes a clickable label that opens NewsListByTag with that tag.
        for (Tag tag : news.getTagList()) {

            Logger.i(TAG, "News-Tag: " + tag.toString());

            final TextView tv = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.tag_textview, tagFL, false);
            tv.setText(tag.getTagName(showBengali));
            tv.setOnClickListener(v -> openNewsByTag(tag, v));
            tagFL.addView(tv);
        }
    }

    private void openImageZoom(final String imgUrl, final View view) {

        Intent intent = new Intent(this, ZoomableImageActivity.class);
        intent.putExtra("url", imgUrl);
        startActivity(intent);
    }

    private void setBookmarkLoading(boolean isLoading) {
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void setMediaLoading(boolean isLoading) {
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void setLikeLoading(boolean isLoading) {
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * On code 1 the liked flag is flipped locally and the count is read from data.count. For
     * example, a liked article becomes unliked and the snackbar shows "Like removed" unless the
     * server sends a msg. If parsing fails after the flip, the flag stays flipped and the old
     * count remains. Other codes only hide the indicator.
     */
    private void onLikeResponse(int code, String response) {

        loadingIndicator.setVisibility(View.GONE);

        switch (code) {

            case 1:

                try {
                    news.setLiked(!news.isLiked());
                    JSONObject json = new JSONObject(response).getJSONObject("data");
                    news.setLikeCount(json.getInt("count"));

                    showSnackbarMessage(response, news.isLiked() ?
                            "Liked" : "Like removed");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // All three counters are redrawn from the model, with a green thumb icon when
                // liked, and the result is saved to storage.
                shareCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(news.getShareCount()) : "" + news.getShareCount());
                seenCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(news.getReadCount()) : "" + news.getReadCount());
                likeCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(news.getLikeCount()) : "" + news.getLikeCount());
                likeCounter.setCompoundDrawablesWithIntrinsicBounds(
                        AppUtils.getDrawable(this, news.isLiked() ? R.drawable.ic_thumb_up_green_durbin_24dp
                                : R.drawable.ic_thumb_up_black_24dp), null, null, null);

                (new NewsStorage(this)).insertNews(news);
                break;
        }
    }

    /**
     * On code 1 only the share counter changes, using the count in data.count.
     */
    private void onShareCountResponse(int code, String response) {

        loadingIndicator.setVisibility(View.GONE);

        switch (code) {

            case 1:
                try {
                    JSONObject json = new JSONObject(response);
                    news.setShareCount(json.getJSONObject("data").getInt("count"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                shareCounter.setText(showBengali ? AppUtils.getBengaliNumberStr(news.getShareCount()) : "" + news.getShareCount());
                break;
        }
    }

    /**
     * As with likes, the bookmark state is flipped locally rather than read from the response, and
     * the star icon follows the new state. context is the activity, passed in by toggleBookmark.
     */
    private void onBookmarkResponse(Context context, int code, String response) {

        loadingIndicator.setVisibility(View.GONE);

        switch (code) {

            case 1:

                int imgId;

                if (news.isBookmarked()) {

                    news.setBookmarked(false);
                    imgId = R.drawable.ic_star_do;
                } else {
                    news.setBookmarked(true);
                    imgId = R.drawable.ic_star_done;
                }

                bookmarkButton.setImageResource(imgId);

                (new NewsStorage(context)).insertNews(news);

                showSnackbarMessage(response, news.isBookmarked() ?
                        "Bookmarked" : "Bookmark removed");

                break;
        }
    }

    /**
     * isSupportPlatform comes from the dialog shown by UiUtils.showShareDialog: true shares
     * through Facebook, and false sends a plain-text share through the system chooser.
     */
    private void shareNews(Boolean isSupportPlatform) {

        if (isSupportPlatform) {
            shareOnFacebook();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(news.getImgUrl()));
            String desc = news.getNewsBody(showBengali);

            // Bodies longer than 165 characters are cut to their first 160 plus " ...". For
            // example, a 200-character body becomes 164 characters, while a 163-character body is
            // kept whole.
            if (desc.length() > 165) {
                desc = desc.substring(0, 160) + " ...";
            }

            String shareMessage = "#StudyApp : News\n#" + news.getNewsHeadline(showBengali)
                    + "\n#Details: " + desc + "\n#Download: "
                    + "https://play.google.com/store/apps/details?id=org.welletra.DurbinStudent";

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_title_news));
            // The result returns to onActivityResult under 101, which triggers updateShareCount.
            startActivityForResult(Intent.createChooser(shareIntent, "Share via ..."), 101);

        }
    }

    private void toggleBookmark() {
        // Guests may read articles, as isGuestAllowed returns true, but bookmarking needs a login,
        // so they are sent to AccessActivity.
        if (UserPrefs.isLoggedIn(this)) {
            HashMap<String, String> params = new HashMap();
            params.put("news_id", "" + news.getId());

            ApiClient.postRequest(this, AppConstants.newsBookmarkUrl, params,
                    (code, response) -> onBookmarkResponse(this, code, response), this::setBookmarkLoading);
        } else {
            UiUtils.showToastLong(this, "Please log-in to continue.");
            startActivity(new Intent(this, AccessActivity.class));
        }
    }

    /**
     * Called from onActivityResult after the chooser returns; media is sent as "default".
     */
    private void updateShareCount() {
        HashMap<String, String> params = new HashMap();
        params.put("news_id", "" + news.getId());
        params.put("media", "default");

        ApiClient.postRequest(this, AppConstants.newsShareUrl, params, this::onShareCountResponse, this::setMediaLoading, true);
    }

    private void prepareFacebookShare() {
    }

    private void showShareDialog() {

        // shareNews receives the user's platform choice from this dialog.
        UiUtils.showShareDialog(this, this::shareNews);
    }

    private void toggleLike() {
        if (UserPrefs.isLoggedIn(this)) {

            HashMap<String, String> params = new HashMap();
            params.put("news_id", "" + news.getId());

            ApiClient.postRequest(this, AppConstants.newsLikeUrl, params, this::onLikeResponse, this::setLikeLoading);
        } else {
            UiUtils.showToastLong(this, "Please log-in to continue.");
            startActivity(new Intent(this, AccessActivity.class));
        }
    }

    /**
     * The Facebook SDK and the callback manager are set up on the first share only, and later
     * shares reuse the same manager. Each share registers its callbacks on a new ShareDialog, and
     * onActivityResult forwards results to them.
     */
    private void shareOnFacebook() {

        prepareFacebookShare();

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        String desc = news.getNewsBody(showBengali);

        // Same truncation as shareNews: more than 165 characters are cut to 160 plus " ...".
        if (desc.length() > 165) {
            desc = desc.substring(0, 160) + " ...";
        }

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(news.getNewsHeadline(showBengali))
                .setContentDescription(desc)
                .setImageUrl(Uri.parse(news.getImgUrl()))
                .setContentUrl(Uri.parse("http://www.studyportal.example/"))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        // Captured because inside the anonymous callback, this refers to the callback rather than
        // the activity.
        Activity activity = this;
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                UiUtils.showToastLong(activity, "News Shared");
            }

            @Override
            public void onCancel() {

                UiUtils.showToastShort(activity, "Sharing Cancelled");
            }

            @Override
            public void onError(FacebookException error) {

                UiUtils.showToastShort(activity, "Sharing failed!");
            }
        });

        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    private void fetchNewsDetails(int newsId) {
        // The API token is appended to the query string of the request.
        String url = AppConstants.baseUrl + "/news/show?news_id=" + newsId + "&api_token="
                + UserPrefs.getApiToken(this);

        // The loader shows only when nothing is on screen yet, so a stored copy is refreshed
        // without covering it.
        boolean showLoading = news == null;

        ApiClient.getRequest(this, url, this::onFetchNewsResponse,
                Request.Priority.NORMAL, true, showLoading, this::setFetchLoading, true);
    }

    private void initInterstitialAd() {
        // If setup throws, the error is printed and the field may be null or unloaded; onDestroy
        // checks both cases before showing the ad.
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the server's "msg". defaultMsg is used when the response is not JSON, lacks "msg",
     * or has an empty one; for example, a reply whose msg is empty shows defaultMsg.
     */
    private void showSnackbarMessage(String response, String defaultMsg) {
        String msg = null;

        try {
            final JSONObject json = new JSONObject(response);
            msg = json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            msg = defaultMsg;
        }

        if (msg == null || msg.length() < 1) {
            msg = defaultMsg;
        }

        UiUtils.showSnackMsg((CoordinatorLayout) findViewById(R.id.clNewsDetails), msg);
    }

    /**
     * Nothing waits on this request: no loading callback is passed, and the reply goes to
     * onReadResponse, which does nothing with it.
     */
    private void markNewsRead() {

        HashMap<String, String> params = new HashMap();
        params.put("news_id", "" + news.getId());

        ApiClient.postRequest(this, "/news/read?", -1, params, NewsDetailsActivity::onReadResponse,
                Request.Priority.NORMAL, true, false, null, true);
    }

    private static void onReadResponse(int responseCode, String responseMsg) {
    }
}
