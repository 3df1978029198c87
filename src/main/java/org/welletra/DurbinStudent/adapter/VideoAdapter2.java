/*
 * Lists unlocked videos with category and topic, title, days left, length and a thumbnail, and
 * opens a player screen when a row is tapped. playVideo picks the local-file player when a
 * matching file exists in the cache directory and the other player otherwise, and passes the video
 * to either. addUniquely appends videos with unknown ids and hands a known id to update at its
 * row. ModelListAdapter keeps the storage.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.TutEncPlayActivity;
import org.welletra.DurbinStudent.activity.TutorialPlayActivity;
import org.welletra.DurbinStudent.model.UnlockedVideo;
import org.welletra.DurbinStudent.model.VideoItem;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.VideoItemViewHolder;

public class VideoAdapter2 extends ModelListAdapter<UnlockedVideo> {

    private Activity activity;
    private boolean isBengali;

    public VideoAdapter2(Activity activity, ArrayList<UnlockedVideo> items) {
        super(items);
        this.activity = activity;
        isBengali = UserPrefs.getLangSettings(activity) == 1;
    }

    private void playVideo(VideoItem video) {
        Intent intent;

        String relUrl = video.getFileUrl();
        if (relUrl != null && relUrl.length() > 0) {
            // A locally cached encrypted copy is played in preference to streaming
            String fName = relUrl.substring(relUrl.lastIndexOf("/") + 1);
            // The file name is the part after the last slash, so a URL ending in /videos/a1.mp4
            // looks for a1.mp4 in the cache directory.
            if(new File(AppConstants.cacheFile, fName).exists()) {
                intent = new Intent(activity, TutEncPlayActivity.class);
                intent.putExtra("name", fName);
            } else {
                intent = new Intent(activity, TutorialPlayActivity.class);
            }
        } else {
            // A missing or empty file URL always goes to this player.
            intent = new Intent(activity, TutorialPlayActivity.class);
        }

        intent.putExtra("video", video);
        // Starts the player in a new task and closes any activities above an existing instance of
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void addUniquely(ArrayList<UnlockedVideo> items) {
        int totalCount = items.size();

        for (int i = 0; i < totalCount; i++) {
            UnlockedVideo item = items.get(i);
            int currentItemCount = getItemCount();

            boolean alreadyContained = false;
            int existingRow = 0;
            for(int j = 0; j < currentItemCount; j++) {
                if (item.getId() == getItem(j).getId()) {
                    alreadyContained = true;
                    existingRow = j;
                    break;
                }
            }

            if(!alreadyContained) {
                add(item);
            } else {
                // A known id passes the newer entry to update at that row instead of being
                // skipped.
                update(existingRow, item);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItemViewHolder holder1 = (VideoItemViewHolder) holder;
        final UnlockedVideo item = getItem(position);
        holder1.categoryName.setText(item.getCategory().getName(isBengali) + " \u00b7|\u00b7 " + item.getTopic().getName(isBengali));

        holder1.videoName.setText(item.getTitle(isBengali));
        int daysLeft = item.getDaysRemaining();
        // Three days reads "3 days left" and one reads "1 day left"; zero or fewer hides the
        // label.
        holder1.remainingDays.setText(daysLeft + ((daysLeft > 1) ? " days" : " day") + " left");
        holder1.remainingDays.setVisibility((daysLeft > 0) ? View.VISIBLE : View.GONE);
        holder1.timeLength.setText(AppUtils.getSmallFormattedTime(item.getLength()));
        // An unseen video gets a bold title, and the typeface is set both ways because rows are
        // reused.
        holder1.videoName.setTypeface(null, item.isSeen() ? Typeface.NORMAL : Typeface.BOLD);

        // The image host comes from the durbin.youtubeImages system property, with the YouTube
        // image host as the default, and the path is built from the item's video id.
        ImageLoader.loadRectImage(activity, holder1.thumbnail, System.getProperty("durbin.youtubeImages", "http://img.youtube.com") + "/vi/" + item.getYoutubeVideoId() + "/mqdefault.jpg");

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo(item);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unlocked_video_item, parent, false);
        return new VideoItemViewHolder(rowView);
    }
}
