/*
 * ArrayAdapter that lists video time stamps, each row showing a formatted time and its content
 * text. getView inflates time_stamp_item once per row and caches both TextViews in a holder stored
 * as the view tag, so recycled rows skip the lookups.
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
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.model.VideoTimeStamp;

public class TimeStampAdapter extends ArrayAdapter<VideoTimeStamp> {

    private LayoutInflater inflater;

    public TimeStampAdapter(Context context, ArrayList<VideoTimeStamp> items) {
        // The layout passed to super is not the one getView inflates, because getView builds every
        // row from time_stamp_item itself.
        super(context, R.layout.country_row, items);

        // Cache the LayoutInflater to avoid asking for a new one each time.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View rowView = row;
        TimeStampHolder holder;

        if (row == null) {
            holder = new TimeStampHolder();

            rowView = inflater.inflate(R.layout.time_stamp_item, parent, false);

            holder.time = rowView.findViewById(R.id.tvTimestampTime);
            holder.content = rowView.findViewById(R.id.tvTimestampContent);

            rowView.setTag(holder);
        } else {
            holder = (TimeStampHolder) rowView.getTag();
        }

        VideoTimeStamp timeStamp = getItem(position);
        // AppUtils.parseSecondsToTimeStr turns the raw stamp value into display text.
        holder.time.setText(AppUtils.parseSecondsToTimeStr(timeStamp.getTimeStamp()));
        holder.content.setText(timeStamp.getTimeContent());
        return rowView;
    }

    static class TimeStampHolder {
        public TextView time;
        public TextView content;
    }
}
