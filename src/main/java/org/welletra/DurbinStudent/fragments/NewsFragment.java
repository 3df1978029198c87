/*
 * Shows either the news feed or bookmarks, chosen by the "bookmark" argument. The list starts from
 * NewsStorage; loadNews then fetches pages from the matching endpoint, saves them to storage and
 * merges them into the adapter. Pulling up at the bottom asks for currentPage + 1. In feed mode a
 * main-thread Handler rotates the host's header image through the loaded items every 10 seconds
 * until onDestroyView cancels it.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.NewsListAdapter;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.database.NewsStorage;
import org.welletra.DurbinStudent.listener.HeaderImageListener;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.News;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
    private static final String TAG = "n";
    static String getLogTag() {
        return TAG;
    }
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * The last page the server confirmed; each request goes to currentPage + 1.
     */
    private int currentPage = 0;
    private NewsListAdapter newsAdapter;
    private boolean isUserVisible = false;
    private HeaderImageListener headerImageListener;
    private NewsStorage newsDatabase;
    /**
     * Position of the next item whose image goes to the header; it wraps to 0 after the last item.
     */
    private int headerImageIndex = 0;
    /**
     * Bound to the main looper, so the rotation runnable runs on the UI thread and onDestroyView
     * can cancel it.
     */
    private final Handler rotationHandler = new Handler(Looper.getMainLooper());
    /**
     * shouldLoadBookmarks picks the bookmark or the news endpoint. An empty adapter forces page 1,
     * so with currentPage 3 and no items the URL ends in "1".
     */
    private void loadNews(final boolean shouldLoadBookmarks, int page) {
        //If itemCount<1; then we reset current-page and requested page to 1 to accommodate 0-element
        if(newsAdapter.getItemCount()<1) {
            currentPage = 1;
            page = 1;
        }
        String url = shouldLoadBookmarks ? AppConstants.newsBookmarksUrl : AppConstants.newsListUrl;
        final Context context = getActivity();
        // Captured so the callback can tell a first-page result from a later one.
        final int requestedPage = page;
        ApiClient.getRequest(context, url + page, new ResponseListener() {
            @Override
            public void onResponse(int responseStatus, String response) {
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Only status 1 is parsed; any other status just stops the spinner.
                if(responseStatus == 1) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        currentPage = jsonObject2.getInt("current_page");
                        ArrayList<News> newNewsList = News.parseNewsList(  jsonObject2.getJSONArray("data") );
                        // An empty page counts as the end only beyond page 1. An empty first page
                        // falls to the else branch, which saves and adds nothing.
                        if(newNewsList.size()<1 && requestedPage>1) {
                            UiUtils.showToastLong(context, "No more news");
                        }
                        else {
                            // Written to storage before the adapter, so the next onViewCreated
                            // starts with these items.
                            saveNews( newNewsList );
                            newsAdapter.addUniquely( newNewsList );
                            Logger.e(getLogTag(), "News-adapter have just got total-items = "+newsAdapter.getItemCount());
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, (newsAdapter.getItemCount()==0) && isUserVisible, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                if(swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(hasInternet);
                }
            }
        }, true);
    }
    /**
     * Inserts each item into NewsStorage, creating the storage if onViewCreated has not.
     */
    private void saveNews(ArrayList<News> allNews) {
        int howMany = allNews.size();

        if(newsDatabase==null) {
            newsDatabase = new NewsStorage(getActivity());
        }
        News aNews;
        for (int i = 0; i < howMany; i++) {
            aNews = allNews.get(i);
            newsDatabase.insertNews(aNews);
        }
    }
    /**
     * Posts one rotation step 10 seconds ahead, and each step schedules the next when it runs.
     */
    private void scheduleHeaderImageRotation() {
        // Read again every time a step is scheduled, so each step works from the list the adapter
        // returned at that moment.
        final ArrayList<News> cachedNews = newsAdapter.getAllItems();
        //A delay of 10 sec to rotate header-image
        final Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                int howMany = cachedNews.size();
                // An empty list returns without rescheduling, so rotation stops until
                // onViewCreated schedules it again.
                if(howMany<1) return;
                if(headerImageListener!=null) {
                    // Post-increment shows the current item, then advances. With 3 items and index
                    // 2, item 2 is shown, the index becomes 3 and the check below wraps it to 0. A
                    // null listener skips the update but still advances.
                    headerImageListener.changeHeaderImage( cachedNews.get(headerImageIndex++).getImgUrl() );
                }
                if(headerImageIndex>=howMany) {
                    headerImageIndex = 0;
                }
                scheduleHeaderImageRotation();//recursively
            }
        };
        rotationHandler.postDelayed(runnableCode, 10000);
    }
    public static NewsFragment newInstance(boolean shouldShowBookmarksOnly) {
        Bundle args = new Bundle();
        args.putBoolean("bookmark", shouldShowBookmarksOnly);

        NewsFragment f = new NewsFragment();
        f.setArguments(args);

        return f;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host doesn't implement HeaderImageListener, the ClassCastException is caught and
        // the listener stays null, so rotation skips the header update.
        try {
            this.headerImageListener = (HeaderImageListener) context;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_swipy_list, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final boolean shouldLoadBookmarks = getArguments().getBoolean("bookmark", false);
        //SwipyRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutOrangeLib);
        swipeRefreshLayout.setDirection(  SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling up asks for the next page in the same mode chosen at creation.
                loadNews(shouldLoadBookmarks, currentPage + 1);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager( new LinearLayoutManager( getActivity() ) );
        ArrayList<News> allNews;
        newsDatabase = new NewsStorage( getActivity() );
        // Seeds the adapter from local storage so items show before the network answers.
        if(shouldLoadBookmarks) {
            allNews = newsDatabase.getBookmarkedNewsList();
        }
        else {
            allNews = newsDatabase.getNewsList();
        }
        newsAdapter = new NewsListAdapter(getActivity(), allNews);
        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        recyclerView.setAdapter( newsAdapter );

        //Assuming db has some elements at that point of calling:
        currentPage = 0;
        // currentPage is zeroed so the first request is always page 1.
        loadNews(shouldLoadBookmarks, currentPage+1);

        int howMany = allNews.size();
        headerImageIndex = 0;
        // Bookmarks mode never rotates the header.
        if(!shouldLoadBookmarks) {
            scheduleHeaderImageRotation();
        }
    }
    @Override
    public void onDestroyView() {
        // Drops pending rotation steps so none run after the view is destroyed.
        rotationHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        // Needs arguments set, as newInstance does. Only bookmarks mode reloads when the page
        // becomes visible.
        final boolean shouldLoadBookmarks = getArguments().getBoolean("bookmark");
        if(shouldLoadBookmarks) {
            if(isVisibleToUser && newsAdapter != null) {
                // Always asks for page 1, so revisiting the bookmarks page refreshes from the
                // start. newsAdapter is null until onViewCreated, which guards hints that arrive
                // early.
                loadNews(shouldLoadBookmarks, 1);
            }
        }
    }
}
