/*
 * ArrayAdapter for a table-matching exercise in which rows are dragged into order. swapItems
 * exchanges two items and records each one's new index. Once the ExamDataSource reports that the
 * exam has stopped, getView colours each row green if it sits at its original position, or red
 * with its id badge if not. Row ids come from item hash codes and are declared stable, so a
 * dragging list can follow items as they move.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

import com.nhaarman.listviewanimations.util.Swappable;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EngShuffledTableItem;

public class TableMatchingAdapter extends ArrayAdapter<EngShuffledTableItem> implements Swappable {

    private Context context;
    private ArrayList<EngShuffledTableItem> items;
    private ExamDataSource listener;
    private int colorGreen;
    private int colorRed;

    public TableMatchingAdapter(Context context, ArrayList<EngShuffledTableItem> shuffledItems) {
        super(context, R.layout.table_matching_item, shuffledItems);
        this.context = context;
        this.items = shuffledItems;
        // The context must implement ExamDataSource; otherwise this cast throws
        // ClassCastException.
        listener = (ExamDataSource) context;
        colorGreen = ContextCompat.getColor(context, R.color.durbin_green3);
        colorRed = ContextCompat.getColor(context, R.color.with_clue_red);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end get id 0 instead of reaching getItem.
        if (position >= getCount()) return 0;
        else return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TableItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.table_matching_item, parent, false);

            holder = new TableItemHolder();
            holder.textBody = convertView.findViewById(R.id.tvTableItem);
            holder.badge = convertView.findViewById(R.id.tvBadgeTableItem);

            convertView.setTag(holder);
        } else {
            holder = (TableItemHolder) convertView.getTag();
        }

        EngShuffledTableItem tableItem = getItem(position);
        holder.textBody.setText(tableItem.getBody());
        holder.badge.setText(String.valueOf(tableItem.getId()));

        // While the exam runs, or with no data source, the badge is hidden and the text colour is
        // left as it was.
        if (listener != null) {
            if (!listener.isExamRunning()) {
                // For example, an item with original position 2 dragged to index 0 has current
                // position 0, so it turns red and its badge appears.
                if (tableItem.getOriginalPos() != tableItem.getCurrentPos()) {
                    holder.textBody.setTextColor(colorRed);
                    holder.badge.setVisibility(View.VISIBLE);
                    return convertView;
                }
                holder.textBody.setTextColor(colorGreen);
            }
        }
        holder.badge.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * DynamicListView calls this while a cell is dragged over another; both cells take their new
     * positions.
     */
    @Override
    public void swapItems(int positionOne, int positionTwo) {
        Collections.swap(items, positionOne, positionTwo);
        // Both items are updated after the swap so each one's current position matches its new
        // index, which getView compares with the original.
        items.get(positionOne).setCurrentPos(positionOne);
        items.get(positionTwo).setCurrentPos(positionTwo);
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class TableItemHolder {
        public TextView textBody;
        public TextView badge;
    }
}
