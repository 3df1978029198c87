/*
 * Binds forum replies into forum_reply_item rows and handles what a user can do to one: open the
 * replier's profile or the attached image, like, dislike, and, from a popup menu, report, dislike,
 * edit or delete. Each server action passes a login check first. Edit, vote and delete post to a
 * forum reply endpoint through ApiClient and, on result code 1, update or remove the Reply in the
 * list inherited from ModelListAdapter. Edit and vote callbacks find the reply again with indexOf
 * when the response arrives, because the position captured at bind time may no longer point at it.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.AccessActivity;
import org.welletra.DurbinStudent.activity.OtherProfile;
import org.welletra.DurbinStudent.activity.ZoomableImageActivity;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Emoticons;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.ReplyHolder;
import org.welletra.DurbinStudent.model.MinUser;
import org.welletra.DurbinStudent.model.PopUpListActionItem;
import org.welletra.DurbinStudent.model.Reply;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapter extends ModelListAdapter<Reply> {

    private static final String
            TAG = "s";

    /**
     * Serves as the Context for every image load, dialog, popup, intent and API call made here.
     */
    private Activity activity;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder abHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ReplyHolder instances.
        final ReplyHolder replyHolder = (ReplyHolder) abHolder;

        final Reply reply = getItem(position);

        replyHolder.bodyText.setText(Emoticons.getSmiledText(activity,
                reply.getBody()));

        final MinUser replier = reply.getReplier();

        replyHolder.userNameText.setText("" + UserPrefs.getShowableName(replier));
        replyHolder.pointsText.setText(AppUtils
                .get3LetterFormattedCount(replier.getPoint()));
        replyHolder.timeText.setText(AppUtils.getTimeElapsedAfterPost(reply
                .getCreatedAt()));

        ImageLoader.loadProfilePicRounded(activity,
                replyHolder.userImage, replier.getProfilePicUrl());

        // Listeners are reassigned on every bind, so a recycled holder acts on the reply it
        // currently shows rather than an earlier one.
        replyHolder.userImage.setOnClickListener(v -> openProfile(replier, v));

        final String imgUrl = reply.getImgUrl();
        // Only URLs longer than one character count as an image. Otherwise the view is hidden,
        // which also clears an image left visible by a previous reply in a recycled holder.
        if (imgUrl != null && imgUrl.length() > 1) {
            replyHolder.replyImage.setVisibility(View.VISIBLE);

            ImageLoader.loadCoverImage(activity,
                    replyHolder.replyImage, imgUrl);

            ImageLoader.scaleImageViewToImage(activity,
                    replyHolder.replyImage, imgUrl);

            replyHolder.replyImage.setOnClickListener(v -> openZoomableImage(imgUrl, v));
        }
        else replyHolder.replyImage.setVisibility(View.GONE);

        bindMenuButton(reply, replyHolder, position);
        bindLikeButton(reply, replyHolder, position);
        bindDislikeButton(reply, replyHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReplyHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.forum_reply_item, parent, false));
    }

    private void openReplyMenu(final Reply reply,
                               final ReplyHolder replyHolder, int position) {
        showPopupMenu(reply, replyHolder, position);
    }

    private void bindMenuButton(Reply reply,
                                ReplyHolder replyHolder, int position) {
        AppUtils.setupSpringSystem(
                replyHolder.dotsImage, () -> openReplyMenu(reply,
                        replyHolder, position));
    }

    /**
     * Starts OtherProfile in a new task with the replier under the "min_user" extra, which
     * putExtra accepts only for a Parcelable or Serializable value.
     */
    private void openProfile(MinUser user, View view) {
        final Intent intent = new Intent(
                activity, OtherProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("min_user", user);
        activity.startActivity(intent);
    }

    public ReplyAdapter(Activity activity, ArrayList<Reply> items) {
        super(items);
        this.activity = activity;
    }


    /**
     * Merges in replies that are not already present, comparing toString values rather than ids.
     * New replies are inserted at the front, then the list from getAllItems is sorted ascending by
     * id, and notifyDataSetChanged runs only if something was added. Example: current ids 3 and 5,
     * incoming 4 and 5. The 5 matches and is skipped, 4 goes to index 0 giving 4, 3, 5, and the
     * sort yields 3, 4, 5.
     */
    @Override
    public void addUniquely(ArrayList<Reply> itemsToAdd) {
        boolean changed = false;

        for (Reply reply : itemsToAdd) {
            boolean notContainsItem = true;

            for (int i = 0; i < getItemCount(); i++) {
                final String firstId = reply.toString();
                final String secondId = getItem(i).toString();

                if (firstId.equals(secondId)) {
                    notContainsItem = false;
                    break;
                }
            }

            if (notContainsItem) {
                changed = true;

                add(0, reply);
            }
        }

        if (changed) {
            Collections.sort(getAllItems(),
                    (r1, r2) -> r1.getId() - r2.getId());

            notifyDataSetChanged();
        }
    }

    /**
     * Row order matters: Report is index 0, Dislike 1, Edit 2 and Delete 3, matching the switch in
     * takeActionsOnReply. Edit and Delete are added only when the replier's id equals the stored
     * user id, so menus on other users' replies never produce index 2 or 3.
     */
    private void showPopupMenu(final Reply reply,
                               final ReplyHolder replyHolder, final int position) {
        final PopupWindow popupWindow = new PopupWindow(activity);

        final ListView listView = new ListView(activity);
        listView.setDividerHeight(1);

        final ArrayList<PopUpListActionItem>
                actionItems = new ArrayList<>();

        actionItems.add(new PopUpListActionItem(R.drawable
                .ic_report_white_24dp, "Report"));
        actionItems.add(new PopUpListActionItem(R.drawable
                .ic_thumb_down_white_24dp, "Dislike"));

        if (reply.getReplier().getId() ==
            UserPrefs.getUserID(activity)) {
            actionItems.add(new PopUpListActionItem(
                    R.drawable.ic_edit_white_24dp, "Edit"));

            actionItems.add(new PopUpListActionItem(
                    R.drawable.ic_delete_white_24dp, "Delete"));
        }

        final SnPopUpAdapter popUpAdapter = new SnPopUpAdapter(
                activity, actionItems);
        listView.setAdapter(popUpAdapter);

        listView.setOnItemClickListener((parentView, view1,
                                         which, id) -> onOptionSelected(popupWindow, reply, replyHolder, position, parentView, view1, which, id));

        popupWindow.setFocusable(true);
        // Fixed width of 400 pixels; the height wraps the two or four rows.
        popupWindow.setWidth(400);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);

        popupWindow.showAsDropDown(replyHolder.dotsImage, -5, -5);
    }

    /**
     * Plays a 100 ms fade-in on the tapped row, closes the popup, then passes the row index on as
     * the action to perform.
     */
    private void onOptionSelected(PopupWindow popupWindow, final Reply reply,
                                  final ReplyHolder replyHolder, int position, AdapterView parentView, final View view, int which, long id) {
        final Animation animation = AnimationUtils
                .loadAnimation(view.getContext(),
                        android.R.anim.fade_in);
        animation.setDuration(100);
        view.startAnimation(animation);

        popupWindow.dismiss();

        takeActionsOnReply(reply, replyHolder, which, position);
    }

    /**
     * Opens a full-screen translucent dialog prefilled with the current body. A user who is not
     * logged in is redirected instead, and no dialog appears. The progress indicator starts hidden
     * and is driven by the request's loading callback.
     */
    private void showEditDialog(final Reply reply,
                                final ReplyHolder replyHolder, final int position) {
        if(ensureLoggedIn(activity)) return;

        final Dialog dialog = new Dialog(activity, android.R
                .style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_edit_reply);

        final AVLoadingIndicatorView progressIndicator =
                (AVLoadingIndicatorView)
                        dialog.findViewById(R.id.avlivEditDialog);
        setLoadingVisible(progressIndicator, false);

        final EditText editText = (EditText) dialog
                .findViewById(R.id.etBodyEditDialog);

        editText.setText(Emoticons.getSmiledText(activity, reply.getBody()));

        dialog.findViewById(R.id.fabCloseEditDialog).setOnClickListener(view -> dismissDialog(dialog, view));

        // Submitting does not close the dialog. It is dismissed only after a successful response,
        // so an error leaves the text in place for another try.
        dialog.findViewById(R.id.fabDoneEditDialog).setOnClickListener(view -> submitReplyEdit(editText, reply, progressIndicator, replyHolder, position, dialog, view));

        UiUtils.setDialogThemes(dialog, 0.8F);

        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Rejects bodies under two characters: a single "a" sets an error on the field and sends
     * nothing. Otherwise it posts reply_id, the body and rm_img set to "false" to the update
     * endpoint. The reply's index is computed with indexOf when the response arrives, giving -1 if
     * the reply has left the list.
     */
    private void submitReplyEdit(final EditText editText, final Reply reply,
                                 final AVLoadingIndicatorView progressIndicator, final ReplyHolder replyHolder, final int position, final Dialog dialog, final View view) {
        final String body = editText.getText().toString();

        if (body.length() < 2) {
            editText.setError("Too short!");
            return;
        }

        final HashMap<String, String> params = new HashMap<>();

        params.put("reply_id", String.valueOf(reply.getId()));
        params.put("body", body);
        params.put("rm_img", "false");

        ApiClient.postRequest(activity, "/forum/reply/update?", params, (resCode, response) -> onEditReplyResponse(progressIndicator, replyHolder, body, getAllItems().indexOf(reply), dialog, resCode, response), (show) -> setLoadingVisible(progressIndicator, show));
    }

    private static void setLoadingVisible(final AVLoadingIndicatorView
                                                  progressIndicator, boolean visibility) {
        progressIndicator.setVisibility(
                visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The indicator is hidden whatever the outcome. On code 1 the holder's text changes at once,
     * the model's body is replaced if the reply is still listed, and the list is rebound. Any
     * other code shows a toast and keeps the dialog open.
     */
    private void onEditReplyResponse(AVLoadingIndicatorView progressIndicator,
                                     ReplyHolder replyHolder, String body, int position,
                                     Dialog dialog, int resCode, String response) {
        progressIndicator.setVisibility(View.GONE);

        if (resCode == 1) {
            replyHolder.bodyText.setText(Emoticons
                    .getSmiledText(activity, body));

            if (position >= 0) getItem(position).setBody(body);

            notifyDataSetChanged();

            dialog.dismiss();
        } else {
            UiUtils.showToastShort(activity, "Error occurred.");
        }
    }

    /**
     * Returns true when the user is not logged in, after a toast and a start of AccessActivity;
     * each caller aborts when it gets true.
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
     * Hands off to the shared report dialog, which gets the reply id and the report endpoint and
     * calls back with the outcome.
     */
    private void reportReply(final Reply reply) {
        final HashMap<String, String> params = new HashMap<>();

        params.put("reply_id", String.valueOf(reply.getId()));

        UiUtils.showReportDialog(activity, params, "/forum/reply/report?", (reportResult) -> showReportResult(reportResult));
    }

    private void showReportResult(Boolean reportResult) {
        if (reportResult) {
            UiUtils.showSnackMsg(activity, "Post reported");
        } else
            UiUtils.showWarningSnackBar(activity, "Reporting failed! Try again later ...");
    }

    private void openZoomableImage(String url, View view) {
        final Intent intent = new Intent(
                activity, ZoomableImageActivity.class);
        intent.putExtra("url", url);

        activity.startActivity(intent);
    }

    private void bindDislikeButton(final Reply reply,
                                   final ReplyHolder replyHolder, final int position) {
        // The leading token depends on whether the reply is disliked; getSmiledText renders it,
        // followed by the dislike count.
        final String dislikeEmo = reply.isDisliked() ? "(x)" : "(^)";
        replyHolder.dislikeCounterText.setText(Emoticons
                .getSmiledText(activity,
                        dislikeEmo + " " + reply.getDislikeCount()));

        AppUtils.setupSpringSystem(replyHolder.dislikeCounterText,
                () -> toggleDislike(reply, position));
    }

    /**
     * An existing dislike goes straight to the request. A new one first goes through
     * showDialogWithNeverShow under the dislike_dialog_never_show key. Both paths post to the
     * dislike endpoint, and the liked and disliked flags in the response decide the resulting
     * state.
     */
    private void toggleDislike(Reply reply, int position) {
        if (reply.isDisliked())
            cancelDislike(reply, position);
        else {
            UiUtils.showDialogWithNeverShow(activity, R.drawable.emo_warning, "You have to spend 1 point to dislike this post, while the poster will loose 2 points.\nAre you sure to dislike it?", "dislike_dialog_never_show", () -> revokeDislike(reply, position));
        }
    }

    private void cancelDislike(final Reply reply, int position) {
        postVote(reply, position, false);
    }

    private void revokeDislike(final Reply reply, int position) {
        postVote(reply, position, false);
    }

    private void bindLikeButton(final Reply reply, final ReplyHolder
            replyHolder, final int position) {
        final String likeEmo = reply.isLiked() ? "(v)" : "(y)";
        replyHolder.likeCounterText.setText(Emoticons.getSmiledText(activity,
                likeEmo + " " + reply.getLikeCount()));

        AppUtils.setupSpringSystem(replyHolder.likeCounterText,
                () -> likeReply(replyHolder, reply, position));
    }

    /**
     * Shows the liked token with the count plus one before the request, e.g. 7 becomes 8. On
     * success, onVoteResponse rebinds the list and the server's figures replace it.
     */
    private void likeReply(final ReplyHolder replyHolder,
                           final Reply reply, final int position) {
        if (ensureLoggedIn(activity)) return;
        replyHolder.likeCounterText.setText(Emoticons.getSmiledText(
                activity, "(v) " + (reply.getLikeCount() + 1)));

        postVote(reply, position, true);
    }

    /**
     * Checks login again because the dislike button reaches here through toggleDislike without an
     * earlier check. shouldLike picks the like or dislike endpoint, and only reply_id is sent.
     */
    private void postVote(final Reply reply, final int position,
                          final boolean shouldLike) {
        if (ensureLoggedIn(activity)) return;

        final HashMap<String, String> params = new HashMap<>();
        params.put("reply_id", String.valueOf(reply.getId()));

        final String likeUrl = shouldLike ? "/forum/reply/like?"
                : "/forum/reply/dislike?";

        ApiClient.postRequest(activity, likeUrl, params,
                (resCode, response) -> onVoteResponse(reply, getAllItems().indexOf(reply), resCode, response));
    }

    /**
     * which is the row index from showPopupMenu. Values outside 0 to 3 match no case and do
     * nothing. The login check here also covers reporting, which has no check of its own.
     */
    protected void takeActionsOnReply(Reply reply,
                                      ReplyHolder replyHolder, int which, int position) {
        if(ensureLoggedIn(activity)) return;

        switch (which) {
            case 0:
                reportReply(reply);
                break;
            case 1:
                toggleDislike(reply, position);
                break;
            case 2:
                showEditDialog(reply, replyHolder, position);
                break;
            case 3:
                deleteReply(reply);
        }
    }

    private void deleteReply(final Reply reply) {
        if(ensureLoggedIn(activity)) return;

        final HashMap<String, String> params = new HashMap<>();
        params.put("reply_id", String.valueOf(reply.getId()));

        // Nothing is shown while loading. On success the reply object itself is removed, so a
        // shifted position does not matter.
        ApiClient.postRequest(activity, "/forum/reply/delete?", params, (resCode, response) -> onDeleteResponse(reply, resCode, response), (loading) -> onDeleteLoading(loading));
    }

    private static void onDeleteLoading(boolean loading) {
        // No progress is shown while a reply is being deleted.
    }

    private void onDeleteResponse(Reply reply, int resCode, String response) {
        if (resCode == 1) {
            remove(reply);
            UiUtils.showToastShort(activity, "Reply deleted");
        } else {
            UiUtils.showToastLong(activity, "Can't delete now");
        }
    }

    /**
     * Starts from the reply's current values and passes each as the fallback to the AppUtils
     * getters for the response's data object. If the response cannot be parsed, the values read so
     * far are kept. Code -3 opens the not-enough-points dialog with the response's msg or a fixed
     * fallback text; any other code shows a generic warning.
     */
    private void onVoteResponse(Reply reply, int position,
                                int resCode, String response) {
        if (resCode == 1) {
            int like = reply.getLikeCount();
            int dislike = reply.getDislikeCount();
            int yourPoints = reply.getReplier().getPoint();
            boolean isLiked = reply.isLiked();
            boolean isDisliked = reply.isDisliked();

            try {
                final JSONObject jData = AppUtils.getJSONObjectJ(
                        new JSONObject(response), "data");
                like = AppUtils.getIntJ(jData, "like", like);
                dislike = AppUtils.getIntJ(jData, "dislike", dislike);
                yourPoints = AppUtils.getIntJ(jData, "point_you", yourPoints);
                isLiked = AppUtils.getBooleanJ(jData, "liked", isLiked);
                isDisliked = AppUtils.getBooleanJ(jData, "disliked", isDisliked);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            reply.setLikeCount(like);
            reply.setDislikeCount(dislike);
            reply.setLiked(isLiked);
            reply.setDisliked(isDisliked);
            reply.getReplier().setPoint(yourPoints);

            // Skipped when the reply has left the list and indexOf returned -1.
            if (position >= 0) getItem(position).set(reply);
            notifyDataSetChanged();
        }

        else if (resCode == -3) {

            String msg = "Error! Try again later ...";
            try {
                msg = AppUtils.getStringJ(new JSONObject(response), "msg",
                        "You need minimum 5 points to dislike a question!");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UiUtils.showNotEnoughPointDialog(activity, msg);
        }

        else {
            UiUtils.showWarningSnackBar(activity,
                    "Error! Try again later ...");
        }
    }
}
