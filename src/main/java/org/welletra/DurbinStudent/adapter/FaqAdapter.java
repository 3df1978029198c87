/*
 * Feeds question-and-answer pairs into an expandable list: each FaqItem shows its question as a
 * bold title and opens to show its answer. The library base class builds each row from the given
 * layout and calls back here for the title and content views. Both are plain TextViews, reused
 * whenever the list hands one back.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.model.FaqItem;

public class FaqAdapter extends ExpandableListItemAdapter<FaqItem> {

    private Context context;

    public FaqAdapter(Context context, ArrayList<FaqItem> items) {
        // The row layout and the ids of its title and content slots go to the base class; items
        // are then appended one at a time in list order.
        super(context, R.layout.faq_item, R.id.faq_title, R.id.faq_content);
        this.context = context;
        for (FaqItem item : items) {
            add(item);
        }
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and a fresh TextView is built from the stored
        // context only when none is given.
        TextView detailsView = (TextView) convertView;
        if (null == detailsView) {
            detailsView = new TextView(context);
        }
        FaqItem data = getItem(position);
        detailsView.setTextSize(15);
        detailsView.setText(data.getAnswer());
        return detailsView;
    }

    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        TextView questionView = (TextView) convertView;
        if (null == questionView) {
            questionView = new TextView(context);
        }
        FaqItem data = getItem(position);
        questionView.setText(data.getQuestion());
        questionView.setTextSize(16);
        questionView.setTypeface(null, Typeface.BOLD);
        return questionView;
    }
}
