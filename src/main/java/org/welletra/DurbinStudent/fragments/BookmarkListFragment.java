/*
 * Shows the user's bookmarked topics in a list that fills page by page from the server.
 * onViewCreated builds the list, the adapter and a bottom-only swipe layout, then requests page 1,
 * and each later bottom pull asks for the page after currentPage. The response handler in
 * loadBookmarks updates currentPage from the page the server reports and merges the parsed topics
 * into the adapter through addUniquely. It then shows or hides the empty-state text by the
 * adapter's item count.
 */
package org.welletra.DurbinStudent.fragments;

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
import org.welletra.DurbinStudent.adapter.TopicCoverAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.TutTopic;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkListFragment extends Fragment {

    private TopicCoverAdapter bookmarkAdapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Last page the server confirmed; 0 means nothing has loaded yet, so a pull before any
     * response asks for page 1.
     */
    private int currentPage = 0;
    private TextView emptyView;

    public static BookmarkListFragment newInstance() {
        Bundle args = new Bundle();
        BookmarkListFragment fragment = new BookmarkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_swipy_list_no_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because a recreated view gets a new empty adapter, so paging has to restart
        // from page 1.
        currentPage = 0;

        emptyView = view.findViewById(R.id.tvNoItem);
        emptyView.setVisibility(View.GONE);

        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        bookmarkAdapter = new TopicCoverAdapter(new ArrayList<>(), getActivity());
        list.setAdapter(bookmarkAdapter);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayoutOrangeLib);
        // Only the bottom edge triggers a load, so there is no pull-from-top gesture to reload
        // from the start.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadBookmarks(currentPage+1);
            }
        });

        loadBookmarks(1);
    }


    //  --------------------load bookmarks from server --------------------

    private void loadBookmarks(final int page) {
        String resource = "/topic/bookmarks?page=" + page + "&";

        ApiClient.getRequest(getActivity(), resource, new ResponseListener() {
            @Override
            public void onResponse(int status, String jsonResponse) {
                // Stopped before any parsing, so the spinner ends even when the status is a
                // failure or the JSON is bad.
                refreshLayout.setRefreshing(false);
                if (status == 1) {
                    try {
                        JSONObject searchPage = new JSONObject(jsonResponse).getJSONObject("data");
                        // Falls back to the requested page when "current_page" is missing; e.g. a
                        // pull after page 2 requests 3, and on success currentPage becomes 3 or
                        // whatever the server reports. On a failed status currentPage is
                        // unchanged, so the next pull asks for the same page again.
                        currentPage = AppUtils.getIntJ(searchPage, "current_page", page);

                        String jsonTopicList = searchPage.toString();
                        // The whole "data" object, not an inner array, is passed to parseTopicList
                        // together with -1.
                        bookmarkAdapter.addUniquely(TutTopic.parseTopicList(-1, jsonTopicList));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs for every response, failures included, so the empty text stays visible as
                // long as the adapter holds no topics.
                emptyView.setVisibility(bookmarkAdapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
            }
        }, isVisible(), new InternetListener() {
            @Override
            public void notifyHasInternet(boolean value) {
                // The spinner is turned on only when a connection is reported.
                refreshLayout.setRefreshing(value);
            }
        });
    }
}
