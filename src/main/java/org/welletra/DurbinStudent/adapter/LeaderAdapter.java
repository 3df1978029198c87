/*
 * Shows LeaderboardAccepted entries in a RecyclerView, one leader_item row each, filled with
 * avatar, name, institute, accepted count and rank. The creating context also serves as the
 * ViewClickListener that receives row clicks. The clicked wrapper view carries the user's id as
 * its tag, and that tag is the only link from a click back to the data.
 */
package org.welletra.DurbinStudent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.pavlospt.roundedletterview.RoundedLetterView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.model.LeaderboardAccepted;

public class LeaderAdapter extends RecyclerView.Adapter<LeaderAdapter.LeaderViewHolder> {

    private ArrayList<LeaderboardAccepted> items;
    private Context context;
    private ViewClickListener listener;

    public LeaderAdapter(Context context) {
        this.context = context;
        // Throws ClassCastException unless the context implements ViewClickListener.
        this.listener = (ViewClickListener) context;
        this.items = new ArrayList<>();
    }

    /**
     * Holders created before this call keep the listener they captured at creation; only holders
     * built afterwards use the new one.
     */
    public void setContext(Context context) {
        this.context = context;
        this.listener = (ViewClickListener) context;
    }

    /**
     * There is no notify call here, so the RecyclerView does not show the new entry until the
     * caller refreshes it.
     */
    public void addItem(LeaderboardAccepted item) {
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(LeaderViewHolder holder, int position) {
        LeaderboardAccepted item = items.get(position);

        ImageLoader.loadProfilePicRounded(context, holder.avatar, item.getUser().getImage());
        holder.name.setText(item.getUser().getName());
        holder.acceptCount.setText(String.valueOf(item.getAccepted()));
        holder.institute.setText(item.getUser().getInstitute());
        holder.position.setTitleText(String.valueOf(item.getPosition()));

        // Stores the user's id rather than the entry's id, so a click identifies a person, not a
        // leaderboard row.
        holder.wrapper.setTag(item.getUser().getId());
    }

    @Override
    public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leader_item, parent, false);
        return new LeaderViewHolder(view, listener);
    }

    public static class LeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout wrapper;
        ImageView avatar;
        TextView name, acceptCount, institute;
        RoundedLetterView position;
        private ViewClickListener listener;

        public LeaderViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.leader_wrapper);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            acceptCount = itemView.findViewById(R.id.accept_count);
            position = itemView.findViewById(R.id.position);
            institute = itemView.findViewById(R.id.institute);
            this.listener = listener;

            wrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Guards on the wrapper id because the wrapper is the only view wired to this holder.
            if (view.getId() == R.id.leader_wrapper) {
                listener.onItemClick(view);
            }
        }
    }
}
