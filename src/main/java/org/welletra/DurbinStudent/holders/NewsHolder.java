/*
 * Caches a news row's thumbnail, headline and body views at construction, so binding code can fill
 * them without searching the layout again.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class NewsHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView thumbnailImage;
    public TextView headlineText, bodyText;

    public NewsHolder(View itemView) {
        super(itemView);

        // rootView is the same object as itemView, kept as a second public handle for binding
        // code.
        rootView = itemView;
        thumbnailImage = itemView.findViewById(R.id.ivNewsThumbnail);
        headlineText = itemView.findViewById(R.id.tvNewsHeadline);
        bodyText = itemView.findViewById(R.id.tvNewsBody);
    }
}
