/*
 * Lists tutorial categories, each as a titled row holding a horizontal strip of topic covers built
 * by hand instead of a nested adapter. Binding picks a background colour from the category id and
 * gives it to every cover in that category. It then inflates one cover view per topic into the
 * row's LinearLayout. Tapping a cover opens TutVideoListActivity with that topic as an extra.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.TutVideoListActivity;
import org.welletra.DurbinStudent.model.CategoryWithTopics;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.TutorialTopicHolder;

public class TopicCategoryAdapter extends ModelListAdapter<CategoryWithTopics> {
    private Activity activity;
    private boolean isBengali;

    public TopicCategoryAdapter(Activity activity, ArrayList<CategoryWithTopics> list) {
        super(list);
        this.activity = activity;
        // Language is read once at construction; a setting changed later only shows up in a new
        // adapter.
        this.isBengali = UserPrefs.getLangSettings(activity) == 1;
    }

    /**
     * Rebuilds the cover strip from scratch on each bind, inflating one view per topic in list
     * order; an empty topic list leaves the strip empty.
     */
    private void addTopicCovers(int bg, LinearLayout layout, ArrayList<TutTopic> topics) {
        // Rows are recycled, so without this clear a reused row would keep the covers of the
        // category it showed before.
        layout.removeAllViews();

        for (TutTopic topic : topics) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.tut_topic_cover_item, layout, false);

            TextView titleText = itemView.findViewById(R.id.tvTopicItem);
            titleText.setText(topic.getName(isBengali));

            FrameLayout coverLayout = itemView.findViewById(R.id.flCoverHolderTopicItem);
            // Every cover in one category shares the category's colour.
            coverLayout.setBackgroundColor(bg);

            ImageView topicPic = itemView.findViewById(R.id.ivTopicItem);
            ImageLoader.loadRectImage(activity, topicPic, topic.getImgUrl());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener captures its own topic, so a tap opens the video list for that
                    // exact topic.
                    Intent intent = new Intent(activity, TutVideoListActivity.class);
                    intent.putExtra("topic", topic);
                    activity.startActivity(intent);
                }
            });

            layout.addView(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TutorialTopicHolder catHolder = (TutorialTopicHolder) holder;

        CategoryWithTopics category = getItem(position);
        // The divider is hidden only under the final row, so no line trails the end of the list.
        catHolder.dividerView.setVisibility(position == getItemCount() - 1
                ? View.GONE
                : View.VISIBLE);

        catHolder.titleText.setText(category.getName(isBengali));

        // The colour cycles through AppConstants.colorResources by id. With five colours, for
        // example, id 12 gives index 2.
        int colorIdx = category.getId() % AppConstants.colorResources.length;
        int bgColor = AppUtils.getColor(activity, AppConstants.colorResources[colorIdx]);

        addTopicCovers(bgColor, catHolder.topicLayout, category.getTopicList());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new TutorialTopicHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tut_cat_topic_item, parent, false)
        );
    }

}
