/*
 * Finds a notification row's icon, title, body, time and marker views once, so binding sets them
 * without further layout searches.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class NotifHolder extends RecyclerView.ViewHolder {
    public ImageView iconImage;
    public TextView titleText, bodyText, timeText;
    /**
     * markerView is typed as a plain View, so binding code can change only generic properties such
     * as visibility or background.
     */
    public View markerView;

    public NotifHolder(View itemView) {
        super(itemView);

        iconImage = itemView.findViewById(R.id.ivNotifItem);
        titleText = itemView.findViewById(R.id.tvTitleNotifItem);
        bodyText = itemView.findViewById(R.id.tvBodyNotifItem);
        timeText = itemView.findViewById(R.id.tvTimeNotifItem);
        markerView = itemView.findViewById(R.id.vMarkerNotifItem);
    }
}
