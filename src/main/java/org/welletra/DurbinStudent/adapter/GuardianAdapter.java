/*
 * Feeds guardians, each shown as a name and a rectangular thumbnail in the cover_flow_item layout,
 * to an adapter-based view. Tapping a row opens GuardianActivity for that guardian. Rows reuse a
 * GuardianViewHolder kept in the row's tag. The list passed to the constructor is the one getCount
 * and getItem read.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.GuardianActivity;
import org.welletra.DurbinStudent.config.ImageLoader;
import org.welletra.DurbinStudent.model.Guardian;

public class GuardianAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Guardian> guardians;
    private LayoutInflater inflater;

    public GuardianAdapter(Activity activity, ArrayList<Guardian> guardians) {
        this.activity = activity;
        // The caller's list is kept by reference, not copied, so the caller's later changes to it
        // are what the adapter reads.
        this.guardians = guardians;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return guardians.size();
    }

    @Override
    public Guardian getItem(int position) {
        return guardians.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        GuardianViewHolder viewHolder;

        // A null convertView needs a new row and holder. A reused row already carries its holder
        // in the tag.
        if (convertView == null) {
            viewHolder = new GuardianViewHolder();
            rowView = inflater.inflate(R.layout.cover_flow_item, parent, false);

            viewHolder.nameLabel = rowView.findViewById(R.id.tvCoverItem);
            viewHolder.thumbnail = rowView.findViewById(R.id.ivCoverItem);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (GuardianViewHolder) rowView.getTag();
        }

        final Guardian guardian = getItem(position);
        viewHolder.nameLabel.setText(guardian.getName());
        ImageLoader.loadRectImage(activity, viewHolder.thumbnail, guardian.getPpUrl());

        // Open the guardian's details when the row is tapped
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so a recycled row opens the guardian it
                // now shows. Passing the Guardian through putExtra under "guardian_model" requires
                // the class to be Serializable or Parcelable.
                Intent intent = new Intent(activity, GuardianActivity.class);
                intent.putExtra("guardian_model", guardian);
                activity.startActivity(intent);
            }
        });

        return rowView;
    }

    /**
     * Keeps one row's name label and thumbnail so they are looked up only when the row is
     * inflated.
     */
    private class GuardianViewHolder {
        TextView nameLabel;
        ImageView thumbnail;
    }
}
