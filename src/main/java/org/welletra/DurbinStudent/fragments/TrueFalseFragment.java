/*
 * Shows a True-False test in a vertical RecyclerView. After the view is created, it polls the host
 * activity, which must implement ExamDataSource, every 500 ms until a non-null list arrives, then
 * builds the adapter on that list and attaches it. requestUpdate passes that same list object back
 * to the host, and onDestroyView cancels any pending poll.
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
import org.welletra.DurbinStudent.adapter.TrueFalseQuestionAdapter;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishTrueFalseItem;

/**
 * Fragment with no extras
 *
 * Responsible for showing True-False test
 *
 */
public class TrueFalseFragment extends Fragment {
    /**
     * The tag comes from the item class's simple name, not from this fragment's.
     */
    private static final String TAG = EnglishTrueFalseItem.class.getSimpleName();
    static String getLogTag() { return TAG; }

    private ExamDataSource listener;

    private TrueFalseQuestionAdapter adapter;

    /**
     * Null until the host supplies it; the adapter and requestUpdate both use this one list
     * object.
     */
    private ArrayList<EnglishTrueFalseItem> trueFalseList;
    private RecyclerView recyclerView;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that creates
     * the fragment.
     */
    private final Handler handler = new Handler();


    private void loadTrueFalseList() {
        // Poll the host every 500 ms until the True-False list is available
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a host the poll stops here; a null list schedules another poll.
                if (listener != null) {
                    trueFalseList = listener.getTrueFalseList();
                    if (trueFalseList == null)
                        loadTrueFalseList();
                    else {
                        Logger.i(getLogTag(), "True-false List got with size: " + trueFalseList.size());
                        setUpAdapter();
                    }
                }
            }
        }, 500);
    }

    private void setUpAdapter() {
        // The adapter is built only now, so the RecyclerView has no adapter until the list
        // arrives.
        adapter = new TrueFalseQuestionAdapter(getActivity(), trueFalseList);
        // Set already prepared adapter for recycler-view
        recyclerView.setAdapter(adapter);
    }

    public static TrueFalseFragment newInstance() {
        Bundle args = new Bundle();
        TrueFalseFragment fragment = new TrueFalseFragment();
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

        // Kept as a field because setUpAdapter runs later, from the poll callback.
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
        });
        // Re-bind items with new animation speed
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Load True-False question data list
        loadTrueFalseList();
    }

    @Override
    public void onDestroyView() {
        // Removes a pending poll so it cannot run setUpAdapter after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void requestUpdate() {             // Send the current True-False answers back to the host
        // Until the list has arrived, nothing is sent.
        if (listener != null && trueFalseList != null) {
            listener.updateTrueFalseList(trueFalseList);
        }
    }
}
