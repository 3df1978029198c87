/*
 * Carries out the actions on one forum post card: sharing, liking and disliking, reporting,
 * bookmarking, editing and deleting, plus helpers for subject lists, the posting cooldown and the
 * "who reacted" line. Public entry points such as showMenu, likePost and sharePostItem send
 * requests through ApiClient. Their response handlers update the Post model and the PostHolder
 * views, then hand the post back through a Callback. Most actions that change data first call
 * ensureLoggedIn and stop early when nobody is logged in. The edit dialog and pollForUpdatedImage
 * share static fields: imageData and imageRemoved carry the picture choice to the submit, and
 * retryCount bounds the polling.
 */
package org.welletra.DurbinStudent.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.SnPopUpAdapter;
import org.welletra.DurbinStudent.adapter.SubjectArrayAdapter;
import org.welletra.DurbinStudent.activity.AccessActivity;
import org.welletra.DurbinStudent.activity.ForumDetailsActivity;
import org.welletra.DurbinStudent.activity.GetPic;
import org.welletra.DurbinStudent.database.PostStorage;
import org.welletra.DurbinStudent.database.SubjectDao;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.Notifier;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import android.util.Base64;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.PostHolder;
import org.welletra.DurbinStudent.model.PopUpListActionItem;
import org.welletra.DurbinStudent.model.SnActor;
import org.welletra.DurbinStudent.model.Post;
import org.welletra.DurbinStudent.model.SubjectItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below are shared by every edit dialog opened from any
 * activity.
 */
public class PostActions {
    /**
     * Tag passed to Logger here and returned by getLogTag.
     */
    private final static String logTag = "a";
    /**
     * Set from the language setting each time showEditDialog opens.
     */
    private static boolean isBengali = false;
    /**
     * Counts the poll ticks since the last picture request from an edit dialog. It is the only
     * limit on pollForUpdatedImage.
     */
    private static int retryCount = 0;
    /**
     * Base64 text of the picture picked in the edit dialog, written by pollForUpdatedImage and
     * sent as "image" on submit; empty means no new picture.
     */
    private static String imageData = "";
    /**
     * True after the user confirms removing the shown picture and false again once a new picture
     * is decoded; it is sent as rm_img and makes the submit clear the post's image URL.
     */
    private static boolean imageRemoved = false;

    /**
     * Passed as the connectivity listener for the delete request, so the card's indicator shows
     * while a connection is reported and hides otherwise.
     */
    private static void setLoadingVisible(PostHolder holder, boolean bol) {
        holder.loadingIndicator.setVisibility(bol ? View.VISIBLE : View.GONE);
    }

