/*
 * Shows a paged list of contests in a RecyclerView, styling each row by level, by whether the
 * contest is running, upcoming or past, and by the user's registration. The hosting Context must
 * implement both MainClickListener and PageLoader. Taps on a row or its buttons go through the
 * view holder to the first. Binding the last row asks the second for more. New pages arrive
 * through addUniquely, which appends only contests whose id is not already held, while refreshWith
 * replaces the whole list.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.MainClickListener;
import org.welletra.DurbinStudent.listener.PageLoader;
import org.welletra.DurbinStudent.model.Contest;

public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.ContestViewHolder> {

    /**
     * The adapter owns this list. refreshWith copies the incoming elements into it rather than
     * keeping the caller's list.
     */
    private ArrayList<Contest> contests;
    private Context context;
    private PageLoader pagingListener;
    private MainClickListener listener;

    /**
     * Both casts throw ClassCastException unless the context implements MainClickListener and
     * PageLoader; the list starts empty.
     */
    public ContestAdapter(Context context) {

        this.context = context;
        listener = (MainClickListener) context;
        contests = new ArrayList<>();
        pagingListener = (PageLoader) context;
    }



    /**
     * Appends each incoming contest whose id matches no contest already held, checking against the
     * list as it grows, so an id repeated within the same batch is also kept only once. One range
     * insert is notified for everything appended. For example, 10 held and 5 incoming with 2 known
     * ids gives notifyItemRangeInserted(10, 3). If nothing is new, nothing is notified.
     */
    public void addUniquely(ArrayList<Contest> items){
        int oldSize = getItemCount();

        for (Contest c : items){
            boolean exists = false;
            int cId = c.getId();

            for (Contest existing : contests){
                if(existing.getId() == cId){
                    exists = true;
                    break;
                }
            }

            if(!exists){
                contests.add(c);
            }

        }

        int currentSize = getItemCount();
        if(currentSize > oldSize){
            notifyItemRangeInserted(oldSize, currentSize - oldSize);
        }
    }

    public Contest getItem(int position){
        return contests.get(position);
    }

    @Override
    public int getItemCount() {
        return contests.size();
    }

    @Override
    public void onBindViewHolder(ContestViewHolder holder, final int position) {
        final Contest item = getItem(position);

        // The banner is hidden rather than left alone when there is no sponsor, because a recycled
        // holder may still show an earlier contest's image.
        if (item.hasSponsor()){
            holder.sponsorBanner.setVisibility(View.VISIBLE);
            com.squareup.picasso.Picasso.with(context).load(item.getSponsor().getBanner())
                    .placeholder(R.drawable.banner_placeholder)
                    .into(holder.sponsorBanner);
        }else{
            holder.sponsorBanner.setVisibility(View.GONE);
        }

        // 1 = beginner, 2 = intermediate, 3 = expert
        switch (item.getLevel()){
            case 1:
                holder.levelLabel.setText(R.string.beginner);
                holder.levelLabel.setBackgroundResource(R.drawable.label_green);
                break;
            case 2:
                holder.levelLabel.setText(R.string.intermediate);
                holder.levelLabel.setBackgroundResource(R.drawable.label_blue);
                break;
            case 3:
                holder.levelLabel.setText(R.string.expert);
                holder.levelLabel.setBackgroundResource(R.drawable.label_purple);
                break;
            default:break;
        }


        int labelColorRes, statusNameRes;
        // getContestState needs the context; its result chooses which of the three buttons are
        // visible below.
        int state = item.getContestState(context);

        // 0 = running, 1 = upcoming, anything else = past
        if(state == 0){
            labelColorRes = R.color.contest_running;
            statusNameRes = R.string.running;
            holder.registerButton.setVisibility(View.VISIBLE);
            holder.registerButton.setText("ENTER CONTEST");
            // clearAnimation stops a bounce that a recycled holder may still run from an
            // unregistered upcoming contest it showed before.
            holder.registerButton.clearAnimation();
            holder.rankListButton.setVisibility(View.GONE);
            holder.problemsButton.setVisibility(View.GONE);
        }else if(state == 1){
            labelColorRes = R.color.contest_future;
            statusNameRes = R.string.upcoming;
            holder.registerButton.setVisibility(View.VISIBLE);
            // This colour survives only for a registered user. The shared step after the branches
            // repaints the text with the status colour in every other case.
            holder.registerButton.setTextColor(ContextCompat.getColor(context,
                    item.isRegistered() ? R.color.black_38_percent : R.color.contest_running));

            if(item.isRegistered()){
                holder.registerButton.setText("REGISTERED");
                holder.registerButton.clearAnimation();
            }else{
                holder.registerButton.setText("REGISTER");
                // Unregistered upcoming contests get a bouncing REGISTER button, and each rebind
                // starts the animation again.
                holder.registerButton.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.bounce_effect));
            }

            holder.problemsButton.setVisibility(View.GONE);
            holder.rankListButton.setVisibility(View.GONE);
        }else{
            labelColorRes = R.color.contest_past;
            statusNameRes = R.string.past;
            holder.registerButton.clearAnimation();
            holder.registerButton.setVisibility(View.GONE);
            holder.problemsButton.setVisibility(View.VISIBLE);
            holder.rankListButton.setVisibility(View.VISIBLE);
        }

        holder.statusLabel.setText(statusNameRes);
        int color = ContextCompat.getColor(context, labelColorRes);
        holder.statusLabel.setBackgroundColor(color);
        // The status colour goes on the button text except for an upcoming contest the user is
        // registered for, which keeps the grey set earlier. For example, an upcoming unregistered
        // contest ends with contest_future, not the contest_running set before.
        if (state != 1 || !item.isRegistered()) {
            holder.registerButton.setTextColor(color);
        }
        // The Contest is tagged on every clickable view so MainClickListener callbacks, which
        // receive only the View, can read it back.
        holder.itemLayout.setTag(item);
        holder.rankListButton.setTag(item);
        holder.problemsButton.setTag(item);
        holder.registerButton.setTag(item);
        holder.contestNameLabel.setText(item.getName());
        holder.contestTimeLabel.setText(item.getTime());
        holder.userCountLabel.setText(String.valueOf(item.getUserCount()));
        holder.contestDurationLabel.setText(String.valueOf(item.getDuration()) + " min");

        // With 20 contests, position 19 is last, so the end marker shows and load(1) is called.
        // This happens on every bind of that row, including when it scrolls back into view.
        boolean isLast = (position >= getItemCount() - 1);
        holder.endContestMarker.setVisibility(isLast ? View.VISIBLE : View.GONE);
        if (isLast){
            pagingListener.load(1);
        }
    }

    @Override
    public ContestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contest_item, parent, false);
        return new ContestViewHolder(view, listener);
    }

    /**
     * Unlike addUniquely, this does no id filtering and reports a full data change, so every
     * visible row is rebound.
     */
    public void refreshWith(ArrayList<Contest> items){
        contests.clear();
        contests.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views and sends taps on the row and its three buttons to a single
     * MainClickListener, choosing the callback by the tapped view's id.
     */
    public static class ContestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout itemLayout;
        TextView contestNameLabel;
        TextView contestTimeLabel;
        TextView contestDurationLabel;
        TextView userCountLabel;
        TextView statusLabel;
        TextView levelLabel;
        ImageView sponsorBanner;

        Button rankListButton;
        Button problemsButton;
        Button registerButton;
        View endContestMarker;

        private MainClickListener listener;
        ContestViewHolder(View v, MainClickListener listener){
            super(v);
            itemLayout = v.findViewById(R.id.contest_item);
            sponsorBanner = v.findViewById(R.id.sponsor_banner);
            statusLabel = v.findViewById(R.id.tvContestStatus);
            levelLabel = v.findViewById(R.id.contest_level);
            contestNameLabel = v.findViewById(R.id.contest_name);
            contestTimeLabel = v.findViewById(R.id.contest_time);
            contestDurationLabel = v.findViewById(R.id.contest_duration);
            userCountLabel = v.findViewById(R.id.contest_user);
            rankListButton = v.findViewById(R.id.rank_list_button);
            problemsButton = v.findViewById(R.id.problems_button);
            registerButton = v.findViewById(R.id.register_button);
            endContestMarker = v.findViewById(R.id.vEndContest);

            this.listener = listener;
            itemLayout.setOnClickListener(this);
            rankListButton.setOnClickListener(this);
            problemsButton.setOnClickListener(this);
            registerButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each callback receives the tapped View itself, whose tag the adapter set to the
            // bound Contest. Clicks from any other id are ignored.
            switch (v.getId()){
                case R.id.contest_item:
                    listener.onItemClick(v);
                    break;
                case R.id.rank_list_button:
                    listener.onRankListClick(v);
                    break;
                case R.id.problems_button:
                    listener.onProblemSetClick(v);
                    break;
                case R.id.register_button:
                    listener.onRegisterClick(v);
                    break;
            }
        }
    }

}
