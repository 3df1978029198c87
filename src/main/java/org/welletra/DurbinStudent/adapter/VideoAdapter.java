/*
 * Lists tutorial videos with a thumbnail, title, price, length and lock and download icons. It
 * also decides what a tap does: it may ask the user to log in, refuse for lack of points, ask to
 * confirm spending points, or play. Playback goes to an encrypted-file player when a matching file
 * exists in the cache folder, and to the streaming player otherwise. A separate icon lets the user
 * delete that cached file after confirming.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.AccessActivity;
import org.welletra.DurbinStudent.activity.TutEncPlayActivity;
import org.welletra.DurbinStudent.activity.TutorialPlayActivity;
import org.welletra.DurbinStudent.model.VideoItem;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.ScheduleRules;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.TutorialVideoHolder;

public class VideoAdapter extends ModelListAdapter<VideoItem> {
    private Activity activity;
    private boolean isBengali;

    public VideoAdapter(Activity activity, ArrayList<VideoItem> videos) {
        super(videos);
        this.activity = activity;
        this.isBengali = UserPrefs.getLangSettings(activity) == 1;
    }

    /**
     * Marks the item unlocked in the adapter's list and rebinds that row so its lock icon hides,
     * then starts playback.
     */
    private void unlockAndPlay(TutorialVideoHolder holder, VideoItem video) {
        int position = holder.getAdapterPosition();

        VideoItem v = getItem(position);
        v.setUnlocked(true);
        notifyItemChanged(position);

        playVideo(video);
    }

    /**
     * Chooses the player from the last path segment of the file URL. A URL ending in
     * "/lesson1.mp4" looks for "lesson1.mp4" in the cache folder. A null or empty URL always goes
     * to the streaming player.
     */
    private void playVideo(VideoItem video) {
        String url = video.getFileUrl();
        Intent intent;

        if (url != null && url.length() > 0) {
            // If the URL has no slash, lastIndexOf gives -1 and the whole URL is used as the name.
            String name = url.substring(url.lastIndexOf("/") + 1);

            if (new File(AppConstants.cacheFile, name).exists()) {
                intent = new Intent(activity, TutEncPlayActivity.class);
                intent.putExtra("name", name);
            } else {
                intent = new Intent(activity, TutorialPlayActivity.class);
            }
        } else {
            intent = new Intent(activity, TutorialPlayActivity.class);
        }

        intent.putExtra("video", video);
        // The flags start the player as a new task and clear any activities above an existing
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Asks before deleting, and only when a downloaded file is present; otherwise it just reports
     * that the file is already gone.
     */
    private void confirmDeleteFile(final VideoItem video, String title, final TutorialVideoHolder holder, View v) {
        if (AppUtils.videoFileExists(video)) {
            UiUtils.showDialog(activity, R.drawable.ic_warning_yellow_700_24dp
                    , "Are you sure to delete the downloaded file for video " + title + "?"
                    , () -> deleteDownloadedFile(video, holder));
        } else {
            UiUtils.showToastLong(activity, "Video file already deleted");
        }
    }

    private void deleteDownloadedFile(VideoItem video, TutorialVideoHolder holder) {
        // Runs the general cache cleanup first, then deletes this video's own file by the same
        // name rule that playVideo uses.
        AppUtils.cleanupCacheDirectory();

        String url = video.getFileUrl();
        String name = url.substring(url.lastIndexOf("/") + 1);

        // The toast and hiding the delete icon happen only when the delete really succeeded.
        if (new File(AppConstants.cacheFile, name).delete()) {
            UiUtils.showToastLong(activity, "Video File Deleted");
            holder.deleteFileImage.setVisibility(View.GONE);
        }
    }

    /**
     * Decides what a tap on a row does; vLocked here is the flag worked out at bind time, true for
     * unlocked or free videos.
     */
    private void handleVideoClick(VideoItem video, boolean vLocked, TutorialVideoHolder holder, View v) {
        // Logged-out users are sent to sign in and nothing else happens.
        if (requireLogin(activity)) return;

        int price = video.getPriceInPointsModVal();
        int userPoints = UserPrefs.getUserPoints(activity);

        // When the schedule rule allows the video, all point checks are skipped and it plays
        // directly.
        if (!ScheduleRules.ruleAllow(activity, video)) {

            // For example, with price 5 and 3 points the user gets the not-enough-points dialog
            // and the video does not play.
            if (!vLocked && userPoints < price) {
                UiUtils.showNotEnoughPointDialog(activity, "You must spend " + price + " points to"
                        + " unlock this video, but have " + userPoints + ".");
                return;
            } else if (!vLocked && price > 0) {
                UiUtils.showDialog(activity, R.drawable.emo_smile_nerdy
                        , "You are going to spend " + price + " point to unlock this video for 1 month.\n\nAre you sure to spend the point?"
                        , () -> unlockAndPlay(holder, video));
                return;
            }
        }

        // Reached when the rule allows the video or the video counts as unlocked or free.
        playVideo(video);
    }

    /**
     * Returns true after redirecting to the access screen, so callers stop at once.
     */
    private static boolean requireLogin(Context context) {
        if (!UserPrefs.isLoggedIn(context)) {
            UiUtils.showToastLong(context, "Please log-in to continue.");
            context.startActivity(new Intent(context, AccessActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public void addUniquely(ArrayList<VideoItem> videoItems) {
        int size2 = videoItems.size();

        for (int i = 0; i < size2; i++) {
            VideoItem video = videoItems.get(i);

            boolean notUniq = false;
            // The count is read again on each outer pass, so after add the newly added items are
            // compared too.
            int size1 = getItemCount();

            for (int j = 0; j < size1; j++) {
                if (video.getId() == getItem(j).getId()) {
                    notUniq = true;
                    break;
                }
            }

            if (!notUniq) {
                add(video);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TutorialVideoHolder videoHolder = (TutorialVideoHolder) holder;

        final VideoItem video = getItem(position);

        final String title = video.getTitle(isBengali);
        videoHolder.titleText.setText(title);

        String thumb = AppUtils.getYtThumbnail(video.getYoutubeVideoId());
        ImageLoader.loadRectImage(activity, videoHolder.thumbnailImage, thumb);

        boolean paid = video.getPriceInPointsModVal() < 1;
        // True when the video is already unlocked or costs under 1 point; it hides the lock icon
        // and uses the grey point icon.
        final boolean vLocked = video.isUnlocked() || paid;

        videoHolder.lockImage.setVisibility(vLocked ? View.GONE : View.VISIBLE);
        // The delete icon shows only while a downloaded file exists for this video.
        videoHolder.deleteFileImage.setVisibility(AppUtils.videoFileExists(video) ? View.VISIBLE : View.GONE);
        // Unwatched videos get a bold title.
        videoHolder.titleText.setTypeface(null, video.isSeen() ? Typeface.NORMAL : Typeface.BOLD);
        videoHolder.coinText.setText(video.getPriceInPointsModVal() + "");
        videoHolder.timeText.setText(AppUtils.parseSecondsToTimeStr(video.getLength()));

        videoHolder.coinText.setCompoundDrawablesWithIntrinsicBounds(
                vLocked ? R.drawable.ic_point_ash : R.drawable.ic_point, 0, 0, 0
        );

        // Listeners are set again on each bind so a recycled row acts on the video it shows now.
        videoHolder.deleteFileImage.setOnClickListener((View v) -> confirmDeleteFile(video, title, videoHolder, v));

        videoHolder.itemView.setOnClickListener((View v) -> handleVideoClick(video, vLocked, videoHolder, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new TutorialVideoHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tut_video_large_item, parent, false)
        );
    }
}
