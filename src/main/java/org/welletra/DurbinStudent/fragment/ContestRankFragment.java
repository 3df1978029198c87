/*
 * Loads a contest's ranking page by page into a RankAdapter shown by the hosting activity, which
 * must implement RankListView. The instance is retained, so onCreate runs once: it builds the
 * adapter and a ContestRankRequest for the contest's ID, fetches the first page and hands over the
 * adapter. onAttach and onDetach rebind or clear the context and view when the activity is
 * recreated. setContest must be called before creation, because onCreate reads the contest's ID.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.adapter.RankAdapter;
import org.welletra.DurbinStudent.api.ContestRankRequest;
import org.welletra.DurbinStudent.listener.RankListView;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Contest;
import org.welletra.DurbinStudent.model.RankEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestRankFragment extends Fragment {
    private Context context;
    private Contest contest;
    private RankAdapter adapter;
    private ContestRankRequest pager;
    private RankListView<RankAdapter> view;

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
                // A reply that arrives after onDetach is dropped, so its rows are not added and
                // the page counter does not move.
                if(view != null){
                    appendRankItems((JSONObject) object);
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

    private void appendRankItems(JSONObject rObj){
        try {

            // isNull is true both when "reward" is absent and when it is JSON null, so the dialog
            // appears only for a real reward object.
            if(!rObj.isNull("reward")){
                JSONObject rewardObj = rObj.getJSONObject("reward");
                int place = rewardObj.getInt("position");
                int coins = rewardObj.getInt("point_me");
                view.showCongratsDialog(place, coins);
            }

            JSONArray currentPage = rObj.getJSONObject("list").getJSONArray("data");
            for (int i = 0; i < currentPage.length(); i++) {
                adapter.addItem(new RankEntry(currentPage.getJSONObject(i)));
            }

            // Only a non-empty page advances the pager; an empty one leaves it in place, so the
            // next getNextPage asks for the same page again.
            if(currentPage.length() > 0){
                pager.increaseCurrentPage();
                adapter.notifyDataSetChanged();
            } else {
                view.showMessage("No Item Found");
            }

        } catch (JSONException je) {
            // On a parse error, rows added before the bad entry stay in the adapter, but the pager
            // is not advanced and no refresh is signalled.
            je.printStackTrace();
        }
    }

    public RankAdapter getAdapter() {
        return adapter;
    }

    public Contest getContest() {
        return contest;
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
        // Null on the first attach, since onCreate builds the adapter afterwards; on later
        // attaches it is pointed at the recreated activity.
        if(adapter != null) adapter.setContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the adapter, pager and loaded rows across configuration changes, so onCreate is
        // not repeated.
        setRetainInstance(true);
        adapter = new RankAdapter(context);
        pager = new ContestRankRequest(context, createCallback(), getContest().getId());
        getNextPage();
        initializeView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        view = null;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
    }
}
