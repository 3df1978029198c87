/*
 * Shows a news feed where the first story is drawn large, every fifth position after it uses a
 * layout with a banner ad, and the rest use a small layout. addUniquely appends only stories whose
 * id is not yet listed, and a tap on any row opens the details screen with the whole News object.
 * Headline and body text follow the language setting read once in the constructor.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.NewsDetailsActivity;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.NewsAdHolder;
import org.welletra.DurbinStudent.holders.NewsHolder;
import org.welletra.DurbinStudent.model.News;

public class NewsListAdapter extends ModelListAdapter<News>
{

    private static final String TAG = "x";

    private Activity activity;
    /**
     * True when the stored language setting is 1; fixed for the life of the adapter.
     */
    private boolean isBengali = false;

    public NewsListAdapter(Activity activity, ArrayList<News> items)
    {
        super(items);
        this.activity = activity;
        isBengali = UserPrefs.getLangSettings(activity) == 1;
    }


    @Override
    public void addUniquely(ArrayList<News> newItems)
    {
        int i, j;
        int sz = newItems.size();
        boolean okFlag = false;
        News t;
        Logger.e(TAG, "New list got with size: " + sz);
        // Each incoming story is compared by id with every row present at that moment; the list
        // size is read again for each story, so repeats within newItems are dropped too. Work
        // grows with incoming count times listed count.
        for (j = 0; j < sz; j++)
        {
            t = newItems.get(j);
            okFlag = false;
            int listSize = getItemCount();
            for (i = 0; i < listSize; i++)
            {
                if (t.getId() == getItem(i).getId())
                {
                    okFlag = true;
                    break;
                }
            }
            if (!okFlag)
            {
                Logger.i(TAG, "Have added bm=" + t.isBookmarked() + " news: " + t.getNewsHeadlineEn());
                // Appends at the current end, keeping the incoming order.
                add(listSize, t);
            }
        }
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        if (viewType == 0)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_item_big, parent, false);
            return new NewsHolder(v);
        }
        else if (viewType == 2)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_item_small_simple_ad, parent, false);
            // Ad rows use NewsAdHolder, which is a NewsHolder, so the cast in onBindViewHolder
            // holds for all three view types.
            return new NewsAdHolder(v);
        }
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item_small_simple, parent, false);
        return new NewsHolder(v);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 is the big card; 5, 10, 15 and so on are ad rows; all others are small.
        // Position 0 is tested first because 0 % 5 is also 0.
        if (position == 0)
        {
            return 0;
        }
        else if (position % 5 == 0)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        NewsHolder viewHolder = (NewsHolder) holder;
        final News news = getItem(pos);

        ImageLoader.loadRectImage(
            activity,
            viewHolder.thumbnailImage,
            news.getImgUrl()
        );
        viewHolder.headlineText.setText(news.getNewsHeadline(isBengali));

        // The ellipsis is added whatever the body length.
        String body = news.getNewsBody(isBengali) + " ...";
        viewHolder.bodyText.setText(body);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                Logger.i(TAG, "Clicked on news isBm = " + news.isBookmarked());
                Intent i = new Intent(activity, NewsDetailsActivity.class);
                // The whole News object goes into the extra, so News must be Serializable or
                // Parcelable.
                i.putExtra("news", news);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }
        });

        // A new ad request is built every time an ad row is bound, including when a recycled row
        // scrolls back into view.
        if (pos % 5 == 0 && holder instanceof NewsAdHolder)
        {
            NewsAdHolder newsAdHolder = (NewsAdHolder) viewHolder;
            AdRequest adRequest = new AdRequest.Builder().build();
            newsAdHolder.adView.loadAd(adRequest);
        }
    }
}
