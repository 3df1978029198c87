/*
 * RecyclerView adapter for a ranking list; each row shows a user's rounded avatar, name,
 * institute, rank number and mark. The Context given to the constructor or setContext must also
 * implement ViewClickListener, since it both loads images and receives row taps. A tap reaches
 * that listener with the wrapper view, whose tag holds the user id. addItem only appends to the
 * internal list, so the caller must notify the adapter afterwards.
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
import org.welletra.DurbinStudent.model.RankEntry;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {
    private Context context;
    private ArrayList<RankEntry> items;
    private ViewClickListener listener;

    public RankAdapter(Context context) {
        this.context = context;
        // This cast throws ClassCastException if the context does not implement ViewClickListener.
        listener = (ViewClickListener) context;
        items = new ArrayList<>();
    }

    /**
     * Holders already created keep the listener they were built with. Only holders made
     * afterwards, and later image loads, use the new context.
     */
    public void setContext(Context context) {
        this.context = context;
        listener = (ViewClickListener) context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_item, parent, false);
        return new RankViewHolder(itemView, listener);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(RankViewHolder holder, int position) {
        RankEntry rank = items.get(position);

        ImageLoader.loadProfilePicRounded(context, holder.avatar, rank.getUser().getImage());

        holder.name.setText(rank.getUser().getName());
        holder.institute.setText(rank.getUser().getInstitute());
        holder.position.setTitleText(String.valueOf(rank.getPosition()));
        double mark = rank.getMark();
        // A whole mark prints without decimals, so 45.0 shows "45". A mark of 45.5 fails the
        // equality test and prints as "45.5".
        long intMark = (long) mark;
        if (mark == intMark) {
            holder.mark.setText(String.format("%d", intMark));
        } else {
            holder.mark.setText(String.format("%s", mark));
        }
        // The user id is stored on the clickable wrapper, so the listener can tell which user was
        // tapped from the view alone.
        holder.wrapper.setTag(rank.getUser().getId());
    }

    public void addItem(RankEntry rankEntry) {
        items.add(rankEntry);
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout wrapper;
        ImageView avatar;
        TextView name;
        RoundedLetterView position;
        TextView institute;
        TextView mark;
        private ViewClickListener listener;

        public RankViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.rank_wrapper);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);

            mark = itemView.findViewById(R.id.mark);
            position = itemView.findViewById(R.id.position);
            institute = itemView.findViewById(R.id.institute);

            this.listener = listener;
            wrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the wrapper registers this holder as its click listener, so the switch forwards
            // just the wrapper's clicks.
            switch (v.getId()) {
                case R.id.rank_wrapper:
                    listener.onItemClick(v);
                    break;
            }
        }
    }
}
