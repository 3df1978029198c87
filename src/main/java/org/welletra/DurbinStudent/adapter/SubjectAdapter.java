/*
 * RecyclerView adapter for subjects, each shown as an image and a name inside a clickable wrapper.
 * A tap on the wrapper goes to the ViewClickListener passed to the constructor. The wrapper view
 * is tagged with the subject id, so the listener can tell which subject was chosen. addItem and
 * clear change only the internal list, so the caller must notify the adapter afterwards.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.listener.ViewClickListener;
import org.welletra.DurbinStudent.model.Subject;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {

    private Context context;
    private ArrayList<Subject> items;
    private ViewClickListener listener;

    public SubjectAdapter(Context context, ViewClickListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Only the context used for image loading changes; the click listener stays the one given to
     * the constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_item, parent, false);
        return new SubjectViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        Subject subject = items.get(position);

        ImageLoader.loadOriginalImage(context, holder.avatar, subject.getImage());

        holder.name.setText(subject.getName());
        holder.wrapper.setTag(subject.getId());
    }

    public void addItem(Subject subject) {
        items.add(subject);
    }

    /**
     * The list is cleared without notifying. Until the caller notifies, the RecyclerView still
     * assumes the old rows exist.
     */
    public void clear() {
        items.clear();
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout wrapper;
        ImageView avatar;
        TextView name;
        private ViewClickListener listener;

        public SubjectViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.subject_item);
            avatar = itemView.findViewById(R.id.subject_avatar);
            name = itemView.findViewById(R.id.subject_name);

            this.listener = listener;
            wrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the wrapper is wired to this holder, so only its clicks are passed on.
            switch (v.getId()) {
                case R.id.subject_item:
                    listener.onItemClick(v);
                    break;
            }
        }
    }
}
