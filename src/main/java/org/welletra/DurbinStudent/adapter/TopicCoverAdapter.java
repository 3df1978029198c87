/*
 * Shows tutorial topics as a grid or list of cover cards, each with a name in the chosen language,
 * a coloured background and an image. The colour comes from the topic's category id taken modulo
 * the size of the colour table. A tap opens TutVideoListActivity for that topic.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.TutVideoListActivity;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.TopicHolder;

public class TopicCoverAdapter extends ModelListAdapter<TutTopic> {
    private Activity activity;
    private boolean isBengali;

    public TopicCoverAdapter(ArrayList<TutTopic> topics, Activity activity) {
        super(topics);
        this.activity = activity;
        this.isBengali = UserPrefs.getLangSettings(activity) == 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TopicHolder topicHolder = (TopicHolder) holder;

        final TutTopic topic = getItem(position);

        topicHolder.topicText.setText(topic.getName(isBengali));

        int modLen = AppConstants.colorResources.length;
        // Java's remainder keeps the sign of the dividend, so a negative category id gives a
        // negative index here.
        int modRes = topic.getCategoryId() % modLen;

        // A negative index is swapped for a random valid one; such covers may change colour each
        // time they are rebound.
        if (modRes < 0) {
            modRes = new Random().nextInt(modLen);
        }

        int bg = ContextCompat.getColor(activity, AppConstants.colorResources[modRes]);
        topicHolder.coverLayout.setBackgroundColor(bg);

        ImageLoader.loadRectImage(activity, topicHolder.topicImage, topic.getImgUrl());

        // The click listener is set again on every bind so a recycled card always opens the topic
        // it is showing now.
        topicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TutVideoListActivity.class);
                intent.putExtra("topic", topic);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new TopicHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tut_topic_cover_item_bm, parent, false)
        );
    }
}
