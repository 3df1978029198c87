/*
 * Caches a topic tile's cover layout, image and title text once, so binding code sets them
 * directly.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class TopicHolder extends RecyclerView.ViewHolder {
    /**
     * coverLayout is a FrameLayout, whose children are drawn stacked on top of each other.
     */
    public FrameLayout coverLayout;
    public ImageView topicImage;
    public TextView topicText;

    public TopicHolder(View itemView) {
        super(itemView);

        coverLayout = itemView.findViewById(R.id.flCoverHolderTopicItem);
        topicImage = itemView.findViewById(R.id.ivTopicItem);
        topicText = itemView.findViewById(R.id.tvTopicItem);
    }
}
