/*
 * Loads a leaderboard page by page into a HeroAdapter shown by the hosting activity, which must
 * implement RankListView. As a retained instance it creates the adapter and HeroListRequest once
 * in onCreate, fetches the first page and hands over the adapter. onAttach and onDetach rebind or
 * clear the context and view. Each reply's "data" array is appended through appendItems.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.adapter.HeroAdapter;
import org.welletra.DurbinStudent.api.HeroListRequest;
import org.welletra.DurbinStudent.listener.RankListView;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.LeaderboardWin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FightListFragment3 extends Fragment {
    private Context context;
    private HeroAdapter adapter;
    private RankListView<HeroAdapter> view;
    private HeroListRequest pager;

    private void appendItems(JSONObject rObj) {
        try {
            JSONArray currentPage = rObj.getJSONArray("data");

            for (int i = 0; i < currentPage.length(); i++) {
                adapter.addItem(new LeaderboardWin(currentPage.getJSONObject(i)));
            }

            // The pager advances only after a non-empty page, so an empty reply keeps it on the
            // same page and the next request repeats that page.
            if(currentPage.length() > 0){
                pager.increaseCurrentPage();
                adapter.notifyDataSetChanged();
            } else {
                view.showMessage("No Item Found");
            }

        } catch (JSONException je) {
            // On a parse error, entries added before the bad one stay in the adapter, but the
            // pager is not advanced and no refresh is signalled.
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
                // A reply arriving after onDetach is dropped, because view is null then.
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

    public HeroAdapter getAdapter() {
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
        // Null on the first attach, since onCreate builds the adapter afterwards; later attaches
        // point it at the recreated activity.
        if(adapter != null) adapter.setContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the adapter, pager and loaded entries across activity recreation, so the first
        // page is fetched only once.
        setRetainInstance(true);
        adapter = new HeroAdapter(context);
        pager = new HeroListRequest(context, createCallback());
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
