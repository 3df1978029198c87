/*
 * Finds a reply row's body, user name, time and points texts, its like and dislike counter texts,
 * and its user, dots and reply images, once at construction.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class ReplyHolder extends RecyclerView.ViewHolder {
    /**
     * The like and dislike counters are separate text views, so each count is set independently.
     */
    public TextView bodyText, userNameText, timeText, pointsText, likeCounterText,
            dislikeCounterText;
    /**
     * No listeners are attached here, and the images are plain ImageViews for binding code to fill
     * or wire.
     */
    public ImageView userImage, dotsImage, replyImage;

    public ReplyHolder(View itemView) {
        super(itemView);

        bodyText = itemView.findViewById(R.id.tvBodyReplyItem);
        userNameText = itemView.findViewById(R.id.tvUserNameReplyItem);
        timeText = itemView.findViewById(R.id.tvTimeReplyItem);
        pointsText = itemView.findViewById(R.id.tvPointsReplyItem);
        likeCounterText = itemView.findViewById(R.id.tvLikeCounterReplyItem);
        dislikeCounterText = itemView.findViewById(R.id.tvDislikeCounterReplyItem);
        userImage = itemView.findViewById(R.id.ivUserReplyItem);
        dotsImage = itemView.findViewById(R.id.ivDotsReplyItem);
        replyImage = itemView.findViewById(R.id.ivReplyItem);
    }
}
