/*
 * Lists the news that carries one tag, passed in the intent as a serializable "tag" extra, and
 * loads it page by page from the tagged-news endpoint. onCreate fetches page 1, and each pull from
 * the bottom fetches currentPage + 1. Each successful response sets currentPage from the server's
 * "current_page", so paging follows what the server reports. Fetched items are stored through
 * NewsStorage and then handed to the adapter behind the RecyclerView.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.NewsListAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NewsStorage;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.News;
import org.welletra.DurbinStudent.model.Tag;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListByTag extends BaseActivity {


    /**
     * True when UserPrefs.getLangSettings returns 1; it picks which tag name getPageTitle shows.
     */
    private boolean isBengaliLanguage;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * The last page number the server confirmed. It is 0 until the first response, so the first
     * request asks for page 1.
     */
    private int currentPage;
    private NewsListAdapter newsAdapter;


    private void loadTaggedNews(Tag tag, int page) {
        ApiClient.getRequest(this, AppConstants.baseUrl + "/news/tagged?tag_id=" + tag.getId() + "&page=" + page + "&",
                new ResponseListener() {
                    @Override
                    public void onResponse(int resultCode, String response) {
                        // The spinner is cleared for every result, including failures. After a
                        // failure currentPage does not change, so the next pull requests the same
                        // page again.
                        swipeRefreshLayout.setRefreshing(false);
                        if (resultCode == 1) {
                            try {
                                JSONObject object = new JSONObject(response).getJSONObject("data");
                                // Example: after page 2 arrives, current_page is 2 and the next
                                // pull requests page 3. If the field is missing, this line throws,
                                // and nothing from that response is stored or shown.
                                currentPage = object.getInt("current_page");
                                // Stored like the other news lists, since NewsDetailsActivity
                                // shows the stored copy. The adapter's addUniquely is given the
                                // parsed list, so a page that is requested again goes through it.
                                ArrayList<News> tagged = News.parseNewsList(object.getJSONArray("data"));
                                NewsStorage newsStorage = new NewsStorage(NewsListByTag.this);
                                for (News news : tagged) newsStorage.insertNews(news);
                                newsAdapter.addUniquely(tagged);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new InternetListener() {
                    @Override
                    public void notifyHasInternet(boolean hasInternet) {
                        // Shows the spinner only when it is not already showing and hasInternet is
                        // true. On the first load nothing is spinning yet, so it appears; a
                        // spinner already started by a pull is cleared.
                        swipeRefreshLayout.setRefreshing(!swipeRefreshLayout.isRefreshing() && hasInternet);
                    }
                }, true, true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_list_by_tags;
    }

    @Override
    protected SpannableString getPageTitle() {
        Tag tag = (Tag) getIntent().getSerializableExtra("tag");
        return new SpannableString(tag.getTagName(isBengaliLanguage));
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isGuestAllowed() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBengaliLanguage = UserPrefs.getLangSettings(this) == 1;
        currentPage = 0;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final Tag tag = (Tag) getIntent().getSerializableExtra("tag");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayoutOrangeLib);
        // Only a pull from the bottom edge starts a refresh, and onRefresh below loads the next
        // page for it.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadTaggedNews(tag, currentPage + 1);
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty; rows come only from loadTaggedNews responses.
        newsAdapter = new NewsListAdapter(this, new ArrayList<News>());
        recyclerView.setAdapter(newsAdapter);
        loadTaggedNews(tag, currentPage + 1);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen by finishing the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }
}
