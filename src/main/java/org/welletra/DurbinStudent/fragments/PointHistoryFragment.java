/*
 * Shows a paged list of point-history entries fetched from "/point/history", loading the next page
 * each time the user pulls up at the bottom of the list. onViewCreated builds the list and
 * requests page currentPage + 1. onHistoryResponse parses the reply, takes the page number the
 * server reports into currentPage, and passes the items to the adapter. The bottom refresh
 * listener then asks for the page after that one, so currentPage is the state that links each
 * request to the response before it.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.CoinHistoryAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.model.CoinHistoryItem;
import org.welletra.DurbinStudent.network.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistoryFragment extends Fragment {
    private CoinHistoryAdapter historyAdapter;
    /**
     * Last page number taken from a server reply; it starts at 0, so the first request asks for
     * page 1.
     */
    private int currentPage;
    private SwipyRefreshLayout refreshLayout;


    public PointHistoryFragment() {
    }

    public static PointHistoryFragment newInstance() {
        Bundle args = new Bundle();

        PointHistoryFragment fragment = new PointHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_swipy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        // Reset on every view creation so a rebuilt view starts again from page 1 (0 + 1).
        currentPage = 0;

        RecyclerView historyView = view.findViewById(R.id.recyclerView);
        historyView.setLayoutManager(new LinearLayoutManager(activity));
        historyAdapter = new CoinHistoryAdapter(activity, new ArrayList<CoinHistoryItem>());
        historyView.setAdapter(historyAdapter);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayoutOrangeLib);
        // With the BOTTOM direction, the refresh gesture is a pull-up at the end of the list,
        // which this fragment uses to load the next page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(direction -> onRefreshRequested(activity, direction));
        loadPage(activity, (currentPage + 1));
    }

    private void loadPage(final Context context, int pageNo) {
        String relUrl = "/point/history?page=" + pageNo;
        // The response goes to onHistoryResponse, and refreshLayout's setRefreshing is handed over
        // so the client can switch the spinner itself.
        ApiClient.getRequest(context, relUrl,
                (resCode, response) -> onHistoryResponse(resCode, response),
                isVisible(), refreshLayout::setRefreshing);
    }

    private void onHistoryResponse(int resCode, String response) {
        // The spinner is stopped before resCode is checked, so it also stops when the request
        // fails.
        refreshLayout.setRefreshing(false);
        // Only result code 1 is parsed; any other code leaves both the list and currentPage as
        // they were.
        if (resCode==1) {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                // currentPage is passed as the fallback argument. For example, a request for page
                // 3 that gets current_page 3 makes the next pull ask for page 4.
                currentPage = AppUtils.getIntJ(data, "current_page", currentPage);
                // If this line throws, currentPage has already been updated by the line above, so
                // the next pull asks for the page after the one that failed.
                ArrayList<CoinHistoryItem> items = CoinHistoryItem.parseCoinHistoryItemList(
                        AppUtils.getJSONArrayJ(data, "data"));

                historyAdapter.addUniquely(items);
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    private void onRefreshRequested(Activity activity, SwipyRefreshLayoutDirection direction) {
        // The direction is ignored because the layout was set to allow only the BOTTOM gesture.
        loadPage(activity, (currentPage + 1));
    }
}
