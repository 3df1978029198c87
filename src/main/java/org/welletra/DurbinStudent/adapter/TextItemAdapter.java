package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.model.SearchableItem;

/**
 * Plain list rows that show only each SearchableItem's name.
 */
public class TextItemAdapter extends ArrayAdapter<SearchableItem> {

    private LayoutInflater inflater;

    public TextItemAdapter(Context context, ArrayList<SearchableItem> items) {
        super(context, R.layout.textview_list_item, items);

        // The inflater is taken once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    /**
     * @param position    The position of the item within the adapter's data set of the item
     *                    whose view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.textview_list_item, parent, false);
            holder = new TextItemHolder();
            holder.textView = convertView.findViewById(R.id.tvListItem);

            // The holder is stored in the tag, so recycled rows reuse the TextView that was
            // already looked up.
            convertView.setTag(holder);
        } else {
            holder = (TextItemHolder) convertView.getTag();
        }

        SearchableItem item = getItem(position);

        holder.textView.setText(item.getName());
        return convertView;
    }

    private class TextItemHolder {
        public TextView textView;
    }
}
