/*
 * Finds a true/false row's question and answer texts and its three radio buttons once at
 * construction.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class TrueFalseHolder extends RecyclerView.ViewHolder {
    public TextView bodyText, answerText;
    /**
     * The three buttons are kept as separate fields and nothing here groups them, so any mutual
     * exclusion depends on the layout or on binding code.
     */
    public RadioButton trueButton, falseButton, notGivenButton;

    public TrueFalseHolder(View itemView) {
        super(itemView);

        bodyText = itemView.findViewById(R.id.tvBodyTFItem);
        answerText = itemView.findViewById(R.id.tvAnsTFItem);
        trueButton = itemView.findViewById(R.id.rbtnTrueTFItem);
        falseButton = itemView.findViewById(R.id.rbtnFalseTFItem);
        notGivenButton = itemView.findViewById(R.id.rbtnNotGivenTFItem);
    }
}
