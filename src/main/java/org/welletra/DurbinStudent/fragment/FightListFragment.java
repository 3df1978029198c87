/*
 * Loads fight history one page at a time into an adapter that this retained fragment owns, and
 * hands that adapter to the host's list view. onCreate builds the adapter and the page loader with
 * the context that onAttach stored, then asks for the first page. Each successful response adds
 * the parsed Fight items to the adapter, and the page counter moves forward only when a page has
 * items. onFinishRequest hides the host's refresh bar.
 */
package org.welletra.DurbinStudent.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.adapter.FightHistoryAdapter;
import org.welletra.DurbinStudent.api.FightHistoryRequest;
import org.welletra.DurbinStudent.listener.FightListView;
import org.welletra.DurbinStudent.listener.RequestCallback;
import org.welletra.DurbinStudent.model.Fight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FightListFragment extends Fragment {

    private FightListView fightListView;
    private Context context;
    private FightHistoryAdapter fightAdapter;
    private FightHistoryRequest pageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The context is already set here because onAttach runs before onCreate.
        fightAdapter = new FightHistoryAdapter(context);
        pageLoader = new FightHistoryRequest(context, newFightResponseCallback());
        if (fightListView != null)
            fightListView.setFightAdapter(fightAdapter);
        pageLoader.getNextPage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fightListView = (FightListView) context;
        // After a configuration change the retained adapter gets the new host's context.
        if (fightAdapter != null) fightAdapter.setContext(context);
    }

    private RequestCallback newFightResponseCallback() {
        return new RequestCallback() {
            @Override
            public void onStartRequest() {

            }
            @Override
            public void onSuccessResponse(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                try {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // A malformed entry is skipped and the rest of the page is still added.
                        try {
                            JSONObject object1 = data.getJSONObject(i);
                            Fight fight = new Fight(object1);
                            fightAdapter.addItem(fight);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty page leaves the counter unchanged, so the next getNextPage asks for
                    // the same page again.
                    if (data.length() > 0) {
                        pageLoader.increaseCurrentPage();
                        fightAdapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrorResponse(int responseCode, String message) {

            }
            @Override
            public void onFinishRequest() {
                if (fightListView != null)
                    fightListView.hideRefreshBar();
            }
        };
    }

    public void getNextPage() {
        pageLoader.getNextPage();
    }

    /**
     * Lets a recreated host get the retained adapter back, since onCreate does not run again for a
     * retained fragment.
     */
    public void initializeView() {
        if (fightListView != null)
            fightListView.setFightAdapter(fightAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        fightListView = null;
    }

    public FightHistoryAdapter getAdapter() {
        return fightAdapter;
    }
}
