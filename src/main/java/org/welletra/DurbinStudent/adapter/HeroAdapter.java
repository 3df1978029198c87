/*
 * Shows LeaderboardWin entries in a RecyclerView, inflating one hero_item row per entry and
 * filling it with the user's avatar, name and institute, the win count and the rank. Entries are
 * only ever appended. The context that creates the adapter also acts as the click listener. Each
 * row's wrapper carries the entry id as its tag, so a click handler can map the clicked view back
 * to an entry through getItemById.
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
import org.welletra.DurbinStudent.model.LeaderboardWin;

public class HeroAdapter extends RecyclerView.Adapter<HeroAdapter.HeroViewHolder> {

    private ArrayList<LeaderboardWin> items;
    private Context context;
    private ViewClickListener listener;

    public HeroAdapter(Context context) {

        this.context = context;
        // The context must implement ViewClickListener; otherwise this cast throws
        // ClassCastException during construction.
        this.listener = (ViewClickListener) context;
        this.items = new ArrayList<>();
    }

    /**
     * Swaps both context and listener, but holders created earlier keep the listener they were
     * built with, because each holder stores its own reference.
     */
    public void setContext(Context context) {
        this.context = context;
        this.listener = (ViewClickListener) context;
    }

    /**
     * Appends without notifying the RecyclerView, so the new row appears only after the caller
     * triggers a notify.
     */
    public void addItem(LeaderboardWin item) {
        items.add(item);
    }

    /**
     * Linear scan that returns the first entry whose id matches, or null when none does; with
     * duplicate ids the earlier entry wins.
     */
    public LeaderboardWin getItemById(int id) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id)
                return items.get(i);
        }

        return null;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(HeroViewHolder holder, int position) {
        LeaderboardWin item = items.get(position);

        ImageLoader.loadProfilePicRounded(context, holder.avatar, item.getUser().getImage());
        holder.name.setText(item.getUser().getName());
        holder.winCount.setText(String.valueOf(item.getWin()));
        holder.institute.setText(item.getUser().getInstitute());
        holder.position.setTitleText(String.valueOf(item.getPosition()));

        // The tag is the entry id, which is the kind of id getItemById searches for.
        holder.wrapper.setTag(item.getId());
    }

    @Override
    public HeroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hero_item, parent, false);
        return new HeroViewHolder(view, listener);
    }

    public static class HeroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout wrapper;
        ImageView avatar;
        TextView name, winCount, institute;
        RoundedLetterView position;
        private ViewClickListener listener;

        public HeroViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.hero_wrapper);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            winCount = itemView.findViewById(R.id.win_count);
            position = itemView.findViewById(R.id.position);
            institute = itemView.findViewById(R.id.institute);
            this.listener = listener ;

            wrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the wrapper registers this holder as its click listener, so this check just
            // filters out other views.
            if (view.getId() == R.id.hero_wrapper) {
                listener.onItemClick(view);
            }
        }
    }
}
