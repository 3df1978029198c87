/*
 * Shows the comments of a tutorial in a RecyclerView and lets the user act on each one. Binding
 * fills a TutorialCommentHolder and wires a spring-animated menu icon; pressing it opens a
 * one-item popup menu. That menu offers Delete for the user's own comment and Report for others.
 * Deletion posts to the server and drops the row only after a success code, while reports go
 * through a shared report dialog. The adapter edits the comments list passed to its constructor
 * directly, and every edit here is followed by the matching notify call so the view stays in step.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.model.PopUpListActionItem;
import org.welletra.DurbinStudent.model.TutComment;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.TutorialCommentHolder;

public class CommentAdapter extends RecyclerView.Adapter<TutorialCommentHolder> {
    private Activity activity;
    /**
     * Same list object the caller passed in, not a copy, so changes made here are visible to the
     * caller and the other way round.
     */
    private ArrayList<TutComment> comments;

    public CommentAdapter(Activity activity, ArrayList<TutComment> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    /**
     * Sends the removal request and updates the list only inside the response callback, so a
     * failed request leaves the row on screen.
     */
    private void deleteComment(final TutComment comment, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_id", comment.getId() + "");

        ApiClient.postRequest(activity, "/tutorial/comment/remove?", params, new ResponseListener() {
            @Override
            public void onResponse(int code, String msg) {
                // Code 1 is the only success case. The index is looked up again at response time
                // because rows may have moved since the tap. If the comment is already gone,
                // indexOf gives -1, remove returns false and the warning branch runs.
                if (code == 1 && remove(comments.indexOf(comment))) {
                    UiUtils.showSnackMsg(activity, "Comment removed!");
                } else {
                    UiUtils.showWarningSnackBar(activity, "Comment can't be removed now!\nPlease try"
                            + " again later ...");
                }
            }
        });
    }

    /**
     * Builds a popup holding a ListView with exactly one entry, chosen by whether the signed-in
     * user wrote the comment.
     */
    private void showCommentMenu(final TutComment comment, final TutorialCommentHolder holder) {
        final PopupWindow popup = new PopupWindow(activity);

        final ListView listViewSortOption = new ListView(activity);
        listViewSortOption.setDividerHeight(1);

        ArrayList<PopUpListActionItem> entries = new ArrayList<>();

        // Worked out once when the menu is built and passed on to the click handler, so the entry
        // shown and the action taken always agree.
        final boolean ownComment = comment.getCommenter().getId() == UserPrefs.getUserID(activity);
        entries.add(ownComment
                ? new PopUpListActionItem(R.drawable.ic_delete_white_24dp, "Delete")
                : new PopUpListActionItem(R.drawable.ic_report_white_24dp, "Report")
        );

        SnPopUpAdapter adapterSort = new SnPopUpAdapter(activity, entries);
        listViewSortOption.setAdapter(adapterSort);
        listViewSortOption.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Brief 100 ms fade on the tapped row as touch feedback before the menu closes.
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                anim.setDuration(100);
                view.startAnimation(anim);

                // The popup is dismissed before the action runs, so any dialog or snackbar the
                // action opens is not shown under the menu.
                popup.dismiss();
                onCommentAction(comment, holder, ownComment);
            }
        });

        popup.setFocusable(true);
        // Fixed width in pixels; the height follows the single list row.
        popup.setWidth(550);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listViewSortOption);

        // Opens just under the row's menu icon, nudged 5 pixels left and up.
        popup.showAsDropDown(holder.menuImage, -5, -5);
    }

    /**
     * Own comments are deleted straight away with no confirmation; anything else opens the report
     * dialog.
     */
    private void onCommentAction(TutComment comment, TutorialCommentHolder holder, boolean ownComment) {
        if (ownComment) {
            deleteComment(comment, holder.getAdapterPosition());
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The comment id is sent under both keys "comment_id" and "id".
            params.put("comment_id", comment.getId() + "");
            params.put("id", comment.getId() + "");

            UiUtils.showReportDialog(activity, params, "/tutorial/comment/report?", new Callback<Boolean>() {
                @Override
                public void callback(Boolean ok) {
                    if (ok) {
                        UiUtils.showSnackMsg(activity, "Report submitted.");
                    } else {
                        UiUtils.showWarningSnackBar(activity, "Error! Please try again later ...");
                    }
                }
            });
        }
    }

    /**
     * Inserts at the given index and notifies just that slot. The index must lie between 0 and the
     * current size, or ArrayList throws.
     */
    public void add(TutComment comment, int position) {
        comments.add(position, comment);
        notifyItemInserted(position);
    }

    /**
     * Appends only comments whose id is not already in the list, comparing each incoming item with
     * every current one. For example, with ids 1 and 2 present and 2, 3, 3 incoming, only one 3 is
     * appended.
     */
    public void addUniquely(ArrayList<TutComment> commentList) {
        int size2 = commentList.size();

        for (int i = 0; i < size2; i++) {
            TutComment comment = commentList.get(i);
            boolean notUniq = false;

            // Read again on each outer pass, so a comment appended earlier in this same batch also
            // counts, which drops duplicates within the incoming list.
            int size1 = comments.size();

            for (int j = 0; j < size1; j++) {
                if (comment.getId() == comments.get(j).getId()) {
                    notUniq = true;
                    break;
                }
            }

            if (!notUniq) {
                comments.add(comment);
                // Before the append, size1 equals the index the new item takes at the end.
                notifyItemInserted(size1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(final TutorialCommentHolder holder, int position) {
        final TutComment comment = comments.get(position);

        holder.userNameText.setText(UserPrefs.getShowableName(comment.getCommenter()));
        holder.bodyText.setText(comment.getBody());
        holder.timeText.setText(AppUtils.getTimeElapsedAfterPost(comment.getCreatedAt()));

        // A new spring is created on every bind and is tied only to this holder's menu icon.
        SpringSystem springSystem = SpringSystem.create();

        final Spring spring = springSystem.createSpring();
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float val = (float) spring.getCurrentValue();
                // Maps the spring value to a scale: 0 gives full size 1.0, and 1 gives 1 - 0.5 =
                // 0.5, so the icon shrinks to half while pressed.
                val = 1 - (val * 0.5f);

                holder.menuImage.setScaleX(val);
                holder.menuImage.setScaleY(val);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });

        // Rebound tension 800 and friction 20, which gives a fast, lightly damped bounce.
        SpringConfig springConfig = new SpringConfig(800, 20);
        spring.setSpringConfig(springConfig);

        holder.menuImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // The menu opens on touch-down rather than on release. Returning true claims
                    // the gesture, so the later up or cancel event also arrives here.
                    case MotionEvent.ACTION_DOWN:
                        spring.setEndValue(1);
                        showCommentMenu(comment, holder);
                        return true;
                    // Release and cancel both send the spring back to 0, so the icon returns to
                    // full size even when the gesture is interrupted.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        spring.setEndValue(0);
                        return true;
                }
                // Other events, such as moves, are not consumed.
                return false;
            }
        });
    }

    @Override
    public TutorialCommentHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new TutorialCommentHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tut_comment_item, parent, false)
        );
    }

    /**
     * Out-of-range positions, including -1, are ignored and return false so callers can tell
     * whether a row was really removed.
     */
    public boolean remove(int position) {
        if (position >= 0 && position < getItemCount()) {
            comments.remove(position);
            notifyItemRemoved(position);
            return true;
        }
        return false;
    }
}
