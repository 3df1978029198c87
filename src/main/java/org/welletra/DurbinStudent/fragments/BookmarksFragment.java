/*
 * Shows the bookmarked news list. It fills a RecyclerView from bookmarks already stored in
 * NewsStorage, then pages in more from the bookmarks endpoint, writing each fetched page back to
 * storage and merging it into the adapter. Pulling up at the bottom asks for the page after
 * currentPage, and the current_page the server reports becomes the new base. onViewCreated must
 * run before loadBookmarks, because loading reads the adapter and updates the empty-state text.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.NewsListAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.database.NewsStorage;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.News;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksFragment extends Fragment {
    private static final String TAG = "o";
    static String getLogTag() {
        return TAG;
    }
    private TextView emptyView;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * currentPage holds the last page the server confirmed, and each new request asks for
     * currentPage + 1.
     */
    private int currentPage = 0,
    itemOffset = 0;
    private NewsListAdapter bookmarksAdapter;
    private NewsStorage newsDatabase;
    /**
     * Mirrors the last value given to setUserVisibleHint and feeds the flag passed to
     * ApiClient.getRequest.
     */
    private boolean isUserVisible;
    public BookmarksFragment() {
        currentPage = 0;
        itemOffset = 0;
    }
    /**
     * Fetches one page of bookmarks. When the adapter is empty the request is forced to page 1, so
     * with currentPage 4 and no items the URL ends in "1" rather than "5".
     */
    private void loadBookmarks(int page) {
        //If itemCount<1; then we reset current-page and requested page to 1 to accommodate 0-element
        if(bookmarksAdapter.getItemCount()<1) {
            currentPage = 1;
            page = 1;
        }
        final Context context = getActivity();
        String url = AppConstants.newsBookmarksUrl;

        // The page number is appended directly to the base URL, so page 2 gives newsBookmarksUrl +
        // "2".
        ApiClient.getRequest(context, url + page, new ResponseListener() {
            @Override
            public void onResponse(int responseStatus, String response) {
                // The response can arrive before onViewCreated has assigned the swipe layout,
                // hence the null check.
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Only status 1 is parsed. Any other status still stops the spinner but leaves the
                // list and currentPage unchanged.
                if(responseStatus == 1) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        // Expects {"data": {"current_page": n, "data": [...]}}. A missing key
                        // throws JSONException, which is caught below, so nothing is added.
                        currentPage = jsonObject2.getInt("current_page");
                        ArrayList<News> newBookmarksList = News.parseNewsList(  jsonObject2.getJSONArray("data") );
                        // An empty page shows the toast even on the first page, and currentPage
                        // still takes the server's value.
                        if(newBookmarksList.size()<1) {
                            UiUtils.showToastLong(context, "No more bookmarks");
                        }
                        else {
                            // Storage is written before the adapter, so the fetched bookmarks are
                            // also in NewsStorage on the next onViewCreated.
                            saveBookmarks( newBookmarksList );
                            bookmarksAdapter.addUniquely( newBookmarksList );
                            emptyView.setVisibility(
                                    bookmarksAdapter.getItemCount()>0 ? View.GONE : View.VISIBLE);
                            Logger.e(getLogTag(), "News-adapter have just got total-items = "+bookmarksAdapter.getItemCount());
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, bookmarksAdapter.getItemCount()==0 && isUserVisible, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(hasInternet);
                }
            }
        });
    }
    /**
     * Inserts every fetched item into NewsStorage one at a time, creating the storage if
     * onViewCreated has not set it yet.
     */
    private void saveBookmarks(ArrayList<News> allBookmarkedNews) {
        int howMany = allBookmarkedNews.size();

        if(newsDatabase==null) {
            newsDatabase = new NewsStorage(getActivity());
        }
        News aBookMarkNews;
        for (int i = 0; i < howMany; i++) {
            aBookMarkNews = allBookmarkedNews.get(i);
            newsDatabase.insertNews(aBookMarkNews);
        }
    }
    public static BookmarksFragment newInstance() {
        Bundle args = new Bundle();

        BookmarksFragment f = new BookmarksFragment();
        f.setArguments(args);

        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_swipy_list_no_item, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );

        newsDatabase = new NewsStorage( getActivity() );
        ArrayList<News> allBookmarkedNews = newsDatabase.getBookmarkedNewsList();
        bookmarksAdapter = new NewsListAdapter(getActivity(), allBookmarkedNews);
        recyclerView.setAdapter( bookmarksAdapter );

        emptyView = view.findViewById(R.id.tvNoItem);
        emptyView.setText("No bookmarked news found!");
        emptyView.setVisibility(
                allBookmarkedNews.size()>0 ? View.GONE : View.VISIBLE);

        //Assuming db has some elements at that point of calling:
        currentPage = 0;
        // currentPage is zeroed first, so this always asks for page 1, whatever was loaded before
        // the view was recreated.
        loadBookmarks(currentPage+1);

        int howMany = allBookmarkedNews.size();
        itemOffset = 0;

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutOrangeLib);
        swipeRefreshLayout.setDirection(  SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The layout is set to BOTTOM only, and this check keeps any other direction from
                // triggering a load.
                if( direction == SwipyRefreshLayoutDirection.BOTTOM ) {
                    loadBookmarks(currentPage + 1);
                }
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        // Each time the page becomes visible with its view created it asks for the page after
        // currentPage, on top of the request made in onViewCreated.
        if(isVisibleToUser && bookmarksAdapter!=null) {
            loadBookmarks(currentPage+1);
        }
    }
}
