/*
 * Caches the single career text view of a row once, so binding code can set its text without
 * searching the layout each time.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class CareerItemAltHolder extends RecyclerView.ViewHolder {
    public TextView careerText;

    public CareerItemAltHolder(View itemView) {
        super(itemView);
        careerText = itemView.findViewById(R.id.tvCareerItem);
    }
}
