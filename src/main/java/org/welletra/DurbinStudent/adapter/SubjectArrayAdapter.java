/*
 * ArrayAdapter for a drop-down list of subjects that shows each subject's name in Bengali or
 * English. getView draws the closed view and getDropDownView each row of the open list. Both use
 * the same layout and the same tag-based recycling, so the two always show identical text.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.model.SubjectItem;

public class SubjectArrayAdapter extends ArrayAdapter<SubjectItem> {
    private static final String tag = "ag";
    /**
     * The language is read once, in the constructor: a stored value of 1 selects Bengali names and
     * any other value English. A later setting change needs a new adapter.
     */
    private boolean isBengali = false;

    public SubjectArrayAdapter(Context context, int resource, ArrayList<SubjectItem> items) {
        super(context, resource, items);
        isBengali = UserPrefs.getLangSettings(context) == 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tvItem;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_list_item, parent, false);
            tvItem = convertView.findViewById(R.id.tvListItem);

            // The TextView is stored as the view tag so a recycled row skips findViewById.
            convertView.setTag(tvItem);
        } else {
            tvItem = (TextView) convertView.getTag();
        }

        SubjectItem subjectItem = getItem(position);

        tvItem.setText(subjectItem.getSubjectName(isBengali));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvItem;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_list_item, parent, false);
            tvItem = convertView.findViewById(R.id.tvListItem);

            convertView.setTag(tvItem);
        } else {
            tvItem = (TextView) convertView.getTag();
        }

        SubjectItem subjectItem = getItem(position);

        tvItem.setText(subjectItem.getSubjectName(isBengali));
        return convertView;
    }
}
