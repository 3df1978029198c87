/*
 * Finds a tutorial video row's title, time and coin texts and its thumbnail, lock and delete-file
 * images once, so binding code sets them without searching.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class TutorialVideoHolder extends RecyclerView.ViewHolder {
    public TextView titleText, timeText, coinText;
    /**
     * The three images are independent fields, and any click on deleteFileImage is wired by
     * binding code, not here.
     */
    public ImageView thumbnailImage, lockImage, deleteFileImage;

    public TutorialVideoHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tvTitleTutVideo);
        timeText = itemView.findViewById(R.id.tvTimeTutVideo);
        coinText = itemView.findViewById(R.id.tvCoinTutVideo);
        thumbnailImage = itemView.findViewById(R.id.ivThumbnailTutVideo);
        lockImage = itemView.findViewById(R.id.ivLockTutVideo);
        deleteFileImage = itemView.findViewById(R.id.ivDeleteFileTutVideo);
    }
}
