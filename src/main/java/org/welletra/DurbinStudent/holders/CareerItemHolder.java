/*
 * Keeps a row's career text view, found by the same id as the alternate holder, ready for binding
 * code to fill.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class CareerItemHolder extends RecyclerView.ViewHolder {
    public TextView careerText;

    public CareerItemHolder(View itemView) {
        super(itemView);
        careerText = itemView.findViewById(R.id.tvCareerItem);
    }
}
