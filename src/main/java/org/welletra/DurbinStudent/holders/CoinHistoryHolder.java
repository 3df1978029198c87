/*
 * Finds the difference, time and body text views of a coin history row once at construction, and
 * any id missing from the inflated layout leaves its field null.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class CoinHistoryHolder extends RecyclerView.ViewHolder {
    public TextView diffText, timeText, bodyText;

    public CoinHistoryHolder(View itemView) {
        super(itemView);

        diffText = itemView.findViewById(R.id.tvDiffCoinHistoryItem);
        timeText = itemView.findViewById(R.id.tvTimeCoinHistoryItem);
        bodyText = itemView.findViewById(R.id.tvBodyCoinHistoryItem);
    }
}
