/*
 * Caches every view of a post card at construction: author and post images, three actor images
 * with a count, like, reply and share groups, text fields and a loading indicator. No listeners
 * are set here, so binding code owns all behaviour.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import org.welletra.DurbinStudent.R;

public class PostHolder extends RecyclerView.ViewHolder {
    /**
     * The three actor image fields are numbered views with separate ids, and binding code picks
     * among them by name, not by index.
     */
    public ImageView userImage, actor1Image, actor2Image, actor3Image, postImage,
            likeIcon, replyIcon, shareIcon, dotsImage;
    /**
     * Each of like, reply and share has a layout, an icon and a text, found in that order in the
     * constructor.
     */
    public LinearLayout likeLayout, replyLayout, shareLayout;
    /**
     * dotClassText and classText are two separate views, each with its own id.
     */
    public TextView likeText, replyText, shareText, pointsText, userNameText,
            timeText, subjectText, classText, bodyText, actorCountText, replyMsgText, dotClassText;
    /**
     * AVLoadingIndicatorView comes from the avi library, not from the Android SDK.
     */
    public AVLoadingIndicatorView loadingIndicator;

    public PostHolder(View itemView) {
        super(itemView);

        userImage = itemView.findViewById(R.id.ivUserPostItem);
        actor1Image = itemView.findViewById(R.id.ivActor1PostItem);
        actor2Image = itemView.findViewById(R.id.ivActor2PostItem);
        actor3Image = itemView.findViewById(R.id.ivActor3PostItem);
        postImage = itemView.findViewById(R.id.ivImagePostItem);
        dotsImage = itemView.findViewById(R.id.ivDotsPostItem);

        likeLayout = itemView.findViewById(R.id.llLikePostItem);
        likeIcon = itemView.findViewById(R.id.ivLikePostItem);
        likeText = itemView.findViewById(R.id.tvLikePostItem);
        replyLayout = itemView.findViewById(R.id.llReplyPostItem);
        replyIcon = itemView.findViewById(R.id.ivReplyPostItem);
        replyText = itemView.findViewById(R.id.tvReplyPostItem);
        shareLayout = itemView.findViewById(R.id.llSharePostItem);
        shareIcon = itemView.findViewById(R.id.ivSharePostItem);
        shareText = itemView.findViewById(R.id.tvSharePostItem);

        pointsText = itemView.findViewById(R.id.tvPointsPostItem);
        userNameText = itemView.findViewById(R.id.tvUserNamePostItem);
        timeText = itemView.findViewById(R.id.tvTimePostItem);

        subjectText = itemView.findViewById(R.id.tvSubjectPostItem);
        classText = itemView.findViewById(R.id.tvClassPostItem);
        dotClassText = itemView.findViewById(R.id.tvDotClassPostItem);
        bodyText = itemView.findViewById(R.id.tvBodyPostItem);
        actorCountText = itemView.findViewById(R.id.tvActorCountPostItem);

        // replyMsgText is found apart from the reply group's replyText, so each can be set
        // independently.
        replyMsgText = itemView.findViewById(R.id.tvReplyMsgPostItem);
        loadingIndicator = itemView.findViewById(R.id.avlivPostItem);
    }
}
