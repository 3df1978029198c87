/*
 * Caches the views of one university list row, found once in the constructor, so that an adapter
 * can bind name, address, degree, credit, cost and logo without looking them up again; rootView
 * keeps the row itself.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class UniversityViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView uniName, uniAddress, subDegree, subCredit, subCost;
    public ImageView uniLogo;

    public UniversityViewHolder(View view) {
        super(view);
        this.rootView = view;
        uniName = view.findViewById(R.id.tvUniNameItem);
        uniAddress = view.findViewById(R.id.tvUniAddressItem);
        subDegree = view.findViewById(R.id.tvUniSubDegreeItem);
        subCredit = view.findViewById(R.id.tvUniSubCreditItem);
        subCost = view.findViewById(R.id.tvUniSubCostItem);
        // Each id must exist in the inflated row layout, or its field is null.
        uniLogo = view.findViewById(R.id.ivUniLogoItem);
    }
}