    /**
     * Initializes the Facebook SDK if needed, builds a link share from the post's title, body and
     * image, and shows the share dialog. The result toasts arrive through callbackManager, so the
     * calling activity has to forward its activity results to that manager.
     */
    private static void shareToFacebook(final Activity activity, Post post, CallbackManager callbackManager) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(post.getTitle())
                .setContentDescription(post.getBody())
                .setImageUrl(Uri.parse(post.getImgUrl()))
                .setContentUrl(Uri.parse("http://www.studyforum.example/"))
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UiUtils.showToastLong(activity, "Question Shared");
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
        // AUTOMATIC lets the SDK choose how the share dialog is presented on the device.
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * UiUtils.showShareDialog asks where to share: true goes to shareToFacebook, false builds a
     * plain-text ACTION_SEND chooser listing the title, body, image link and store link.
     */
    public static void sharePostItem(final Activity activity, final Post post, final CallbackManager callbackManager) {
        UiUtils.showShareDialog(activity, new Callback<Boolean>() {
            @Override
            public void callback(Boolean toFacebook) {
                if (toFacebook) {
                    shareToFacebook(activity, post, callbackManager);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String imgUrl = post.getImgUrl();
                    // Fall back to a default image when the post has none
                    if (imgUrl == null || imgUrl.length() <= 3) {
                        imgUrl = "https://cdn.example/images/forum_share.jpg";
                    }
                    intent.setType("text/plain");
                    // The same image link is also written into EXTRA_TEXT below, so it travels
                    // both as a stream extra and as text.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgUrl));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "#StudyApp : " + activity.getString(R.string.txt_title_forum) + "\n#Question: " + post.getTitle()
                                    + "\n#Details: " + post.getBody() + "\n#Image: " + imgUrl
                                    + "\n#Download: https://play.google.com/store/apps/details?id=com.example.studentapp");
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.txt_title_forum));
                    // The chooser result comes back to the activity's onActivityResult under
                    // request code 101.
                    activity.startActivityForResult(Intent.createChooser(intent, "Share Question: "), 101);
                }
            }
        });
    }

    /**
     * Like (isLike true) and dislike (false) share one request shape and differ only in endpoint.
     * The button is repainted before the reply arrives, and onLikeResponse repaints it again from
     * the confirmed state.
     */
    public static void likePost(Activity activity, Post post, PostHolder holder, boolean isLike, Callback<Post> callback) {
        if (ensureLoggedIn(activity)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("post_id", "" + post.getId());
        String url = isLike ? "/forum/post/like?" : "/forum/post/dislike?";
        // Green only when liking a post not yet liked; for example, tapping like on a liked post
        // shows it grey at once, and any dislike shows grey.
        final boolean checkState = isLike && !post.isLiked();

        holder.likeText.setTextColor(ContextCompat.getColor(activity, checkState ? R.color.colorPrimary : R.color.black_54_percent));
        holder.likeIcon.setImageResource(checkState ? R.drawable.ic_thumb_up_green_durbin_24dp : R.drawable.ic_thumb_up_black_24dp);
        ApiClient.postRequest(activity, url, map, (status, body) ->
                onLikeResponse(post, isLike, activity, callback, holder, status, body));
    }

    /**
     * On status 1 it reads new counts and the poster's points from "data", keeping current values
     * for missing keys. It flips the liked or disliked flag, and for a dislike it stores the
     * caller's new balance from "point_me". It also keeps the actor list in step with the user's
     * reaction. Both branches call back with the post, and the icon is finally repainted from
     * post.isLiked(), which undoes the early repaint when the request failed.
     */
    private static void onLikeResponse(Post post, boolean isLike, Activity activity, Callback<Post> callback, PostHolder holder, int status, String response) {
        if (status == 1) {
            int likeCount = post.getLikeCount(), dislikeCount = post.getDislikeCount();
            try {
                JSONObject jsonO = new JSONObject(response);
                JSONObject dataO = AppUtils.getJSONObjectJ(jsonO, "data");
                likeCount = AppUtils.getIntJ(dataO, "like", likeCount);
                dislikeCount = AppUtils.getIntJ(dataO, "dislike", dislikeCount);
                int likerPoint = AppUtils.getIntJ(dataO, "point_you", post.getPoster().getPoint());
                // The flag is toggled, not set, matching the toggle that likePost showed before
                // the request.
                if (isLike) post.setLiked(!post.isLiked());
                else post.setDisliked(!post.isDisliked());

                // Change my Points
                if (!isLike) {
                    int yourPoint = UserPrefs.getUserPoints(activity);
                    yourPoint = AppUtils.getIntJ(dataO, "point_me", yourPoint);
                    UserPrefs.setUserPoints(activity, yourPoint);
                }
                post.setLikeCount(likeCount);
                post.setDislikeCount(dislikeCount);
                post.getPoster().setPoint(likerPoint);
                SnActor you = UserPrefs.getOwnselfAsSNActor(activity);
                // indexOfActor gives a negative value when the current user is not in the list.
                int i = indexOfActor(post.getActorList(), you);
                // After a like the user is put first if absent; a user who has replied stays
                // listed even after unliking, because replies also count as reactions in
                // decorateActorItems.
                if (isLike && post.isLiked()) {
                    if (i < 0) post.getActorList().add(0, you);
                } else if (!post.isLiked() && !post.isReplied() && i > -1) {
                    post.getActorList().remove(i);
                }
            } catch (JSONException e) {
                // A malformed reply leaves the post changed only up to the step that failed; the
                // callback below still runs.
                e.printStackTrace();
            }
            if (callback != null) callback.callback(post);
        } else {
            // The failure text comes from the reply's "msg", with a fixed fallback when the body
            // is not JSON.
            String msg;
            try {
                JSONObject jsonO = new JSONObject(response);
                msg = AppUtils.getStringJ(jsonO, "msg");
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "Error! Please try again later ...";
            }
            UiUtils.showErrorSnackBar(activity, msg);
            if (callback != null) callback.callback(post);
        }

        // Painting from the model here makes the final look match the confirmed like state,
        // whatever likePost showed earlier.
        int textColor = ContextCompat.getColor(activity, (post.isLiked() ? R.color.colorPrimary : R.color.black_54_percent));
        holder.likeText.setTextColor(textColor);
        holder.likeIcon.setImageResource(post.isLiked() ? R.drawable.ic_thumb_up_green_durbin_24dp : R.drawable.ic_thumb_up_black_24dp);
    }

    /**
     * Linear search by actor id. It returns -100 rather than -1 when the actor is absent, so
     * callers test i < 0 or i > -1, never equality with -1.
     */
    private static int indexOfActor(ArrayList<SnActor> actorList, SnActor actor) {
        for (int i = 0, sz = actorList.size(); i < sz; i++) {
            if (actorList.get(i).getId() == actor.getId()) return i;
        }
        return -100;
    }

    /**
     * UiUtils.showReportDialog sends the map to the report endpoint, and its boolean result picks
     * the snackbar. No login check is made here; the menu path has already done it in
     * handleMenuAction.
     */
    public static void reportSnPost(Activity activity, Post post) {
        HashMap<String, String> map = new HashMap<>();
        map.put("post_id", "" + post.getId());
        UiUtils.showReportDialog(activity, map, "/forum/post/report?", new Callback<Boolean>() {
            @Override
            public void callback(Boolean isReported) {
                if (isReported) {
                    UiUtils.showSnackMsg(activity, "Post reported");
                } else {
                    UiUtils.showWarningSnackBar(activity, "Reporting failed! Try again later ...");
                }
            }
        });

    }

    /**
     * The post id is captured before the request so the response handler does not read the post
     * again. The card's loading indicator follows the connectivity listener.
     */
    private static void requestDeletePost(final Activity activity, Post post, PostHolder holder, Callback<Post> callback) {
        if (ensureLoggedIn(activity)) return;
        HashMap<String, String> map = new HashMap<>();
        final int postId = post.getId();
        map.put("post_id", "" + postId);
        ApiClient.postRequest(activity, "/forum/post/delete?", map, (status, response) -> {
            onDeleteResponse(activity, postId, callback, status, response);
        }, (boolean hsp) -> setLoadingVisible(holder, hsp));
    }

    /**
     * On success it removes the post from local PostStorage on a background thread and calls back
     * with null rather than a post, so the callback must not be null here. On failure it shows the
     * server's "msg", or a fixed text when that is missing or shorter than 2 characters.
     */
    private static void onDeleteResponse(Activity activity, int postId, Callback<Post> callback, int status, String response) {
        if (status == 1) {
            UiUtils.showToastLong(activity, "Post deleted");
            try {
                // The try only guards starting the thread; anything thrown inside
                // deletePostLocally happens on that thread.
                new Thread(() -> deletePostLocally(activity, postId)).start();
            } catch (Exception e) {
                //nothing to do here
            }
            callback.callback(null);
        } else {
            String msg = null;
            try {
                JSONObject jsonO = new JSONObject(response);
                msg = AppUtils.getStringJ(jsonO, "msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UiUtils.showWarningSnackBar(activity, msg == null || msg.length() < 2 ? "Post can't be deleted!" : msg);
        }
    }

    private static void deletePostLocally(Activity activity, int postId) {
        new PostStorage(activity).deletePost(postId);
    }

    /**
     * Returns true when the user is NOT logged in, after a toast and opening AccessActivity, so
     * callers write "if (ensureLoggedIn(...)) return;".
     */
    private static boolean ensureLoggedIn(Context context) {
        if (!UserPrefs.isLoggedIn(context)) {
            UiUtils.showToastLong(context, "Please log-in to continue.");
            context.startActivity(new Intent(context, AccessActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Opens ForumDetailsActivity with the post and the focus flag, expecting a result under code
     * 110. CLEAR_TOP closes any activities above an existing ForumDetailsActivity in the task
     * instead of stacking another one.
     */
    public static void showDetailsPage(Activity activity, Post post, boolean toFocus) {
        Intent intent = new Intent(activity, ForumDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sn_post", post);
        intent.putExtra("is_to_focus", toFocus);
        activity.startActivityForResult(intent, 110);
    }

    /**
     * Builds the card's popup menu. handleMenuAction dispatches on list position (0 dislike, 1
     * report, 2 bookmark toggle, 3 edit, 4 delete), so any change to the item order must be
     * mirrored in that switch. Edit and Delete are added only for the user's own posts, so
     * positions 3 and 4 exist only for the poster.
     */
    public static void showMenu(final Activity activity, Post post, PostHolder holder, Callback<Post> callback) {
        final PopupWindow popUp = new PopupWindow(activity);
        ListView listView = new ListView(activity);
        listView.setDividerHeight(1);
        ArrayList<PopUpListActionItem> menuItems = new ArrayList<>();
        menuItems.add(new PopUpListActionItem(R.drawable.ic_thumb_down_white_24dp, "Dislike"));
        menuItems.add(new PopUpListActionItem(R.drawable.ic_report_white_24dp, "Report"));
        // Only the label depends on the current bookmark state; position 2 means toggle either
        // way.
        if (post.isFollowing())
            menuItems.add(new PopUpListActionItem(R.drawable.ic_star_white_24dp, "Remove Bookmark"));
        else
            menuItems.add(new PopUpListActionItem(R.drawable.ic_star_border_white_24dp, "Bookmark"));

        if (post.getPosterId() == UserPrefs.getUserID(activity)) {
            menuItems.add(new PopUpListActionItem(R.drawable.ic_edit_white_24dp, "Edit"));
            menuItems.add(new PopUpListActionItem(R.drawable.ic_delete_white_24dp, "Delete"));
        }

        listView.setAdapter(new SnPopUpAdapter(activity, menuItems));
        // The popup is passed along so the click handler can dismiss it.
        listView.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(popUp, activity, post, holder, callback, parent, view, position, id));

        // Focusable so the popup takes input focus while it is shown.
        popUp.setFocusable(true);
        // A fixed width in pixels, as setWidth takes pixels.
        int popUpWidth = 500;
        popUp.setWidth(popUpWidth);

        int popUpHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        popUp.setHeight(popUpHeight);
        popUp.setContentView(listView);
        // Anchored under the card's dots icon and shifted 5 px left and up.
        popUp.showAsDropDown(holder.dotsImage, -5, -5/*offset*/);
    }

    /**
     * Plays a short fade on the tapped row, closes the popup, then runs the action for that
     * position.
     */
    private static void onMenuItemClick(PopupWindow popUp, Activity activity, Post post, PostHolder holder, Callback<Post> callback, AdapterView<?> parent, View view, int position, long id) {
        Animation fadeInAnim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        fadeInAnim.setDuration(100);
        view.startAnimation(fadeInAnim);
        popUp.dismiss();
        handleMenuAction(activity, post, holder, position, callback);
    }

    /**
     * The login check here covers every menu action, including report, which has none of its own.
     * A dislike passes three gates: the post is not already disliked, the user has enough points,
     * and the user confirms the dialog, whose "never show" choice is stored under the given key.
     */
    private static void handleMenuAction(Activity activity, Post post, PostHolder holder, int position, Callback<Post> callback) {
        if (ensureLoggedIn(activity)) return;
        switch (position) {

            case 0:
                if (post.isDisliked()) {
                    UiUtils.showErrorSnackBar(activity, "Post already disliked!");
                } else {
                    // Positive means too few points, and the value is the required minimum, not
                    // the shortfall: a class-8 user with 12 points gets 30.
                    int missingPoint = getMissingPoints(activity);
                    if (missingPoint > 0) {
                        UiUtils.showErrorSnackBar(activity, "You must have minimum " + missingPoint + " point to dislike.");
                    } else {
                        String message = "You have to spend 1 point to dislike this post, while the poster will loose 2 points.\nAre you sure to dislike it?";
                        UiUtils.showDialogWithNeverShow(activity, R.drawable.emo_warning, message, "dislike_dialog_never_show", new Notifier() {
                            @Override
                            public void onNotify() {
                                // A null callback is allowed here because onLikeResponse checks
                                // for null before calling it.
                                likePost(activity, post, holder, false, null);
                            }
                        });
                    }
                }
                break;
            case 1:
                reportSnPost(activity, post);
                break;
            case 2:

                toggleBookmark(activity, post, holder, callback);
                break;
            case 3:
                showEditDialog(activity, post, holder, callback);
                break;
            case 4:
                requestDeletePost(activity, post, holder, callback);
                break;
        }
    }

    /**
     * Any reply hides the loading indicator. On status 1 it shows the server's "msg" and flips the
     * following flag, then calls back; other statuses show nothing.
     */
    private static void toggleBookmark(final Activity activity, Post post, PostHolder holder, Callback<Post> callback) {
        if (ensureLoggedIn(activity)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("post_id", post.getId() + "");
        ApiClient.postRequest(activity, "/forum/post/bookmark?", map, new ResponseListener() {
            @Override
            public void onResponse(int status, String body) {
                holder.loadingIndicator.setVisibility(View.GONE);
                if (status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // Read before the flip so the default text describes the change being
                        // made: following true gives "Unfollowed", then the flag becomes false.
                        boolean f = post.isFollowing();
                        UiUtils.showSnackMsg(activity, AppUtils.getStringJ(jsonObject, "msg", (f ? "Unfollowed" : "Followed")));
                        post.setFollowing(!f);
                        callback.callback(post);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                holder.loadingIndicator.setVisibility(hasInternet ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Opens a full-screen dialog filled from the post. The subject spinner starts with only
     * General and is refilled when the subject list arrives. Tapping the picture offers to remove
     * it, and the add-picture text opens GetPic and polls for its file. Done checks the fields,
     * writes them into the post, sends the update and, on success, takes the image URL from the
     * reply.
     */
    private static void showEditDialog(Activity activity, final Post post, PostHolder holder, final Callback<Post> onUpdated) {
        if (ensureLoggedIn(activity)) return;
        isBengali = UserPrefs.getLangSettings(activity) == 1;
        // Each dialog starts with no picked or removed picture; the fields still hold the last one's.
        imageData = "";
        imageRemoved = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_edit_post);

        // GET THE VIEWS
        final ArrayList<SubjectItem> subjects = new ArrayList<>();
        // A placeholder so the spinner has an item before the subject list arrives.
        subjects.add(0, getGeneralSubject(activity));
        final AppCompatSpinner spinner = dialog.findViewById(R.id.spnrSubjectsEditDialog);
        spinner.setAdapter(new SubjectArrayAdapter(activity, R.layout.textview_list_item, subjects));
        // The callback runs straight away when enough subjects are cached, otherwise after the
        // network reply, and not at all if that request fails.
        syncSubjectListForPosting(activity, UserPrefs.getUserClass(activity), UserPrefs.getUserGroup(activity), new Callback<ArrayList<SubjectItem>>() {
            @Override
            public void callback(ArrayList<SubjectItem> sbjctsLst) {
                // Contents are replaced in place instead of assigning a new list, so the list
                // given to the adapter is the one refreshed.
                subjects.clear();
                subjects.addAll(sbjctsLst);
                ((SubjectArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
                // If no subject matches the post's subject id, index 0 (General) is selected.
                int selectedIndex = 0;
                int aa = 0;
                for (SubjectItem s : subjects) {
                    if (s.getId() == post.getSubjectItem().getId()) {
                        selectedIndex = aa;
                        break;
                    }
                    aa++;
                }
                spinner.setSelection(selectedIndex, true);
            }
        });

        final EditText titleEditText = dialog.findViewById(R.id.etPostTitleEditDialog);
        titleEditText.setText(post.getTitle());
        final EditText bodyEditText = dialog.findViewById(R.id.etBodyEditDialog);
        bodyEditText.setText(post.getBody());
        final ImageView imageView = dialog.findViewById(R.id.ivImagePostEditDialog);
        final String imgUrl = post.getImgUrl();
        // A URL shorter than 2 characters counts as no picture, and the view is hidden.
        if (imgUrl.length() < 2) {
            imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.loadRectImage(activity, imageView, imgUrl);
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showDialog(activity, R.drawable.emo_warning, "Are you sure to remove this image?", new Notifier() {
                    @Override
                    public void onNotify() {
                        // A confirmed removal also drops any picture picked earlier in this
                        // dialog.
                        imageRemoved = true;
                        AppUtils.collapse(imageView);
                        imageData = "";
                    }
                });

            }
        });

        TextView tvPicAdd = dialog.findViewById(R.id.tvAddPicEditDialog);
        tvPicAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old temp file is deleted before GetPic starts, so the poll can only find a
                // newly written file.
                String picFilePath = AppConstants.baseDir.getAbsolutePath() + "/you_take_temp.png";
                File oldPicFile = new File(picFilePath);
                if (oldPicFile.exists()) if (oldPicFile.delete())
                    Logger.i(logTag, "Previous temp-pic-file deleted");

                //invokes the activity to take pic
                Intent intent = new Intent(activity, GetPic.class);
                intent.putExtra("is_rect", true);
                activity.startActivity(intent);
                // Reset per tap, so each picture request gets the full polling budget.
                retryCount = 0;
                pollForUpdatedImage(imageView);
            }
        });

        final AVLoadingIndicatorView loadingView = dialog.findViewById(R.id.avlivEditDialog);
        loadingView.setVisibility(View.GONE);

        dialog.findViewById(R.id.fabCloseEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the post untouched, because its fields are written only by the
                // done handler.
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.fabDoneEditDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Titles under 2 characters and bodies under 4 stop the submit.
                if (ensureLoggedIn(activity)) return;
                final String title = titleEditText.getText().toString(), body = bodyEditText.getText().toString();
                if (title.length() < 2) {
                    titleEditText.setError("Please specify more");
                    return;
                } else if (body.length() < 4) {
                    bodyEditText.setError("Not enough details");
                    return;
                }
                // The post is changed before the request; if the request fails these values stay
                // on the post and onUpdated still receives it.
                post.setTitle(title);
                post.setBody(body);
                post.setSubjectItem((SubjectItem) spinner.getSelectedItem());
                if (imageRemoved) {
                    post.setImgUrl("");
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("title", title);
                map.put("body", body);
                map.put("subject_id", "" + post.getSubjectItem().getId());
                map.put("post_id", "" + post.getId());
                // imageData stays empty unless a picture was decoded, so an empty "image" means no
                // new picture.
                if (imageData != null) map.put("image", imageData);
                // Sent as the text "true" or "false".
                map.put("rm_img", "" + imageRemoved);

                ApiClient.postRequest(activity, "/forum/post/update?", map,
                        new ResponseListener() {
                            @Override
                            public void onResponse(int status, String body) {
                                loadingView.setVisibility(View.GONE);
                                // newImgUrl starts as the current URL, which the code above has
                                // already emptied if the picture was removed.
                                String msg = null, newImgUrl = post.getImgUrl();
                                if (status == 1) {
                                    try {
                                        JSONObject jsonO = new JSONObject(body);
                                        msg = AppUtils.getStringJ(jsonO, "msg");
                                        JSONObject dataO = AppUtils.getJSONObjectJ(jsonO, "data");
                                        // On success the reply's data.url becomes the post's image
                                        // URL.
                                        newImgUrl = AppUtils.getStringJ(dataO, "url");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    UiUtils.showToastLong(activity, msg == null || msg.length() < 2 ? "Post updated" : msg);
                                    post.setImgUrl(newImgUrl);

                                    // Only success closes the dialog; after a failure it stays
                                    // open for another try.
                                    dialog.dismiss();
                                } else {
                                    UiUtils.showToastLong(activity, "Error! Try again later ...");
                                }
                                onUpdated.callback(post);
                            }
                        }, new InternetListener() {
                            @Override
                            public void notifyHasInternet(boolean hasInternet) {
                                loadingView.setVisibility(hasInternet ? View.VISIBLE : View.GONE);
                            }
                        }
                );

            }
        });
        //__ END OF DIALOG CONTENT INITIALIZATION _________________

        UiUtils.setDialogThemes(dialog, 0.9f);
        // Shown only after UiUtils.setDialogThemes has been applied to it.
        dialog.show();
    }

    // Checks once a second (up to 120 times) for the picture taken by GetPic
    private static void pollForUpdatedImage(final ImageView imageView) {
        // The counter is raised before each scheduled check. A check that finds no file schedules
        // the next one while the count is below 120; once the file is found polling stops, even if
        // decoding fails.
        retryCount++;
        // postDelayed runs the check on the main thread, so the decode and compression below
        // happen on the UI thread.
        if (imageView != null) imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String picFilePath = AppConstants.baseDir.getAbsolutePath() + "/" + "you_take_temp.png";
                Logger.i(logTag, "Looking for any updated image in path: " + picFilePath + " ...");
                File picFile = new File(picFilePath);
                if (picFile.exists()) {
                    Logger.v(logTag, "Pic-file found: " + picFilePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(picFilePath, options);

                    if (bitmap != null) {
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The quality value has no effect for PNG, which is lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                            byte[] numArray = stream.toByteArray();
                            // Flag 0 is Base64.DEFAULT, which inserts line breaks in the output.
                            imageData = Base64.encodeToString(numArray, 0);
                            imageRemoved = false;
                        }
                    }
                } else if (retryCount < 120) {
                    pollForUpdatedImage(imageView);
                }
            }
        }, 1000);
    }

    /**
     * Returns -1 when the user's points reach the class minimum; otherwise returns that minimum
     * itself.
     */
    private static int getMissingPoints(Activity activity) {
        int p = UserPrefs.getUserPoints(activity);
        int minPoint = getMinPointsForClass(UserPrefs.getUserClass(activity));
        return p >= minPoint ? -1 : minPoint;
    }

    /**
     * Below class 7 needs 25 points, classes 7 to 9 need 30, 10 and 11 need 40, and 12 and up need
     * 50; for example, class 10 gives 40.
     */
    private static int getMinPointsForClass(int class_) {
        if (class_ < 7) return 25;
        if (class_ < 10) return 30;
        if (class_ < 12) return 40;
        return 50;
    }

    /**
     * Subject id 0 with names in two languages, tied to the user's class and group.
     */
    public static SubjectItem getGeneralSubject(Context context) {
        return new SubjectItem(0, "সাধারণ", "General", UserPrefs.getUserClass(context), UserPrefs.getUserGroup(context), "", 0);
    }

    /**
     * Uses the local SubjectDao list when it has more than 2 entries; otherwise it fetches the
     * list, stores each subject and calls back. Either way General is put first, and the callback
     * is not called when the user is logged out, the status is not 1 or parsing fails.
     */
    public static void syncSubjectListForPosting(Activity activity, int class_, int group, final Callback<ArrayList<SubjectItem>> callback) {
        if (ensureLoggedIn(activity)) return;
        final SubjectDao subjectDao = new SubjectDao(activity);
        ArrayList<SubjectItem> subjects = subjectDao.getSubjectList(class_, group);
        // For example, 2 cached subjects is too few, so the list is fetched again.
        if (subjects.size() > 2) {
            subjects.add(0, getGeneralSubject(activity));
            callback.callback(subjects);
        } else {
            ApiClient.getRequest(activity, AppConstants.baseUrl + "/subject/list?class=" + class_ + "&group=" + group, new ResponseListener() {
                @Override
                public void onResponse(int status, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // The "data" object is read before the status is checked, and the array is
                        // the nested data.data; a failure reply without "data" throws and is
                        // swallowed below.
                        jsonObject = jsonObject.getJSONObject("data");
                        if (status == 1) {
                            ArrayList<SubjectItem> subjectItems = SubjectItem.parseSubjectItems(jsonObject.getJSONArray("data"), class_, group);
                            for (SubjectItem subjectItem : subjectItems) {
                                subjectDao.insertSubject(subjectItem);
                            }
                            subjectItems.add(0, getGeneralSubject(activity));
                            callback.callback(subjectItems);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new InternetListener() {
                @Override
                public void notifyHasInternet(boolean hasInternet) {

                }
            });
        }
    }

    /**
     * Enforces a 2-minute gap since the last post time stored in UserPrefs; it only checks, and
     * does not record a new time.
     */
    public static boolean isPostTimeAllowed(Context context) {
        long lastPostTime = UserPrefs.getLastPostTime(context);
        long timeDiff = System.currentTimeMillis() - lastPostTime;
        if (timeDiff < 120000) {
            // Integer division truncates: a post 44.5 s ago leaves 75500 ms, shown as 75 seconds.
            UiUtils.showToastLong(context, "Please wait for " + (int) ((120000 - timeDiff) / 1000) + " more seconds.");
            return false;
        }
        return true;
    }

    /**
     * 0 actors shows a prompt, 1 shows that name, 2 show both names, and 3 or more show the first
     * name and N others. N is likes + replies - 1; example: 5 likes and 2 replies give "6 others".
     * Picture views are shown to match.
     */
    @SuppressLint("SetTextI18n")
    public static void decorateActorItems(Activity activity, TextView tvActors, ImageView iv0, ImageView iv1, ImageView iv2, Post post, boolean isBengali) {
        ArrayList<SnActor> actorList = post.getActorList();
        tvActors.setVisibility(View.VISIBLE);
        // The size of actorList picks the branch, but the "others" count below uses the post's
        // like and reply counts.
        int sz = actorList.size();
        if (sz < 1) {
            tvActors.setText(activity.getString(R.string.be_first_to_react));
            iv0.setVisibility(View.GONE);
            iv1.setVisibility(View.GONE);
        } else {
            String end = isBengali ? " \u09aa\u09cd\u09b0\u09a4\u09bf\u0995\u09cd\u09b0\u09bf\u09df\u09be \u0995\u09b0\u09c7\u099b\u09c7\u09a8" : " reacted";
            String sep = isBengali ? " ও " : " & ";

            SnActor actor0 = actorList.get(0);
            if (sz >= 2) {
                if (sz >= 3) {
                    int others = (post.getLikeCount() + post.getReplyCount()) - 1;
                    SnActor actor1 = actorList.get(1), actor2 = actorList.get(2);
                    tvActors.setText(actor0.getName() + sep + (isBengali ? " আরো " + AppUtils.getBengaliNumberStr(others) + " জন" : others + (others > 1 ? " others" : " other")) + end);
                    iv0.setVisibility(View.VISIBLE);
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.VISIBLE);

                    // The sort reorders the post's own list by picture URL; actor0 to actor2 were
                    // read before it, so the three pictures shown are those of the first three
                    // actors.
                    Collections.sort(actorList, new Comparator<SnActor>() {
                        @Override
                        public int compare(SnActor obj1, SnActor obj2) {
                            return obj1.getProfilePicUrl().compareTo(obj2.getProfilePicUrl());
                        }
                    });
                    ImageLoader.loadProfilePicRounded(activity, iv0, actor0.getProfilePicUrl());
                    ImageLoader.loadProfilePicRounded(activity, iv1, actor1.getProfilePicUrl());
                    ImageLoader.loadProfilePicRounded(activity, iv2, actor2.getProfilePicUrl());
                    // Returning here keeps iv2 visible, since three pictures are shown.
                    return;

                } else {//if (sz == 2)
                    SnActor actor1 = actorList.get(1);
                    tvActors.setText(actor0.getName() + sep + actor1.getName() + end);
                    iv0.setVisibility(View.VISIBLE);
                    ImageLoader.loadProfilePicRounded(activity, iv0, actor0.getProfilePicUrl());
                    iv1.setVisibility(View.VISIBLE);
                    ImageLoader.loadProfilePicRounded(activity, iv1, actor1.getProfilePicUrl());
                }
            } else {
                tvActors.setText(actor0.getName() + end);
                iv0.setVisibility(View.VISIBLE);
                ImageLoader.loadProfilePicRounded(activity, iv0, actor0.getProfilePicUrl());
                iv1.setVisibility(View.GONE);
            }
        }
        // Reached only for 0, 1 or 2 actors, none of which use the third picture.
        iv2.setVisibility(View.GONE);
    }

    /**
     * Package-private access to the tag used in this class's log calls.
     */
    static String getLogTag() {
        return logTag;
    }
}
