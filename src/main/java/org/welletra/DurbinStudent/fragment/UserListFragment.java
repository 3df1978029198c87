/*
 * Loads a user leaderboard page by page into a LeaderAdapter displayed by the hosting activity,
 * which must implement RankListView. The fragment is retained, so onCreate runs once: it creates
 * the adapter and LeaderListRequest, requests the first page and gives the adapter to the view.
 * Attach and detach swap the context and view, and each reply's "data" array is turned into
 * entries by appendItems.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.adapter.LeaderAdapter;
import org.welletra.DurbinStudent.api.LeaderListRequest;
import org.welletra.DurbinStudent.listener.RankListView;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.LeaderboardAccepted;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFragment extends Fragment {
    private Context context;
    private LeaderAdapter adapter;
    private RankListView<LeaderAdapter> view;
    private LeaderListRequest pager;

    private void appendItems(JSONObject rObj) {
        try {
            JSONArray currentPage = rObj.getJSONArray("data");

            for (int i = 0; i < currentPage.length(); i++) {
                adapter.addItem(new LeaderboardAccepted(currentPage.getJSONObject(i)));
            }

            // An empty page shows the message and leaves the pager where it is, so a later
            // getNextPage requests the same page again.
            if(currentPage.length() > 0){
                pager.increaseCurrentPage();
                adapter.notifyDataSetChanged();
            } else {
                view.showMessage("No Item Found");
            }

        } catch (JSONException je) {
            // If any entry fails to parse, the ones before it remain in the adapter, but the page
            // is not counted and the list is not refreshed.
            je.printStackTrace();
        }
    }


    private RequestCallback createCallback() {
        return new RequestCallback() {
            @Override
            public void onStartRequest() {
                if(view != null){
                    view.onRequestStart();
                }
            }

            @Override
            public void onSuccessResponse(Object object) {
                // View is null while detached, so a reply that lands then is discarded along with
                // its entries.
                if(view != null){
                    appendItems((JSONObject) object);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, String message) {

            }

            @Override
            public void onFinishRequest() {
                if(view != null){
                    view.hideRefreshBar();
                }
            }
        };
    }

    public LeaderAdapter getAdapter() {
        return adapter;
    }

    public void getNextPage() {
        pager.getNextPage();
    }

    public void initializeView() {
        if(view != null){
            view.setRankListAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        this.view = (RankListView) context;
        // On the first attach the adapter does not exist yet, since onCreate builds it after this;
        // on reattach it gets the new activity.
        if(adapter != null) adapter.setContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps loaded entries and the pager across configuration changes, and onCreate does not
        // run again.
        setRetainInstance(true);
        adapter = new LeaderAdapter(context);
        pager = new LeaderListRequest(context, createCallback());
        getNextPage();
        initializeView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        view = null;
    }
}
