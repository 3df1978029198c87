/*
 * Shows one forum post with its paged replies and lets a logged-in user post a reply, optionally
 * with a picture. onCreate takes the post from the "sn_post" extra, or fetches it by "post_id"
 * through loadPost, and onPostLoaded then parses it and rebuilds the views with initViews. Reply
 * pages flow from loadReplies to onRepliesResponse, which appends them and advances
 * currentReplyPage for the load-more hint. A reply goes from submitReply through postReply and
 * buildReplyParams to onReplyResponse, which updates forumPost, stores it, sets it as the activity
 * result and then calls onReplyPosted to close the form. The picture chosen in GetPic is encoded
 * by showPickedImage into imageBase64, which the next reply sends.
 */
package org.welletra.DurbinStudent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.ReplyAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import android.util.Base64;
import org.welletra.DurbinStudent.config.Emoticons;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.PostStorage;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.forum.PostActions;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.holders.PostHolder;
import org.welletra.DurbinStudent.model.MinUser;
import org.welletra.DurbinStudent.model.Post;
import org.welletra.DurbinStudent.model.Reply;
import org.welletra.DurbinStudent.model.SnActor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows a forum post along with its replies and lets logged-in users post a new
 * reply, optionally with an image. Guests may view the post and its replies.
 */
