/*
 * Shows the user's followed posts in a list that can be refreshed by pulling at either end. The
 * list starts from the local cache and is then filled page by page from the forum bookmarks
 * endpoint. onViewCreated builds the adapter over cached posts and requests the next page. Each
 * successful response merges the new posts into the adapter, stores the server's page number in
 * currentPage, and queues the same posts to be written back to the cache. A pull at the bottom
 * asks for the page after currentPage, while a pull at the top asks for page 0 and re-sorts the
 * merged list. The CallbackManager handed to the adapter also receives this fragment's activity
 * results.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.PostAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.PostStorage;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.Post;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedPostsFragment extends Fragment {
    private PostAdapter adapter;
    private SwipyRefreshLayout swipeRefresh;
    private TextView emptyView;
    /**
     * Created on the first onViewCreated and kept when the view is rebuilt, so onActivityResult
     * forwards results to the same manager every adapter instance was given.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    private boolean userVisible;

    public static FollowedPostsFragment newInstance() {
        return new FollowedPostsFragment();
    }

    /**
     * Page number the server reported in the last successful reply. The next bottom pull requests
     * currentPage + 1. It is reset to 0 whenever the view is created, so the first request is for
     * page 1.
     */
    private int currentPage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is null until onViewCreated has run, so results that arrive earlier are
        // handled only by the superclass.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sn_followed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentPage = 0;

        emptyView = view.findViewById(R.id.tvNoPostFollowing);
        // It stays hidden until a response or a connectivity check finds the adapter empty.
        emptyView.setVisibility(View.GONE);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        FragmentActivity context = getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Seeding the adapter with cached posts lets the list show rows before the network
        // answers; later pages are merged into this same adapter.
        adapter = new PostAdapter(context,
                new PostStorage(context).getFollowedPostList(),
                callbackManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayoutOrangeLib);
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                try {
                    // Example: with currentPage at 2, a bottom pull requests page 3. A top pull
                    // always requests page 0, which is the only page that triggers sortItems
                    // below.
                    if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                        loadPage(currentPage + 1);
                    } else {
                        loadPage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // currentPage was just set to 0, so this first request is for page 1.
            loadPage(currentPage + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPage(int pageNo) {
        final Activity activity = getActivity();
        ApiClient.getRequest(activity,
                "/forum/post/bookmarks?page=" + pageNo, new ResponseListener() {
            @Override
            public void onResponse(int statusCode, String response) {
                // The spinner is stopped before parsing, so it also ends when parsing fails.
                swipeRefresh.setRefreshing(false);

                // Only status 1 counts as success. Any other status, and a JSONException while
                // parsing, falls through to the warning below.
                if (statusCode == 1) {
                    try {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        // The old value is passed as the fallback, so paging only advances from
                        // what the server reports.
                        currentPage = AppUtils.getIntJ(data, "current_page", currentPage);
                        ArrayList<Post> refreshedList = Post.parsePostList(data.getJSONArray("data"));

                        // The adapter is updated before the cache write, and cachePosts defers
                        // that write to a later message.
                        adapter.addUniquely(refreshedList);

                        cachePosts(refreshedList);

                        // An empty adapter shows the empty view. A non-empty adapter with an empty
                        // page means no further pages, which is reported with a snackbar.
                        if (adapter.getItemCount() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else if (refreshedList.size() < 1) {
                            UiUtils.showSnackMsg(activity, "No more followed posts.");
                        }
                        // Only a page-0 request, which comes from a top pull, re-sorts the list.
                        // Bottom pulls leave their new rows where the merge placed them.
                        if (pageNo < 1)
                            adapter.sortItems();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                UiUtils.showWarningSnackBar(activity, "Error in parsing the followed post-list!");
            }
        }, false,
                new InternetListener() {
            @Override
            public void notifyHasInternet(boolean isConnected) {
                // The offline empty view is shown only while there is nothing to display. Rows
                // that already exist stay visible when offline.
                if (adapter.getItemCount() < 1) {
                    emptyView.setVisibility((isConnected) ? View.GONE : View.VISIBLE);
                }
                // The spinner follows whether a request can be sent.
                swipeRefresh.setRefreshing(isConnected);
            }
        });
    }

    private void cachePosts(final ArrayList<Post> refreshedList) {
        // A Handler created here posts to this thread's looper, so the inserts run after
        // onResponse has returned instead of inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity context = getActivity();
                // The fragment may be detached by the time the Runnable runs, and PostStorage
                // needs an activity context.
                if (context == null) return;
                PostStorage postStorage = new PostStorage(context);
                for (Post post : refreshedList)
                    postStorage.insertPost(post);
                // The cache is trimmed after the inserts, with the user's class from UserPrefs as
                // the argument.
                postStorage.limitCacheSize(UserPrefs.getUserClass(context));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }
}
