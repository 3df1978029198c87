/*
 * Lists posts for the user's junior classes in a list that can be refreshed by pulling at either
 * end. The list is seeded from cached posts for the user's class, then filled page by page from
 * the forum juniors endpoint. Each successful response updates currentPage from the server's
 * current_page, merges the posts into the adapter, and queues them for caching. A bottom pull
 * fetches the page after currentPage, and a top pull refetches page 1. Snackbar messages appear
 * only while the fragment is visible, and there is no empty view.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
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

public class JuniorPostsFragment extends Fragment {
    private PostAdapter adapter;
    private SwipyRefreshLayout swipeRefresh;
    private CallbackManager callbackManager;
    /**
     * Set by setUserVisibleHint. loadPage combines it with an empty adapter to build the flag
     * passed to ApiClient.getRequest.
     */
    private boolean userVisible;

    public static JuniorPostsFragment newInstance() {
        return new JuniorPostsFragment();
    }

    /**
     * Page number the server reported in the last successful load. It is reset to 0 when the view
     * is created, so the first request is for page 1.
     */
    private int currentPage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager is null until onViewCreated has run, so earlier results reach only the
        // superclass.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_swipy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentPage = 0;

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The user's class is read from UserPrefs once per view creation and used to pick which
        // cached posts seed the list.
        int userClass = UserPrefs.getUserClass(getActivity());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Starting from cached posts lets rows appear before the first page arrives.
        adapter = new PostAdapter(getActivity(),
                new PostStorage(getActivity()).getJuniorPostList(userClass),
                callbackManager);
        recyclerView.setAdapter(adapter);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayoutOrangeLib);
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Example: after page 3 has loaded, a bottom pull asks for page 4. A top pull asks
                // for page 1 whatever currentPage holds, and currentPage then follows the server's
                // reply.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadPage(currentPage + 1);
                } else {
                    loadPage(1);
                }
            }
        });
        // The refresh layout gets a solid background colour from resources.
        swipeRefresh.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.Snow2));
        // currentPage is 0 at this point, so the first request is for page 1 and, because pageNo
        // <= 1, it ends in a sort.
        loadPage(currentPage + 1);
    }

    private void loadPage(int pageNo) {
        final Activity activity = getActivity();

        // The flag after the listener is true only when the adapter is empty and the tab is
        // visible to the user. It is evaluated when the request is made, not when the reply
        // arrives.
        ApiClient.getRequest(activity, "/forum/post/juniors?page=" + pageNo,
                new ResponseListener() {
            @Override
            public void onResponse(int statusCode, String response) {
                // The spinner is stopped first, so it ends on success and on failure alike.
                swipeRefresh.setRefreshing(false);

                if (statusCode == 1) {
                    try {
                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        // The previous page number is the fallback, so currentPage changes only
                        // from the server's current_page.
                        currentPage = AppUtils.getIntJ(data, "current_page", currentPage);
                        ArrayList<Post> refreshedList = Post.parsePostList(data.getJSONArray("data"));

                        adapter.addUniquely(refreshedList);
                        // The cache write is posted to run after this callback finishes.
                        cachePosts(refreshedList);

                        // isVisible() guards both snackbars because the reply can arrive after the
                        // fragment is hidden. The first branch means there is nothing to show at
                        // all; the second means this page came back empty.
                        if (adapter.getItemCount() < 1 && isVisible()) {
                            UiUtils.showWarningSnackBar(activity, "There are no posts for your juniors!");
                        } else if (refreshedList.size() < 1 && isVisible()) {
                            UiUtils.showSnackMsg(activity, "No more posts for your juniors.");
                        }

                        // The first load and a top pull (page 1) sort the merged list, newest first.
                        if (pageNo <= 1) {
                            adapter.sortItems();
                        }

                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This warning is reached for any status other than 1 and for a JSONException
                // while parsing.
                UiUtils.showWarningSnackBar(activity, "Error in parsing the post-list of your junior classes!");
            }
        }, adapter.getItemCount() == 0 && userVisible,
                new InternetListener() {
            @Override
            public void notifyHasInternet(boolean isConnected) {
                // The spinner is shown only when a request can be sent. No empty view exists to
                // toggle here.
                swipeRefresh.setRefreshing(isConnected);
            }
        });
    }

    private void cachePosts(final ArrayList<Post> refreshedList) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity context = getActivity();
                // The Runnable can run after the fragment has detached, when getActivity() returns
                // null.
                if (context == null) {
                    return;
                }
                PostStorage postStorage = new PostStorage(context);
                for (Post post : refreshedList)
                    postStorage.insertPost(post);
                // The cache is trimmed after the inserts, with the user's class as the argument.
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
