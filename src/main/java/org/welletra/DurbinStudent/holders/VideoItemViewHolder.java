/*
 * Caches the text and thumbnail views of one video list row, found once in the constructor, so
 * that an adapter can fill in category, name, remaining days and length without calling
 * findViewById again.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class VideoItemViewHolder extends RecyclerView.ViewHolder {
    public TextView videoName, categoryName, remainingDays, timeLength;
    public ImageView thumbnail;

    public VideoItemViewHolder(View view) {
        super(view);
        categoryName = view.findViewById(R.id.tvCategoryNameUVI);
        videoName = view.findViewById(R.id.tvVideoNameUVI);
        remainingDays = view.findViewById(R.id.tvRemDaysUVI);
        timeLength = view.findViewById(R.id.tvTimeLengthUVI);
        thumbnail = view.findViewById(R.id.ivThumbnailUVI);
    }
}
