/*
 * Shows coin history entries as rows with a signed, coloured change amount, a message and the time
 * since the entry. The entry body is looked up as a key in a shared static table of readable
 * messages, built from app resources on the first construction. A body with no entry is shown as
 * it is. New entries join through addUniquely, which counts two entries as the same when their
 * string forms match, and ModelListAdapter keeps the storage.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.model.CoinHistoryItem;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.holders.CoinHistoryHolder;

public class CoinHistoryAdapter extends ModelListAdapter<CoinHistoryItem> {

    /**
     * All instances share this map and it is filled once, so its strings keep the app name and
     * titles from the context used that first time.
     */
    private static final Map<String, String> messages = new HashMap<>();

    private Context context;


    public CoinHistoryAdapter(Context context, ArrayList<CoinHistoryItem> items) {
        super(items);
        this.context = context;
        // Filling puts 19 keys, so after the first construction the size stays at or above 15 and
        // later constructions skip the refill.
        if(messages != null && messages.size() < 15)
            populateMessages(context);
    }

    private static void populateMessages(Context context) {

        String appName = context.getString(R.string.app_name);
        String forumTitle = context.getString(R.string.txt_title_forum);

        // Each key is a body value an entry may carry, and its value is the text the row shows in
        // its place.
        messages.put("purchase","WOW! You purchased some coins.");
        messages.put("fb_connect","Facebook profile was connected.");
        messages.put("fb_like",appName + "'s Facebook page was liked.");
        messages.put("friend_invite","Invited a friend to join " + appName + ".");
        messages.put("friend_accept","Invited friend joined " + appName + ".");
        messages.put("fb_share",appName + " app was shared in Facebook.");
        messages.put("contest_join", "You registered for a contest.");
        messages.put("fight_win","Congratulations! You won a fight!");
        messages.put("exam_record","Congratulations! You got a record mark in an exam.");
        messages.put("exam_aplus","Congratulations! You got A+ in an exam.");
        messages.put("new_post","You posted a new question in "+ appName + "'s " + forumTitle + ".");
        messages.put("like_post","Someone liked your question in " + appName + "'s " + forumTitle + ".");
        messages.put("like_answer","Someone liked your answer in " + appName + "'s " + forumTitle + ".");
        messages.put("right_answer","Your reply in " + appName + "'s " + forumTitle + " was marked as a correct answer.");
        messages.put("disliked_post","You disliked a question in " + appName + "'s " + forumTitle + ".");
        messages.put("disliked_answer","You disliked a reply in " + appName + "'s " + forumTitle + ".");
        messages.put("dislike_post","Your question was disliked in " + appName + "'s " + forumTitle + ".");
        messages.put("dislike_answer","Your answer was disliked in " + appName + "'s " + forumTitle + ".");
        messages.put("see_video","Congratulations! You spent some point to see a great video in " + appName + "'s " + context.getString(R.string.txt_title_e_learning)
                + ".");

    }

    private static void onRowClicked(View view) {
        // Rows currently have no click action
    }

    @Override
    public void addUniquely(ArrayList<CoinHistoryItem> items) {
        int totalCount = items.size();

        for (int i = 0; i < totalCount; i++) {
            CoinHistoryItem item = items.get(i);
            // Read again after every add, so copies within the incoming batch are dropped too.
            int currentItemCount = getItemCount();

            boolean alreadyContained = false;
            for(int j = 0; j < currentItemCount; j++) {
                // Entries are compared by string form, so two count as equal only when toString
                // gives the same text for both.
                if (item.toString().equals(getItem(j).toString())) {
                    alreadyContained = true;
                    break;
                }
            }

            if(!alreadyContained) {
                add(item);
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CoinHistoryHolder holder1 = (CoinHistoryHolder) holder;
        final CoinHistoryItem item = getItem(position);
        int diff = item.getDiffAmount();
        String diffStr;
        int color;
        // A change of -5 shows as -5 in red, 7 as +7 in the primary colour, and 0 as 0 in the 54
        // percent black colour.
        if(diff < 0) {
            diffStr = "-" + (-1 * diff);
            color = AppUtils.getColor(context, R.color.material_red600);
        } else if (diff > 0) {
            diffStr = "+" + diff;
            color = AppUtils.getColor(context, R.color.colorPrimary);
        } else {
            diffStr = "0";
            color = AppUtils.getColor(context, R.color.black_54_percent);
        }
        holder1.diffText.setTextColor(color);
        holder1.diffText.setText(diffStr);

        String bodyText = item.getBody();
        // A body with no table entry gives null here and is shown unchanged.
        String msg = messages.get(bodyText);
        if(msg != null) {
            holder1.bodyText.setText(msg);
        } else
            holder1.bodyText.setText(bodyText);
        holder1.timeText.setText(AppUtils.getTimeElapsedAfterPost(item.getTime()));

        holder1.itemView.setOnClickListener(view -> CoinHistoryAdapter.onRowClicked(view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout, and the holder cast in onBindViewHolder relies on that.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coin_history_item, parent, false);
        return new CoinHistoryHolder(rowView);
    }

}
