/*
 * Binds paged FightItem records into RecyclerView rows. Each row shows subject, chapter, a status
 * badge and both fighters' pictures, plus elapsed time, an accept or delete button for open
 * fights, and a winner badge once results exist. The context must implement both PageLoader and
 * FightListener: binding the last row asks PageLoader for more, and each holder gets the
 * FightListener with the user id. addUniquely merges pages by id so a repeated page adds no
 * duplicate rows, and it reports its inserts as one range at the end. Names follow the language
 * setting read once at construction.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.FightHolder;
import org.welletra.DurbinStudent.listener.FightListener;
import org.welletra.DurbinStudent.listener.PageLoader;
import org.welletra.DurbinStudent.model.FightItem;
import org.welletra.DurbinStudent.model.Fighter;

public class FightListAdapter extends ModelListAdapter<FightItem> {

    private Context context;
    private PageLoader loadMoreListener;
    private FightListener fightListener;
    /**
     * True when the stored language setting equals 1; passed to the subject and chapter name
     * getters.
     */
    private boolean useAltLanguage;
    private int userId;

    /**
     * Colors indexed by status minus one; entries 0 and 3 are also reused as the Accept and Delete
     * button text colors.
     */
    private int[] statusColors = new int[]{R.color.colorPrimaryDark, R.color.mdtp_dark_gray,
            R.color.article_title, R.color.red_soothing, R.color.black_54_percent,
            R.color.Snow4};

    public FightListAdapter(Context context, ArrayList<FightItem> items) {
        super(items);
        this.context = context;
        // Both casts throw ClassCastException unless the context implements PageLoader and
        // FightListener.
        this.loadMoreListener = (PageLoader) context;
        this.fightListener = (FightListener) context;
        useAltLanguage = UserPrefs.getLangSettings(context) == 1;
        userId = UserPrefs.getUserID(context);
    }

    @Override
    public void addUniquely(ArrayList<FightItem> items) {
        int oldItemCount = getItemCount();

        final int totalItems = items.size();
        final ArrayList<FightItem> allItems = getAllItems();
        for (int index = 0; index < totalItems; index++) {
            FightItem item = items.get(index);
            boolean exists = false;
            int thisId = item.getId();
            for (FightItem old : allItems) {
                if (old.getId() == thisId) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                getAllItems().add(item);
            }
        }

        final int newItemCount = getItemCount();
        // One range notification covers all appended items, and none is sent when nothing was
        // added.
        if (newItemCount > oldItemCount) {
            notifyItemRangeInserted(oldItemCount, newItemCount - oldItemCount);
        }
    }

    @Override
    public FightHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.fight_list_item, parent, false);
        return new FightHolder(view, fightListener, userId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        FightHolder holder = (FightHolder) vh;
        FightItem item = getItem(position);
        holder.subjectText.setText(item.getSubject().getSubjectName(useAltLanguage));
        holder.chapterText.setText(item.getChapter().getName(useAltLanguage));
        int status = item.getStatus();
        // Any status that matches none of the five named constants falls through to EXPIRED.
        String statusText = status == FightItem.STATUS_OPEN ? "OPEN" :
                status == FightItem.STATUS_LOCKED ? "LOCKED" :
                        status == FightItem.STATUS_RUNNING ? "RUNNING" :
                                status == FightItem.STATUS_PROCESSING ? "PROCESSING" :
                                        status == FightItem.STATUS_COMPLETE ? "COMPLETE" : "EXPIRED";
        holder.statusText.setText(statusText);
        // The modulo keeps the index inside the six-entry array; e.g. status 1 takes entry 0, and
        // status 7 wraps back to entry 0.
        holder.statusText.setBackgroundColor(ContextCompat.getColor(context,
                statusColors[(status - 1) % statusColors.length]));
        // Completed fights hide the status badge entirely; the winner badge below shows their
        // result instead.
        holder.statusText.setVisibility(status == FightItem.STATUS_COMPLETE ? View.GONE : View.VISIBLE);

        Fighter creator = item.getCreator();
        if (null != creator) {
            ImageLoader.loadProfilePicRounded(context, holder.creatorImage, creator.getProfilePicUrl());
        }
        Fighter acceptor = item.getAcceptor();
        if (null != acceptor) {
            ImageLoader.loadProfilePicRounded(context, holder.acceptorImage, acceptor.getProfilePicUrl());
        }

        // Open fights hide the acceptor picture and show the button. The creator sees Delete in
        // color entry 3, anyone else Accept in entry 0. createdAt is in seconds, hence the
        // multiplication by 1000 for Date.
        if (status == FightItem.STATUS_OPEN) {
            holder.acceptorImage.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.VISIBLE);
            if (null != creator) {
                boolean myId = creator.getId() == userId;
                holder.acceptButton.setText(myId ? "Delete" : "Accept");
                holder.acceptButton.setTextColor(ContextCompat.
                        getColor(context, statusColors[myId ? 3 : 0]));
                holder.timeText.setText(AppUtils.getTimeElapsed(new Date(item.getCreatedAt() * 1000L)));
            }
        } else {
            holder.acceptorImage.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.GONE);
            // Elapsed time counts from finishedAt when it is positive, else from startedAt. Both
            // are seconds, so e.g. finishedAt 0 and startedAt 1000 give a Date of 1,000,000 ms.
            long finishedAt = item.getFinishedAt();
            finishedAt = (finishedAt > 0 ? finishedAt : item.getStartedAt()) * 1000;
            holder.timeText.setText(AppUtils.getTimeElapsed(new Date(finishedAt)));
        }

        // Badges appear only when both fighters exist and the status is at least STATUS_PROCESSING. Equal
        // marks hide both badges.
        if (null != creator && null != acceptor && status >= FightItem.STATUS_PROCESSING) {
            double cMarks = creator.getMarks(), aMarks = acceptor.getMarks();
            if (cMarks > aMarks) {
                holder.winCreatorImage.setVisibility(View.VISIBLE);
                holder.winAcceptorImage.setVisibility(View.GONE);
            } else if (cMarks < aMarks) {
                holder.winCreatorImage.setVisibility(View.GONE);
                holder.winAcceptorImage.setVisibility(View.VISIBLE);
            } else {
                holder.winCreatorImage.setVisibility(View.GONE);
                holder.winAcceptorImage.setVisibility(View.GONE);
            }
        } else {
            holder.winCreatorImage.setVisibility(View.GONE);
            holder.winAcceptorImage.setVisibility(View.GONE);
        }

        // The whole FightItem is tagged on the row, so a click handler can read every field from
        // the view.
        holder.itemView.setTag(item);

        // Reaching the last item requests the next page
        boolean shouldLoadMore = position >= getItemCount() - 1;
        // The end divider shows only under the last row. load(0) runs each time that row is bound,
        // rebinds included, so the PageLoader is called repeatedly while it stays in view.
        holder.endDivider.setVisibility(shouldLoadMore ? View.VISIBLE : View.GONE);
        if (shouldLoadMore) {
            loadMoreListener.load(0);
        }
    }
}
