/*
 * Runs a table-matching question as three drag-and-drop lists, one per part of each table row.
 * Once a 500 ms poll gets the table items from the host activity, which must implement
 * ExamDataSource, each list is filled with its own independently shuffled copy of those items.
 * Each list is wrapped in a swing-in animation adapter and can be dragged by long press only while
 * the exam is running. requestUpdate hands the items back to the host and scores one mark for
 * every row index where all three cells sit in their original position. The poll relies on
 * onViewCreated having stored rootView, and onDestroyView cancels it.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.Collections;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.TableMatchingAdapter;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EngShuffledTableItem;
import org.welletra.DurbinStudent.model.EnglishTableItem;

/**
 * Fragment with no extras
 *
 * Responsible for showing Table-Matching questions
 *
 */
public class TableMatchingFragment extends Fragment {
    private static final String TAG = "f";
    static String getLogTag() { return TAG; }

    /**
     * Set in onAttach by casting the host; it also answers whether the exam is still running when
     * a drag starts.
     */
    private ExamDataSource listener;

    /**
     * The three adapters exist only after setUpTables has run, and requestUpdate reads them by
     * index.
     */
    private TableMatchingAdapter adapterOne;
    private TableMatchingAdapter adapterTwo;
    private TableMatchingAdapter adapterThree;

    /**
     * Null until the host returns its list; requestUpdate uses it both as the row count and as the
     * sign that the tables were built.
     */
    private ArrayList<EnglishTableItem> tableItems;
    private View rootView;
    /**
     * Bound to the main looper, so the poll callbacks run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /*
     * The table-item list is copied and shuffled to build one column per part:
     * #shuffledTableRowOne  ← (part1), #shuffledTableRowTwo  ← (part2), #shuffledTableRowThree ←(part3)
     * Each cell remembers its original position, so the examinee gets a mark
     * for every row whose three cells are dragged back into that position.
     */
    private ArrayList<EngShuffledTableItem> buildShuffledRows(int part, ArrayList<EnglishTableItem> sampleTableItems) {
        ArrayList<EngShuffledTableItem> shuffledTableRow = new ArrayList<>();     // empty list to be returned
        // Works on a copy so that shuffling leaves the caller's order intact, because that order
        // defines each cell's original position.
        ArrayList<EnglishTableItem> shuffledItems = new ArrayList<>(sampleTableItems);
        Collections.shuffle(shuffledItems);

        int i = 0;
        for (EnglishTableItem uniqueParts : shuffledItems) {

            String cellItemPartValue;

            // Any part other than 1 or 2 reads part3.
            if (part == 1)
                cellItemPartValue = uniqueParts.getPart1();
            else if (part == 2)
                cellItemPartValue = uniqueParts.getPart2();
            else
                cellItemPartValue = uniqueParts.getPart3();

            // Example: source [A, B, C] shuffled to [C, A, B] gives cells C(original 2, current
            // 0), A(0, 1) and B(1, 2). indexOf matches by equals and returns the first hit, so two
            // equal items would share one original position.
            shuffledTableRow.add(new EngShuffledTableItem( uniqueParts.getId(),
                                                            sampleTableItems.indexOf(uniqueParts), // Original position in the 'positional order'
                                                            i,                                      // current position after shuffling
                                                            cellItemPartValue));

            ++i;
        }
        return shuffledTableRow;
    }

