/*
 * Holds a package row's title and details texts, the details layout and two buttons, and sets no
 * click handling, leaving that to binding code.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class PackageHolder extends RecyclerView.ViewHolder {
    public TextView titleText, detailsText;
    /**
     * detailsLayout and detailsText are distinct fields, so the container can be handled apart
     * from its text.
     */
    public LinearLayout detailsLayout;
    public Button monthlyButton, yearlyButton;

    public PackageHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tvTitlePkgItem);
        detailsText = itemView.findViewById(R.id.tvDetailsPkgItem);
        detailsLayout = itemView.findViewById(R.id.llDetailsPkgItem);
        monthlyButton = itemView.findViewById(R.id.btnMonthlyPkgItem);
        yearlyButton = itemView.findViewById(R.id.btnYearlyPkgItem);
    }
}
