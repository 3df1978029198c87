/*
 * Shows a multiple-choice test in a vertical RecyclerView whose rows come from the host activity,
 * which must implement ExamDataSource. After the view is created, the fragment polls the host
 * every half second until it returns a non-null list, then adds each question to an adapter that
 * starts empty. requestUpdate sends the adapter's current items back to the host, and leaving the
 * view cancels any pending poll.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.McqAdapter;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishMcq;

/**
 * Fragment with no extras
 *
 * Responsible for showing MCQ-test
 *
 */
public class McqFragment extends Fragment {
    private static final String TAG = "e";
    static String getLogTag() {
        return TAG;
    }

    /**
     * Set in onAttach by casting the host, so a host that does not implement ExamDataSource makes
     * that cast throw ClassCastException.
     */
    private ExamDataSource listener;

    private McqAdapter adapter;

    /**
     * Replaced on every poll, so it refers to the handler that holds the single pending callback
     * onDestroyView cancels.
     */
    private Handler handler;

    private void loadMcqList() {
        // Poll the host every 500 ms until the MCQ list is available
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no host the poll ends here and is not rescheduled.
                if (listener != null) {
                    ArrayList<EnglishMcq> list = listener.getMcqList();
                    if (list == null)
                        loadMcqList();
                    else {
                        Logger.i(getLogTag(), "MCQ List got with size: " + list.size());

                        // Items go one by one into the adapter created in onViewCreated; an empty
                        // list leaves the view empty and still ends the polling.
                        for (EnglishMcq item : list)
                            adapter.add(item);
                    }
                }
            }
        }, 500);
    }

    public static McqFragment newInstance() {
        Bundle args = new Bundle();
        McqFragment fragment = new McqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ExamDataSource) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create a new empty adapter
        adapter = new McqAdapter(getActivity(), new ArrayList<EnglishMcq>());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()) {
        });
        // Re-bind items with new animation speed
        recyclerView.getItemAnimator().setChangeDuration(0);
        // Set already prepared adapter for recycler-view
        recyclerView.setAdapter(adapter);

        //  Load MCQ test data list
        loadMcqList();
    }

    @Override
    public void onDestroyView() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void requestUpdate() {
        // Send the current MCQ answers back to the host
        if (listener != null && adapter != null) {
            ArrayList<EnglishMcq> list = adapter.getAllItems();
            listener.updateMcqList(list);
        }
    }
}
