/*
 * ArrayAdapter for a pop-up list in which each row is one TextView showing an item's name with its
 * icon at the left. Recycled rows keep their TextView in the view tag, so each row view is
 * inflated and searched only once.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.model.PopUpListActionItem;

public class SnPopUpAdapter extends ArrayAdapter<PopUpListActionItem> {

    private Context context;

    public SnPopUpAdapter(Context context, List<PopUpListActionItem> items) {
        super(context, R.layout.sn_pop_up_item, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopUpListActionItem item = getItem(position);
        TextView tvItem;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sn_pop_up_item, parent, false);
            tvItem = convertView.findViewById(R.id.tvSnPopUpItem);
            convertView.setTag(tvItem);
        } else {
            tvItem = (TextView) convertView.getTag();
        }

        tvItem.setText("" + item.getName());
        // Only the left drawable slot is set; the zeros leave the top, right and bottom slots
        // empty.
        tvItem.setCompoundDrawablesWithIntrinsicBounds(item.getImgResId(), 0, 0, 0);

        return convertView;
    }

}
