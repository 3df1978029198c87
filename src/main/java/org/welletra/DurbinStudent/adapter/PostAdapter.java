/*
 * Binds forum posts into RecyclerView rows and wires each row's taps to post actions.
 * onBindViewHolder fills a PostHolder from a Post, then attaches spring-animated listeners for
 * like, details, share and menu, each of which hands off to PostActions. Like results and menu
 * edits come back through callbacks that write into the item at the holder's current adapter
 * position and notify the adapter. Language, login state and user class are read from UserPrefs
 * once, in the constructor, so a later preference change is not seen by an existing adapter.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collections;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.OtherProfile;
import org.welletra.DurbinStudent.activity.ZoomableImageActivity;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Emoticons;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.forum.PostActions;
import org.welletra.DurbinStudent.holders.PostHolder;
import org.welletra.DurbinStudent.model.MinUser;
import org.welletra.DurbinStudent.model.Post;

public class PostAdapter extends ModelListAdapter<Post> {
    private static final String logTag = "r";

    private Activity activity;
    private int userClass;
    private boolean isLoggedIn, isBengali;
    private CallbackManager callbackManager;

    public PostAdapter(Activity activity, ArrayList<Post> posts, CallbackManager callbackManager) {
        super(posts);
        this.activity = activity;
        // Bengali text is chosen only when the language setting equals exactly 1; any other value
        // gives English.
        this.isBengali = UserPrefs.getLangSettings(activity) == 1;
        this.isLoggedIn = UserPrefs.isLoggedIn(activity);
        this.userClass = UserPrefs.getUserClass(activity);
        this.callbackManager = callbackManager;
    }


    @Override
    public void addAll(ArrayList<Post> others) {
        // The size is captured before appending so the insert notice starts at the first new
        // index; with 10 existing posts and 5 new ones, positions 10 to 14 are announced.
        int itemCount = getItemCount();
        getAllItems().addAll(others);
        notifyItemRangeInserted(itemCount, others.size());
    }

    @Override
    public void addUniquely(ArrayList<Post> others) {
        Post other;
        int itemCount;
        boolean flag;
        for (int i = 0, size = others.size(); i < size; i++) {
            other = others.get(i);
            itemCount = getItemCount();
            flag = false;
            for (int j = 0; j < itemCount; j++) {
                if (other.getId() == getItem(j).getId()) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                add(other);
            }
        }
    }

    /**
     * Matches by id rather than by object identity, so a fresh copy of a stored post is still
     * found; returns -1 when no id matches.
     */
    public int getIndexOf(Post other) {
        for (int i = 0, itemCount = getItemCount(); i < itemCount; i++) {
            if (other.getId() == getItem(i).getId()) return i;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast to PostHolder holds.
        PostHolder viewHolder = (PostHolder) holder;
        Post item = getItem(position);

        int targetClass = item.getTargetClass();
        final MinUser _user = item.getPoster();

        viewHolder.userNameText.setText(UserPrefs.getShowableName(_user));
        ImageLoader.loadProfilePicRounded(activity, viewHolder.userImage, _user.getProfilePicUrl());
        viewHolder.pointsText.setText(AppUtils.get3LetterFormattedCount(_user.getPoint()));
        viewHolder.userImage.setOnClickListener(v -> {
            openProfile(_user, v);
        });

        viewHolder.timeText.setText(AppUtils.getTimeElapsedAfterPost(item.getCreatedAt()));
        viewHolder.subjectText.setText(item.getSubject(isBengali));

        // Both branches set visibility because holders are recycled; without the GONE branch a
        // class label from a previous row could stay visible.
        if (targetClass == userClass) {
            viewHolder.classText.setVisibility(View.GONE);
            viewHolder.dotClassText.setVisibility(View.GONE);
        }
        else {
            viewHolder.classText.setVisibility(View.VISIBLE);
            viewHolder.classText.setText(AppUtils.getUserClassName(targetClass, isBengali));
            viewHolder.dotClassText.setVisibility(View.VISIBLE);
        }

        String title = item.getTitle();
        String body = "";
        // A non-empty title is trimmed and placed above the body with a dashed separator line; a
        // null or empty title leaves just the body.
        if (title != null && title.length() > 0) {
            body = title.trim() + "\n------------------------\n";
        }
        body += item.getBody();
        viewHolder.bodyText.setText(Emoticons.getSmiledText(activity, body));

        final String imgUrl = item.getImgUrl();
        // A URL must have more than one character to count as an image. The else branch hides the
        // view so a recycled row does not keep an earlier post's picture.
        if (imgUrl != null && imgUrl.length() > 1) {
            viewHolder.postImage.setVisibility(View.VISIBLE);
            ImageLoader.loadOriginalImage(activity, viewHolder.postImage, imgUrl);
            ImageLoader.scaleImageViewToImage(activity, viewHolder.postImage, imgUrl);
            viewHolder.postImage.setOnClickListener(v -> openImage(imgUrl, v));
        }
        else {
            viewHolder.postImage.setVisibility(View.GONE);
        }

        viewHolder.likeIcon.setImageResource(item.isLiked() ?
                R.drawable.ic_thumb_up_green_durbin_24dp : R.drawable.ic_thumb_up_black_24dp);
        viewHolder.replyIcon.setImageResource(item.isReplied() ?
                R.drawable.ic_chat_bubble_green_durbin_24dp : R.drawable.ic_chat_bubble_black_24dp);
        viewHolder.shareIcon.setImageResource(R.drawable.ic_share_black_24dp);

        viewHolder.likeText.setTextColor(ContextCompat.getColor(activity, item.isLiked() ?
                R.color.colorPrimary : R.color.black_54_percent));
        viewHolder.replyText.setTextColor(ContextCompat.getColor(activity, item.isReplied() ?
                R.color.colorPrimary : R.color.black_54_percent));

        PostActions.decorateActorItems(activity,
                viewHolder.actorCountText,
                viewHolder.actor1Image,
                viewHolder.actor2Image,
                viewHolder.actor3Image,
                item,
                isBengali);

        int count = item.getReplyCount();
        // English wording picks the singular only for exactly one: 1 gives "1 reply", 3 gives "3
        // replies". A negative count sets no text here.
        if (count > 0) {
            viewHolder.replyMsgText.setText(isBengali ?
                    AppUtils.getBengaliNumberStr(count)+"\u099f\u09bf \u0989\u09a4\u09cd\u09a4\u09b0" : count+ (count > 1 ? " replies" : " reply"));
        }
        else if (count == 0) {
            viewHolder.replyMsgText.setText(isBengali ?
                    "\u0995\u09cb\u09a8 \u0989\u09a4\u09cd\u09a4\u09b0 \u09a8\u09c7\u0987" : "No Reply");
        }

        // Listeners are attached again on every bind so they capture this position's post and
        // holder rather than those of the row the holder last showed.
        animateLike(item, viewHolder);
        animateDetails(item, viewHolder.replyLayout);
        animateShare(item, viewHolder.shareLayout);
        animateMenu(item, viewHolder, (updated) -> refreshItem(viewHolder, updated));

        viewHolder.itemView.setOnClickListener(v -> showPostPage(item, v));
    }

    private void openProfile(MinUser user, View view) {
        Intent intent = new Intent(activity, OtherProfile.class);
        // The profile screen receives the poster as the "min_user" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("min_user", user);

        activity.startActivity(intent);
    }

    private void openImage(String imgUrl, View view) {
        Intent intent = new Intent(activity, ZoomableImageActivity.class);
        intent.putExtra("url", imgUrl);
        activity.startActivity(intent);
    }



    private void showPostPage(Post post, View view) {
        PostActions.showDetailsPage(activity, post, false);
    }

    private void showDetails(Post post) {
        PostActions.showDetailsPage(activity, post, true);
    }

    private void showMenu(Post post, PostHolder viewHolder, Callback<Post> modifier) {
        PostActions.showMenu(activity, post, viewHolder, modifier);
    }

    private void sharePost(Post post) {
        PostActions.sharePostItem(activity, post, callbackManager);
    }

    private void likePostItem(Post post, PostHolder holder) {
        // The callback's argument is the updated post from PostActions, which applyLikeResult
        // stores in place of the bound item.
        PostActions.likePost(activity, post, holder, true, (liked) -> {
            applyLikeResult(holder, post, liked);
        });
    }


    private static int compareByIdDesc(Post one, Post two) {
        // Returns a positive value when the second post has the larger id, so larger ids sort
        // first: for ids 5 and 9 it gives 9 - 5 = 4, and 9 comes before 5.
        return two.getId() - one.getId();
    }

    public void sortItems() {
        Collections.sort(getAllItems(), (one, two) -> {
            return compareByIdDesc(one, two);
        });
        // The whole order can change, so the entire data set is reported changed rather than
        // single moves.
        notifyDataSetChanged();
    }

    private void animateLike(Post post, PostHolder viewHolder) {
        AppUtils.setupSpringSystem(viewHolder.likeLayout, () -> likePostItem(post, viewHolder));
    }

    private void applyLikeResult(PostHolder viewHolder, Post post, Post updated) {
        // The holder's current position is used instead of the position it was bound at, because
        // the row may have moved while the like request ran. A negative value means the holder is
        // no longer bound to an item, and the result is dropped.
        int position = viewHolder.getAdapterPosition();
        if (position < 0 || position > getItemCount()) {
            Logger.e(logTag, "Invalid liked item's position = " + position);
            return;
        }
        // The stored Post is updated through set rather than replaced, so other references to that
        // object see the new like state.
        getItem(position).set(updated);
        // Posting to the view queues the icon update on the main thread, whichever thread
        // delivered the like result.
        viewHolder.likeText.post(() -> updateLikeState(updated, viewHolder, post, position));
    }

    private void updateLikeState(Post updated, PostHolder viewHolder, Post post, int position) {
        boolean nowLiked = updated.isLiked();
        Logger.i(logTag, "Updated post after like-action: isLiked=" + nowLiked);
        viewHolder.likeIcon.setImageResource(nowLiked ?
                R.drawable.ic_thumb_up_green_durbin_24dp : R.drawable.ic_thumb_up_black_24dp);
        viewHolder.likeText.setTextColor(ContextCompat.getColor(activity, (nowLiked ?
                R.color.colorPrimary : R.color.black_54_percent)));
        // Rebinding the row redraws it from the stored item, which already holds the updated
        // state.
        notifyItemChanged(position);
    }

    private void showMenuDelayed(Post post, PostHolder viewHolder, Callback<Post> modifier) {
        // The menu opens 300 ms after the tap, on the Looper of the thread that handled the tap.
        new Handler().postDelayed(() ->  {
            showMenu(post, viewHolder, modifier);
        }, 300);
    }

    private void animateMenu(Post post, PostHolder viewHolder, Callback<Post> modifier) {
        AppUtils.setupSpringSystem(viewHolder.dotsImage, () -> showMenuDelayed(post, viewHolder, modifier));
    }

    private void refreshItem(PostHolder viewHolder, Post updated) {
        // A null update means the post is gone, so its row is removed; otherwise the row at the
        // holder's current position is replaced with the updated post.
        if (updated == null) remove(viewHolder.getAdapterPosition());
        else update(viewHolder.getAdapterPosition(), updated);
    }

    private void showDetailsDelayed(Post post) {
        // Opens the details page 300 ms after the tap, passing true, whereas a tap on the whole
        // row passes false.
        new Handler().postDelayed(() ->  {
            showDetails(post);
        }, 300);
    }

    private void animateDetails(Post post, View replyView) {
        AppUtils.setupSpringSystem(replyView, () -> showDetailsDelayed(post));
    }

    private void shareDelayed(Post post) {
        // Sharing starts 300 ms after the tap and uses the callback manager given to the
        // constructor.
        new Handler().postDelayed(() ->  {
            sharePost(post);
        }, 300);
    }

    private void animateShare(Post post,  View shareView) {
        AppUtils.setupSpringSystem(shareView, () -> shareDelayed(post));
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView adds the view to the parent itself.
        return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.forum_post_item, parent, false));
    }
}