    private void loadTableItems() {
        // Poll the host every 500 ms until the table-item list is available
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a host the poll stops here; a null list posts another poll instead.
                if (listener != null) {
                    tableItems = listener.getTableItems();
                    if (tableItems == null)
                        loadTableItems();
                    else {
                        Logger.i(getLogTag(), "Table-item List got with size: " + tableItems.size());
                        setUpTables();
                    }
                }
            }
        }, 500);
    }

    private void setUpTables() {
        FragmentActivity context = getActivity();
        // rootView was stored in onViewCreated, which runs before the first poll is posted.
        DynamicListView tableItemListOne = rootView.findViewById(R.id.dlvTable1);
        DynamicListView tableItemListTwo = rootView.findViewById(R.id.dlvTable2);
        DynamicListView tableItemListThree = rootView.findViewById(R.id.dlvTable3);

        // Prepare Table-Matching adapters with shuffled rows
        adapterOne = new TableMatchingAdapter(context, buildShuffledRows(1, tableItems));     // Prepare table-rows for first list-view
        adapterTwo = new TableMatchingAdapter(context, buildShuffledRows(2, tableItems));     // Prepare table-rows for 2nd list-view
        adapterThree = new TableMatchingAdapter(context, buildShuffledRows(3, tableItems));   // Prepare table-rows for 3rd list-view

        com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter swingBottomInAnimationAdapterOne 	    = new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(adapterOne);
        com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter swingBottomInAnimationAdapterTwo 	    = new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(adapterTwo);
        com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter swingBottomInAnimationAdapterThree 	= new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(adapterThree);
        swingBottomInAnimationAdapterOne.setAbsListView(tableItemListOne);
        swingBottomInAnimationAdapterTwo.setAbsListView(tableItemListTwo);
        swingBottomInAnimationAdapterThree.setAbsListView(tableItemListThree);

        // When the wrapper has a view animator, each list waits 150 ms before its first swing-in
        // animation.
        if (swingBottomInAnimationAdapterOne.getViewAnimator() != null)
            swingBottomInAnimationAdapterOne.getViewAnimator().setInitialDelayMillis(150);
        if (swingBottomInAnimationAdapterTwo.getViewAnimator() != null)
            swingBottomInAnimationAdapterTwo.getViewAnimator().setInitialDelayMillis(150);
        if (swingBottomInAnimationAdapterThree.getViewAnimator() != null)
            swingBottomInAnimationAdapterThree.getViewAnimator().setInitialDelayMillis(150);

        // The lists get the animation wrappers, which are built around the three matching
        // adapters.
        tableItemListOne.setAdapter(swingBottomInAnimationAdapterOne);
        tableItemListTwo.setAdapter(swingBottomInAnimationAdapterTwo);
        tableItemListThree.setAdapter(swingBottomInAnimationAdapterThree);

        // 	Initialize listener-objects
        tableItemListOne.enableDragAndDrop();
        tableItemListOne.setDraggableManager(new com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager(1));
        tableItemListOne.setOnItemLongClickListener(new LongPressDragListener(tableItemListOne));

        tableItemListTwo.enableDragAndDrop();
        tableItemListTwo.setDraggableManager(new com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager(2));
        tableItemListTwo.setOnItemLongClickListener(new LongPressDragListener(tableItemListTwo));

        tableItemListThree.enableDragAndDrop();
        tableItemListThree.setDraggableManager(new com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager(3));
        tableItemListThree.setOnItemLongClickListener(new LongPressDragListener(tableItemListThree));
    }

    public static TableMatchingFragment newInstance() {
        Bundle args = new Bundle();
        TableMatchingFragment fragment = new TableMatchingFragment();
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
         return inflater.inflate(R.layout.frag_tmatching, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for setUpTables, which runs later from the poll callback and looks up the three
        // lists in this view.
        rootView = view;

        //  Load Table-item data list
        loadTableItems();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Example: with 4 rows where rows 0 and 2 are fully restored and row 1 has two of three cells
     * right, the result is 2.0. Returns 0 if the table items never arrived.
     */
    public float requestUpdate() {
        // One mark for every row whose three cells are all in their original position
        float thisSectionMarks = 0.0f;

        if (listener != null && tableItems != null) {
            // The items go back to the host before scoring, and each adapter was built with one
            // cell per table item, so index i is within range for all three.
            listener.updateTableItems(tableItems);
            for(int i = 0; i < tableItems.size(); i++) {
                EngShuffledTableItem itemOne 	= adapterOne.getItem(i);
                EngShuffledTableItem itemTwo 	= adapterTwo.getItem(i);
                EngShuffledTableItem itemThree 	= adapterThree.getItem(i);

                // A row counts only if the cells at index i match in all three columns; a partly
                // correct row earns nothing.
                if (itemOne.getOriginalPos() == itemOne.getCurrentPos()
                        && itemTwo.getOriginalPos() == itemTwo.getCurrentPos()
                        && itemThree.getOriginalPos() == itemThree.getCurrentPos()){
                    ++thisSectionMarks;                                // All the three rows (cells) are in correct position, examinee get points
                }
            }
        }
        return thisSectionMarks;
    }

    /**
     * Responsible for displaying exam message when exam is over
     */
    private void showExamOverWarning() {
        // Shown when a drag is attempted while the exam is not running or no host is attached.
        UiUtils.showWarningSnackBar(getActivity(), "Exam is over");
    }

    /**
     * Responsible for handling long press on the list-view
     */
    private class LongPressDragListener implements AdapterView.OnItemLongClickListener {
        /**
         * The list on which this listener starts drags.
         */
        private final DynamicListView listView;

        LongPressDragListener(DynamicListView listView) {
            super();
            this.listView = listView;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (listView != null) {
                if (listener != null && listener.isExamRunning()) {
                    // The position includes the header views,
                    // so subtract the 'headerViewsCount'
                    listView.startDragging(position - listView.getHeaderViewsCount());
                }
                else
                    showExamOverWarning();

            }
            // Returning true consumes the long press in every case, so no ordinary item click
            // follows it.
            return true;
        }
    }
}
