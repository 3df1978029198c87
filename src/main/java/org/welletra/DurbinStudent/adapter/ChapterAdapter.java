/*
 * Lists Chapter names in a RecyclerView and forwards a tapped row to a ViewClickListener as the
 * tapped view. Each row's layout is tagged with the chapter id during binding, so the listener,
 * which gets only the view, reads the id from that tag. Items are added one at a time or cleared,
 * and neither step sends a change notice.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.model.Chapter;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    private ArrayList<Chapter> chapters;
    private ViewClickListener listener;
    private Context context;

    public ChapterAdapter(Context context, ViewClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.chapters = new ArrayList<>();
    }

    /**
     * Sends no change notice, so the caller must notify the adapter once the additions are done.
     */
    public void addItem(Chapter item) {
        chapters.add(item);
    }

    public void clear() {
        chapters.clear();
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        Chapter item = chapters.get(position);
        holder.nameView.setText(item.getName());
        // Rebinding replaces the tag, so a recycled row always reports the chapter it now shows.
        holder.itemLayout.setTag(item.getId());
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_item, parent, false);
        return new ChapterViewHolder(rowView, listener);
    }


    //***************************************************************
    //                     Holder Class
    //***************************************************************

    public static class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout itemLayout;
        TextView nameView;

        private ViewClickListener listener;

        public ChapterViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.chapter_item);
            nameView = itemView.findViewById(R.id.chapter_name);
            this.listener = listener;
            // The holder itself handles clicks, so the listener is set once per created row rather
            // than on every bind.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the layout registers this handler, so the check passes just for taps on the
            // chapter row.
            if(view.getId() == R.id.chapter_item) {
                listener.onItemClick(view);
            }
        }
    }
}
