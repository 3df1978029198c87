/*
 * Lists the user's past and running fights in a RecyclerView. Each row shows the opponent's
 * avatar, chapter, elapsed time and a verdict label. For each fight, binding picks the opponent
 * relative to the signed-in user. For fights no longer running, it compares the winner id with
 * that user to choose tie, win or lose text and color. The context must implement
 * ViewClickListener; holders send row clicks to onItemClick and avatar clicks to onAcceptClick,
 * with the fight id or the opponent Thumbnail in the clicked view's tag.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.model.Fight;
import org.welletra.DurbinStudent.model.Thumbnail;

public class FightHistoryAdapter extends RecyclerView.Adapter<FightHistoryAdapter.HistoryViewHolder> {

    private ArrayList<Fight> fights;
    private Context context;
    /**
     * Signed-in user id, read once; used both to find the opponent and to judge the verdict.
     */
    private int userId;

    private ViewClickListener listener;

    public FightHistoryAdapter(Context context) {
        this.userId = UserPrefs.getUserID(context);
        this.context = context;
        // The cast throws ClassCastException if the context does not implement ViewClickListener.
        listener = (ViewClickListener) context;
        fights = new ArrayList<>();
    }

    /**
     * Only holders created after this call get the new listener; existing holders keep the one
     * passed to their constructor.
     */
    public void setContext(Context context) {
        this.context = context;
        listener = (ViewClickListener) context;
    }

    public void addItem(Fight fight) {
        fights.add(fight);
    }

    /**
     * Linear scan that returns the first fight with a matching id, or null when none matches.
     */
    public Fight getItemById(int id) {
        for (int i = 0; i < fights.size(); i++) {
            if (fights.get(i).getId() == id) {
                return fights.get(i);
            }
        }
        return null;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fight_history_item, parent, false);
        return new HistoryViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        Fight fight = fights.get(position);
        // The opponent is chosen from the fight using the user id. Its image fills the avatar, and
        // the object itself is tagged on the avatar further down.
        Thumbnail opponent = fight.getOpponent(userId);
        ImageLoader.loadProfilePicRounded(context, holder.avatar, opponent.getImage());
        holder.chapterName.setText(fight.getChapter().getName());
        holder.timeAgo.setText(fight.getTimeAgo(context));
        // A running fight shows Running. Otherwise a winner id of 0 means a tie, the user's own id
        // a win, and any other id a loss. E.g. with userId 42, winner 42 gives Win and winner 7
        // gives Lose.
        if (!fight.isRunning(context)) {
            if (fight.getWinnerId() == 0) {
                holder.verdictLabel.setText(context.getString(R.string.tie));
                holder.verdictLabel.setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary));
            } else if (fight.getWinnerId() == userId) {
                holder.verdictLabel.setText(context.getString(R.string.win));
                holder.verdictLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                holder.verdictLabel.setText(context.getString(R.string.lose));
                holder.verdictLabel.setTextColor(ContextCompat.getColor(context, R.color.material_red500));
            }
        } else {
            holder.verdictLabel.setText(context.getString(R.string.running));
            holder.verdictLabel.setTextColor(ContextCompat.getColor(context, R.color.material_blue500));
        }
        // The row carries the fight id and the avatar carries the opponent, so a click handler
        // reads whichever it needs from the clicked view.
        holder.wrapper.setTag(fight.getId());
        holder.avatar.setTag(opponent);
    }

    @Override
    public int getItemCount() {
        return fights.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout wrapper;
        ImageView avatar;
        TextView chapterName, timeAgo, verdictLabel;

        private ViewClickListener listener;

        public HistoryViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.fight_wrapper);
            avatar = itemView.findViewById(R.id.avatar);
            chapterName = itemView.findViewById(R.id.chapter_name);
            timeAgo = itemView.findViewById(R.id.time_ago);
            verdictLabel = itemView.findViewById(R.id.label_verdict);
            this.listener = listener;
            wrapper.setOnClickListener(this);
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fight_wrapper:
                    listener.onItemClick(view);
                    break;
                case R.id.avatar:
                    // Avatar taps go through onAcceptClick; the clicked view's tag holds the
                    // opponent Thumbnail set during binding.
                    listener.onAcceptClick(view);
                    break;
                default:
            }
        }
    }
}