public class ForumDetailsActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the page name passed to AppUtils.trackPage in onResume.
     */
    private static final String TAG = "ForumDetailsActivity";
    private RecyclerView replyList;

    /**
     * The post on screen. It is null until it comes from the intent or from onPostLoaded.
     * refreshLikeState replaces it, onReplyResponse and applyUpdatedPost change it, and it is
     * returned to the caller as the "updated_post" result.
     */
    private Post forumPost;
    /**
     * The next reply page to request. initViews resets it to 1, and onRepliesResponse sets it to
     * the server's current_page plus one.
     */
    private int currentReplyPage;
    /**
     * moreRepliesLoader spins while a reply page loads. replyLoader spins while the post is
     * fetched and while a reply is being posted.
     */
    private View moreRepliesLoader, replyLoader;

    private TextView loadMoreHint;
    private ReplyAdapter replyAdapter;
    private NestedScrollView repliesScroll;
    private LinearLayout newReplyLayout;
    private FloatingActionButton replyFab;
    private PostHolder postHolder;

    private ImageView newReplyImage;
    /**
     * isBengali picks the Bengali labels and numbers. awaitingPicture is set when GetPic is
     * launched and is cleared in onResume once the temporary picture has been read.
     */
    private boolean isBengali, awaitingPicture = false;
    /**
     * Holds the Base64 text of the PNG that showPickedImage encoded, and is sent as the "image"
     * parameter.
     */
    private String imageBase64;
    /**
     * Created on first use in setupShareSpring. The same instance is shared with
     * PostActions.sharePostItem and receives every activity result.
     */
    private CallbackManager callbackManager;

    /**
     * Returns parameter map for posting a new reply.
     *
     * @return Created parameter map
     */
    private HashMap<String, String> buildReplyParams(String body) {
        HashMap<String, String> params = new HashMap<>();
        params.put("body", "" + body);
        // Reads forumPost, so this may only run after the post has been loaded.
        params.put("post_id", "" + forumPost.getId());
        // imageBase64 is the empty string whenever no image is attached. initReplyForm and
        // clearPickedImage reset it to that value.
        params.put("image", imageBase64);
        return params;
    }

    /**
     * The response goes to onPostLoaded. The loading flag goes to setLoadingState, which swaps the
     * main loader and the load-more hint.
     */
    private void loadPost(int postId) {
        ApiClient.getRequest(this,
                "/forum/post/show?" + "post_id=" + postId,
                (code, response) -> onPostLoaded(code, response),
                loading -> setLoadingState(loading));
    }

    /**
     * The spinner is hidden and the hint cleared before the response code is checked, so a failed
     * page leaves an empty hint in place.
     */
    private void onRepliesResponse(int code, String response) {
        moreRepliesLoader.setVisibility(View.GONE);
        loadMoreHint.setText("");
        if (code == 1) {  //got data
            try {
                JSONObject replyJson = new JSONObject(response).getJSONObject("data");
                JSONArray replyArray = replyJson.getJSONArray("data");
                ArrayList<Reply> newReplies = Reply.parseReplyList(replyArray);
                replyAdapter.addUniquely(newReplies);

                //Set hint for loading more replies
                currentReplyPage = AppUtils.getIntJ(replyJson, "current_page", currentReplyPage);
                currentReplyPage += 1;
                // The hint count is what is left after this page, capped at one page. For example,
                // total 23 and to 10 give 13, capped by per_page (5 when absent), so the hint
                // reads "Load 5 more replies". Total 10 and to 10 give 0, which hides the hint.
                int remaining = AppUtils.getIntJ(replyJson, "total")
                        - AppUtils.getIntJ(replyJson, "to");
                remaining = Math.min(remaining, AppUtils.getIntJ(replyJson, "per_page", 5));
                if (remaining < 1) {
                    loadMoreHint.setVisibility(View.GONE);
                } else {
                    String hintBody = "Load " + remaining + " more "
                            + (remaining > 1 ? "replies" : "reply");
                    loadMoreHint.setText(hintBody);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets guests open this screen. The same value is passed into the reply-list request.
     */
    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sn_details_rv;
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString(getString(R.string.txt_title_forum));
    }

    /**
     * Opens the zoom viewer with the image URL as the "url" extra.
     */
    private static void openImageViewer(Activity activity, String imageUrl, View view) {
        Intent intent = new Intent(activity, ZoomableImageActivity.class);
        intent.putExtra("url", imageUrl);
        activity.startActivity(intent);
    }

    /**
     * This method takes an snPost and a view-holder to show the snPost body and other contents.
     *
     * @param activity Activity reference from which method was called
     * @param holder   ViewHolder containing all views to render items
     * @param post     Post item to show on view
     */
    private void bindPost(final Activity activity, final PostHolder holder, final Post post) {
        final int targetClass = post.getTargetClass();
        final MinUser user = post.getPoster();

        //Start Header area
        holder.userNameText.setText(UserPrefs.getShowableName(user));
        ImageLoader.loadProfilePicRounded(activity, holder.userImage, user.getProfilePicUrl());
        String pointCount = AppUtils.get3LetterFormattedCount(user.getPoint());
        holder.pointsText.setText(pointCount);
        holder.userImage.setOnClickListener((view) -> openProfile(activity, user, view));

        // The class badge and its dot show only when the post targets a class other than the
        // user's own.
        final int userClass = UserPrefs.getUserClass(activity);
        holder.timeText.setText(AppUtils.getTimeElapsedAfterPost(post.getCreatedAt()));
        holder.subjectText.setText(post.getSubject(isBengali));

        //Set badge text and visibility
        if (targetClass == userClass) {
            holder.classText.setVisibility(View.GONE);
            holder.dotClassText.setVisibility(View.GONE);
        } else {
            holder.classText.setVisibility(View.VISIBLE);
            holder.classText.setText(AppUtils.getUserClassName(targetClass, isBengali));
            holder.dotClassText.setVisibility(View.VISIBLE);
        }

        //Set Post text and other content after adding some styles
        StringBuilder contentBuilder = new StringBuilder();
        String title = post.getTitle();
        // A non-blank title is trimmed and put above the body with a dashed separator. For
        // example, title " Sets " and body "Q" give "Sets", then the dashes, then "Q" on three
        // lines.
        if (title != null && title.length() > 0) {
            contentBuilder.append(title.trim()).append("\n------------------------\n");
        }
        contentBuilder.append(post.getBody());
        holder.bodyText.setText(Emoticons.getSmiledText(activity, contentBuilder.toString()));


        //Display image
        String url = post.getImgUrl();
        // Any URL shorter than two characters, including an empty one, counts as no image.
        if (url != null && url.length() > 1) {
            holder.postImage.setVisibility(View.VISIBLE);
            ImageLoader.loadOriginalImage(activity, holder.postImage, url);
            ImageLoader.scaleImageViewToImage(activity, holder.postImage, url);
            holder.postImage.setOnClickListener((view) -> openImageViewer(activity, url, view));
        } else {
            holder.postImage.setVisibility(View.GONE);
        }


        //Now set icons and info for likers and repliers
        holder.likeIcon.setImageResource(post.isLiked() ?
                R.drawable.ic_thumb_up_green_durbin_24dp : R.drawable.ic_thumb_up_black_24dp);
        holder.replyIcon.setImageResource(post.isReplied() ?
                R.drawable.ic_chat_bubble_green_durbin_24dp : R.drawable.ic_chat_bubble_black_24dp);
        holder.shareIcon.setImageResource(R.drawable.ic_share_black_24dp);
        // Liked and replied states turn the icons green and the labels primary-coloured. Otherwise
        // the labels use 54% black.
        int likeColor = post.isLiked() ? R.color.colorPrimary : R.color.black_54_percent;
        holder.likeText.setTextColor(ContextCompat.getColor(activity, likeColor));
        int replyColor = post.isReplied() ? R.color.colorPrimary : R.color.black_54_percent;
        holder.replyText.setTextColor(ContextCompat.getColor(activity, replyColor));

        //Now decorate the SnActor related items
        PostActions.decorateActorItems(activity, holder.actorCountText,
                holder.actor1Image, holder.actor2Image, holder.actor3Image, post, isBengali);

        //Also set comment button text
        int replyCount = post.getReplyCount();
        // 1 gives "1 reply" and 3 gives "3 replies". In Bengali, Bengali digits are followed by a
        // fixed suffix. A negative count leaves the label as it was.
        if (replyCount > 0) {
            holder.replyMsgText.setText(isBengali ? AppUtils.getBengaliNumberStr(replyCount) + "টি উত্তর"
                    : replyCount + (replyCount > 1 ? " replies" : " reply"));
        } else if (replyCount == 0) {
            holder.replyMsgText.setText(isBengali ? "কোন উত্তর নেই" : "No Reply");
        }
    }

    /**
     * Opens OtherProfile with the poster as "min_user". FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * instance of it in the task instead of stacking another.
     */
    private static void openProfile(Activity activity, MinUser minUser, View view) {
        Intent intent = new Intent(activity, OtherProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("min_user", minUser);
        activity.startActivity(intent);
    }

    /**
     * Launches GetPic for an uncropped, rectangular picture under request code 101, which
     * onActivityResult matches. awaitingPicture makes onResume read the temporary file as well.
     */
    private void pickReplyPicture(View v) {
        final boolean isToCrop = false, isRect = true;
        Intent takePicIntent = new Intent(this, GetPic.class);
        takePicIntent.putExtra("is_rect", isRect);
        takePicIntent.putExtra("is_to_crop", isToCrop);
        startActivityForResult(takePicIntent, 101);
        awaitingPicture = true;
    }

    /**
     * Re-enables the post button that submitReply disabled, for both success and failure. Only on
     * success is the text cleared, the form slid out and the fab shown again.
     */
    private void onReplyPosted(View view, EditText etBody, Boolean isUploaded) {
        view.setEnabled(true);
        if (isUploaded) {
            UiUtils.showSnackMsg(this, "Your reply is posted");

            //Clear text-field
            etBody.setText("");
            AppUtils.hideKeyboard(this);

            //Now hide the new-reply form
            newReplyLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
            newReplyLayout.setVisibility(View.GONE);
            replyFab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_in));
            replyFab.setVisibility(View.VISIBLE);

            //Scroll the reply list to its top
            if (replyList != null) {
                replyList.post(() -> scrollRepliesToTop());
            }

            // The count was already incremented in onReplyResponse, so the label shows the new
            // total.
            if (postHolder != null) {
                //update snPost reply-count and edit label
                int replyCount = forumPost.getReplyCount();
                postHolder.replyMsgText.setText(isBengali ? AppUtils.getBengaliNumberStr(replyCount) + "টি উত্তর"
                        : replyCount + (replyCount > 1 ? " replies" : " reply"));
                postHolder.replyIcon.setImageResource(R.drawable.ic_chat_bubble_green_durbin_24dp);
                postHolder.replyText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                //Update own image into view
                String imgUrl = ((SnActor) forumPost.getActorList().get(0)).getProfilePicUrl();
                ImageLoader.loadProfilePicRounded(this, postHolder.actor1Image, imgUrl);
            }
        } else {
            UiUtils.showWarningSnackBar(this, "Error! Please try again later.");
        }
    }

    /**
     * Bodies shorter than two characters are rejected with a field error and no request is sent.
     * The post button stays disabled until onReplyPosted runs, so it cannot be pressed again
     * meanwhile.
     */
    private void submitReply(EditText etReplyBody, View view, View v) {
        String replyBody = etReplyBody.getText().toString();
        if (replyBody.length() < 2) {
            etReplyBody.setError("Please specify your answer.");
            return;
        }
        view.setEnabled(false);
        postReply(replyBody, (isUploaded) -> onReplyPosted(view, etReplyBody, isUploaded));
    }

    /**
     * The loader is toggled through setReplyLoaderVisible, and the server reply goes to
     * onReplyResponse together with the body text that was sent.
     */
    private void postReply(final String body, final Callback<Boolean> callback) {
        ApiClient.postRequest(this, "/forum/reply/new?", buildReplyParams(body),
                (code, response) -> onReplyResponse(body, callback, code, response),
                (loading) -> setReplyLoaderVisible(loading));
    }

    /**
     * Any code other than 1 reports false to the callback and changes nothing. With code 1, a JSON
     * failure still counts as uploaded, with id -1 and an empty image URL.
     */
    private void onReplyResponse(String body, Callback callback, int code, String response) {
        replyLoader.setVisibility(View.GONE);

        Boolean isUploaded = false;
        if (code == 1) {
            final String timeStamp = AppUtils.getCurrentTimeStamp();
            int replyId = -1;
            String replyImage = "";
            try {
                JSONObject replyJson = new JSONObject(response).getJSONObject("data");
                replyId = AppUtils.getIntJ(replyJson, "id", -1);
                replyImage = AppUtils.getStringJ(replyJson, "url");
                // Reached only when the response parsed without error.
                UiUtils.showRatingPrompt(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Change snPost data and insert at local
            forumPost.setReplied(true);
            forumPost.setReplyCount(forumPost.getReplyCount() + 1);
            forumPost.getActorList().add(0, UserPrefs.getOwnselfAsSNActor(this));
            new PostStorage(this).insertPost(forumPost);

            //Setting new snPost data as result for present activity
            Intent resultIntent = new Intent();
            resultIntent.putExtra("updated_post", forumPost);
            setResult(RESULT_OK, resultIntent);

            // Adds the new reply locally instead of reloading. Both of its timestamps are the
            // current time and all its counters start at zero.
            replyAdapter.add(new Reply(replyId,
                    body, replyImage, timeStamp, timeStamp, 0, 0, 0,
                    0, false, false, false, false, false, UserPrefs.getCurMinUser(this)));
            repliesScroll.post(() -> scrollRepliesToBottom());
            isUploaded = true;
        }
        callback.callback(isUploaded);
    }

    /**
     * Replaces forumPost with the post the like action returned. The icon and actor refresh is
     * posted to likeText's queue, so it runs on the UI thread after the current work.
     */
    private void refreshLikeState(PostHolder holder, Activity activity, Post defaultPost) {
        forumPost = defaultPost;
        holder.likeText.post(new Runnable() {
            @Override
            public void run() {
                final boolean isLiked = defaultPost.isLiked();
                Logger.i(TAG, "Updated post after like-action: isLiked=" + isLiked);
                holder.likeIcon.setImageResource(isLiked ?
                        R.drawable.ic_thumb_up_green_durbin_24dp : R.drawable.ic_thumb_up_black_24dp);
                int colorId = isLiked ? R.color.colorPrimary : R.color.black_54_percent;
                holder.likeText.setTextColor(ContextCompat.getColor(activity, colorId));

                //Also refresh actor-items
                PostActions.decorateActorItems(activity, holder.actorCountText,
                        holder.actor1Image, holder.actor2Image, holder.actor3Image, defaultPost, isBengali);
            }
        });
    }

    private void shareDelayed(Post post) {
        // Shares after 300 ms through a Handler bound to the calling thread's Looper.
        new Handler().postDelayed(() -> sharePost(post), 300);
    }

    private void setupReplySpring(Post post, View view) {
        AppUtils.setupSpringSystem(view, () -> delayShowReplyForm());
    }

    private void setupShareSpring(Post post, ImageView view) {
        // Created only once, so later spring setups reuse the same manager.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        AppUtils.setupSpringSystem(view, () -> shareDelayed(post));
    }

    private void setupMenuSpring(Post post, PostHolder holder) {
        AppUtils.setupSpringSystem(holder.dotsImage,
                () -> showPostMenu(post, holder));
    }

    private void setLoading(boolean isLoading) {
        // While a page loads, the hint shows "Loading ..." and the spinner is visible.
        // onRepliesResponse hides the spinner when the response arrives.
        moreRepliesLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            loadMoreHint.setText("Loading ...");
        }
    }

    /**
     * Returns false for a logged-in user. A guest instead gets a toast and the AccessActivity, and
     * the method returns true so the caller stops.
     */
    private static boolean redirectIfGuest(Context context) {
        if (UserPrefs.isLoggedIn(context)) {
            return false;
        } else {
            UiUtils.showToastLong(context, "Please log-in to continue.");
            context.startActivity(new Intent(context, AccessActivity.class));
            return true;
        }
    }

    /**
     * Runs once from onCreate and again from onPostLoaded. Each run resets the page to 1, rebuilds
     * the adapter with an empty list and rebinds the post, so anything loaded earlier is dropped.
     */
    private void initViews() {
        replyLoader = findViewById(R.id.avLoaderReplies);
        replyLoader.setVisibility(View.GONE);
        moreRepliesLoader = findViewById(R.id.avMoreReplies);
        moreRepliesLoader.setVisibility(View.GONE);
        repliesScroll = findViewById(R.id.nsvForumReplies);
        loadMoreHint = findViewById(R.id.tvHintReplyLoader);
        loadMoreHint.setText("Tap to load more replies online ...");
        loadMoreHint.setOnClickListener((view) -> onLoadMoreClick(view));

        currentReplyPage = 1;
        replyAdapter = new ReplyAdapter(this, new ArrayList<>());
        replyList = findViewById(R.id.rvSnReply);
        //The list does not scroll itself; it scrolls inside the NestedScrollView
        replyList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A zero change duration stops changed rows from cross-fading.
        replyList.getItemAnimator().setChangeDuration(0);
        // With nested scrolling off, the enclosing NestedScrollView handles all scrolling,
        // together with the layout manager above that refuses to scroll.
        replyList.setNestedScrollingEnabled(false);
        replyList.setAdapter(replyAdapter);
        bindPostItem();

        //Set up the new-reply form
        initReplyForm();
    }

    /**
     * Requests one page of replies for forumPost. The result goes to onRepliesResponse and the
     * loading flag goes to setLoading.
     */
    private void loadReplies(final int pageNo) {
        ApiClient.getRequest(this,
                "/forum/reply/list?" + "page=" + pageNo + "&post_id=" + forumPost.getId(),
                (code, response) -> onRepliesResponse(code, response),
                (loading) -> setLoading(loading), true, isGuestAllowed());
    }

    /**
     * The hint is shown again and the loader hidden before the code is checked. On success,
     * initViews rebinds with the parsed post and then the first page is requested.
     */
    private void onPostLoaded(int code, String response) {
        loadMoreHint.setVisibility(View.VISIBLE);
        replyLoader.setVisibility(View.GONE);
        if (code == 1) {
            try {
                JSONObject postJson = new JSONObject(response).getJSONObject("data");
                forumPost = Post.parsePostItem(postJson);
                initViews();
                loadReplies(currentReplyPage);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //In case of error, show that there is no such question
        UiUtils.showToastLong(this, "No such question!");
        finish();
    }

    /**
     * Only a confirmed dialog removes the picture.
     */
    private void confirmRemovePicture(View view) {
        UiUtils.showDialog(this, R.drawable.emo_warning, "Are you sure to remove this image?",
                () -> clearPickedImage());
    }

    /**
     * If decoding fails, nothing changes, and imageBase64 keeps whatever it held before. PNG is
     * lossless, so the quality value 90 has no effect. Flag 0 is Base64.DEFAULT, which inserts
     * line breaks into the encoded text.
     */
    private void showPickedImage(String tempPicPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(tempPicPath, options);
        if (bitmap != null) {
            newReplyImage.setImageBitmap(bitmap);
            newReplyImage.setVisibility(View.VISIBLE);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            imageBase64 = Base64.encodeToString(baos.toByteArray(), 0);

            ImageLoader.scaleImageViewToImage(this, newReplyImage, bitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult : result=" + resultCode + ", request=" + requestCode);
        // Only successful results are handled, and only request 101 is used here, to read the
        // "TEMP_PIC_PATH" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 101 is the request code used by pickReplyPicture when it launches GetPic.
                case 101:
                    String tempPicPath = data.getStringExtra("TEMP_PIC_PATH");
                    Logger.d(TAG, "Temp. pic. file got as : " + tempPicPath);
                    showPickedImage(tempPicPath);
                    break;
                default:
                    break;
            }
        }
        // Every result, of any request code, is forwarded once the share flow has created the
        // manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void sharePost(Post post) {
        PostActions.sharePostItem(this, post, callbackManager);
    }

    private void setupLikeSpring(Post post, PostHolder holder) {
        AppUtils.setupSpringSystem(holder.likeLayout,
                () -> likePost(post, holder));
    }

    /**
     * Toggles replyLoader, the loader shown while a reply is being posted.
     */
    private void setReplyLoaderVisible(boolean visible) {
        replyLoader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This method sets up the hidden new-reply form with its image picker and post button.
     */
    private void initReplyForm() {
        // The form starts hidden. Resetting imageBase64 below means a rebuild also drops any
        // picture picked earlier.
        newReplyLayout = findViewById(R.id.llHolderNewReply);
        newReplyLayout.setVisibility(View.GONE);
        // The fab is animated in only if it is not already visible, so the second initViews run
        // does not replay the animation onCreate already started.
        if (replyFab.getVisibility() != View.VISIBLE) {
            replyFab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_in));
            replyFab.setVisibility(View.VISIBLE);
        }

        newReplyImage = findViewById(R.id.ivImageNewReply);
        newReplyImage.setVisibility(View.GONE);
        newReplyImage.setOnClickListener(view -> confirmRemovePicture(view));
        imageBase64 = "";

        findViewById(R.id.ivAddPicNewReply).setOnClickListener((view) -> pickReplyPicture(view));
        EditText etReplyBody = findViewById(R.id.etBodyNewReply);
        View view = findViewById(R.id.ivPostNewReply);
        // The post button itself is handed to submitReply, which disables it for the length of the
        // request.
        view.setOnClickListener((v) -> submitReply(etReplyBody, view, v));
    }

    /**
     * Requests currentReplyPage, which onRepliesResponse has already moved to the next page.
     */
    private void onLoadMoreClick(View view) {
        loadReplies(currentReplyPage);
    }

    /**
     * The post returned by the like action is handed to refreshLikeState.
     */
    private void likePost(Post post, PostHolder holder) {
        PostActions.likePost(this, post, holder, true,
                (defaultPost) -> refreshLikeState(holder, this, defaultPost));
    }

    /**
     * Method to set loading animating when needed.
     */
    private void setLoadingState(boolean isVisible) {
        // Loader and hint are never both visible. This runs while the post itself is fetched.
        replyLoader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        loadMoreHint.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * A new PostHolder is built on every call. The item stays hidden while forumPost is null.
     * Otherwise it is bound and its like, reply, share and menu controls get spring animations.
     */
    private void bindPostItem() {
        View postItem = findViewById(R.id.rlHolderPostItem);
        postHolder = new PostHolder(postItem);

        if (forumPost == null) {
            postHolder.itemView.setVisibility(View.GONE);
            return;
        }
        postHolder.itemView.setVisibility(View.VISIBLE);
        bindPost(this, postHolder, forumPost);

        setupLikeSpring(forumPost, postHolder);
        setupReplySpring(forumPost, postHolder.replyLayout);
        setupShareSpring(forumPost, postHolder.shareIcon);
        setupMenuSpring(forumPost, postHolder);
    }

    /**
     * Opens the reply form directly. The reply spring opens it only after a delay.
     */
    private void onReplyFabClick(View view) {
        showReplyForm();
    }

    private void showPostMenu(Post post, PostHolder holder) {
        // The menu opens after 300 ms on a Handler of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PostActions.showMenu(ForumDetailsActivity.this, post, holder,
                        (defaultPost) -> applyUpdatedPost(defaultPost));
            }

            // A non-null post is copied into forumPost and rebound. The result is set in both
            // cases, and a null post then also finishes the activity.
            private void applyUpdatedPost(Post defaultPost) {
                if (defaultPost != null) {
                    forumPost.set(defaultPost);
                    bindPost(ForumDetailsActivity.this, postHolder, forumPost);
                }
                Logger.i(TAG, "Setting result for post-update: " + forumPost);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("updated_post", forumPost);
                setResult(RESULT_OK, resultIntent);
                if (defaultPost == null) finish();
            }
        }, 300);
    }

    /**
     * This method opens the new-reply form, or sends a guest to log in first.
     */
    private void showReplyForm() {
        // Guests are sent to log in and the form stays closed.
        if (redirectIfGuest(this)) {
            return;
        }
        newReplyLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_right));
        newReplyLayout.setVisibility(View.VISIBLE);
        replyFab.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fab_out));
        replyFab.setVisibility(View.GONE);
        // Focuses the reply body field so the user can start typing.
        EditText etReplyBody = findViewById(R.id.etBodyNewReply);
        etReplyBody.requestFocus();
    }


    /**
     * This method opens the new-reply form after a short delay.
     */
    private void delayShowReplyForm() {
        // Opens the form after 300 ms.
        new Handler().postDelayed(() -> showReplyForm(), 300);
    }

    private void scrollRepliesToBottom() {
        // Scrolls the outer NestedScrollView to its end, which is where onReplyResponse appends
        // the new reply.
        repliesScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    private void scrollRepliesToTop() {
        // Scrolls the reply list back to its first row.
        replyList.smoothScrollToPosition(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A language setting of 1 selects Bengali labels for the whole screen.
        isBengali = UserPrefs.getLangSettings(this) == 1;
        // The fab must be found before initViews, because initReplyForm reads its visibility.
        replyFab = findViewById(R.id.fabReply);
        replyFab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fab_in));
        replyFab.setVisibility(View.VISIBLE);
        replyFab.setOnClickListener((view) -> onReplyFabClick(view));

        Intent intent = getIntent();
        // A post passed in as a Serializable "sn_post" extra avoids the network fetch.
        forumPost = intent.hasExtra("sn_post") ?
                (Post) intent.getSerializableExtra("sn_post") : null;
        // This runs before the post is known. bindPostItem hides the post item while
        // forumPost is null, and onPostLoaded calls initViews again once the post arrives.
        initViews();
        if (forumPost == null) {
            // Without "sn_post", an Integer "post_id" extra is required, and it is unboxed here.
            int postId = (Integer) intent.getSerializableExtra("post_id");
            loadPost(postId);
        } else {
            loadReplies(currentReplyPage);
            // Opens the form at once only when "is_to_focus" is present and true.
            if (getIntent().hasExtra("is_to_focus")
                    && getIntent().getBooleanExtra("is_to_focus", false)) {
                showReplyForm();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen with the application's tracker, using TAG as its name.
        AppUtils.trackPage((DurbinApplication) getApplication(), TAG);

        //Also set pending picture result here, if present
        if (awaitingPicture) {
            // Reads the picture from this path under AppConstants.baseDir, then clears the flag so
            // the file is read only once per pick.
            String tempPicPath = AppConstants.baseDir.getAbsolutePath() + "/you_take_temp.png";
            showPickedImage(tempPicPath);
            awaitingPicture = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the slide-down exit transition before finishing.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_down);
        super.onBackPressed();
    }

    /**
     * Collapses the preview and shows the placeholder. Resetting imageBase64 makes the next reply
     * go without a picture.
     */
    private void clearPickedImage() {
        AppUtils.collapse(newReplyImage);
        newReplyImage.setImageResource(R.drawable.banner_placeholder);
        imageBase64 = "";
    }
}
