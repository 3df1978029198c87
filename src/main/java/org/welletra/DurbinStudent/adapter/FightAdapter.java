/*
 * Shows fights in a RecyclerView, each row with the creator's avatar, chapter name, elapsed time
 * and one button. The button's label and color depend on whether the signed-in user created the
 * fight. The context must implement ViewClickListener, and every holder forwards its row and
 * button clicks there. Both views carry the fight id in their tags so the listener can tell which
 * fight was hit. The button's text picks the callback, so the label set in onBindViewHolder and
 * the string compared in onClick must stay equal.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class FightAdapter extends RecyclerView.Adapter<FightAdapter.FightViewHolder> {

    private ArrayList<Fight> fights;
    private Context context;
    /**
     * Signed-in user's id, read once at construction and compared with each fight's creator id to
     * choose Delete or Accept.
     */
    private int userId;

    private ViewClickListener listener;

    public FightAdapter(Context context) {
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

    public void addItem(int position, Fight fight) {
        fights.add(position, fight);
    }

    public Fight getItem(int position) {
        return fights.get(position);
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
    public FightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fight_item, parent, false);
        return new FightViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(FightViewHolder holder, int position) {
        Fight fight = fights.get(position);
        ImageLoader.loadProfilePicRounded(context, holder.avatar, fight.getCreator().getImage());
        holder.chapterName.setText(fight.getChapter().getName());
        holder.timeAgo.setText(fight.getTimeAgo(context));
        // Own fights get a pink Delete button and everyone else's a green Accept button; onClick
        // later reads this label back.
        if (fight.getCreator().getId() == userId) {
            holder.acceptButton.setBackgroundColor(ContextCompat.
                    getColor(context, R.color.material_pink500));
            holder.acceptButton.setText("Delete");
        } else {
            holder.acceptButton.setBackgroundColor(ContextCompat.
                    getColor(context, R.color.material_green500));
            holder.acceptButton.setText("Accept");
        }
        // Tags hold the fight id rather than the position, so the listener receives the id of the
        // clicked fight from the view itself.
        holder.acceptButton.setTag(fight.getId());
        holder.itemLayout.setTag(fight.getId());
    }

    @Override
    public int getItemCount() {
        return fights.size();
    }

    public void removeItem(int position) {
        fights.remove(position);
        // notifyDataSetChanged redraws every row, not only the one removed.
        notifyDataSetChanged();
    }

    public void removeItemById(int id) {
        for (int i = 0; i < fights.size(); i++) {
            if (fights.get(i).getId() == id) {
                removeItem(i);
            }
        }
    }

    /**
     * Keeps the row's views, looked up once, and routes clicks on the whole row and on the button
     * to the shared listener.
     */
    public static class FightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout itemLayout;
        ImageView avatar;
        TextView chapterName, timeAgo;
        Button acceptButton;

        private ViewClickListener listener;

        public FightViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.fight_item);
            avatar = itemView.findViewById(R.id.avatar);
            chapterName = itemView.findViewById(R.id.chapter_name);
            timeAgo = itemView.findViewById(R.id.time_ago);
            acceptButton = itemView.findViewById(R.id.accept_button);
            this.listener = listener;
            itemLayout.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fight_item:
                    listener.onItemClick(view);
                    break;
                case R.id.accept_button:
                    // Whether this is a delete or an accept is decided by the button's current
                    // label. Own fights were bound with Delete, all others with Accept.
                    if (((Button) view).getText().toString().compareTo("Delete") == 0) {
                        listener.onDeleteClick(view);
                    } else {
                        listener.onAcceptClick(view);
                    }
                    break;
                default:
            }
        }
    }
}
