/*
 * Caches every view of a multiple-choice row: the question body; four options, each with a letter
 * badge, a text and a row layout; and a verdict row with an icon and an answer badge.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;
import com.github.pavlospt.roundedletterview.RoundedLetterView;

public class McqHolder extends RecyclerView.ViewHolder {
    public TextView bodyText;

    /**
     * The badge, text and row for one option share a letter, so option C uses optionCBadge,
     * optionCText and optionCRow.
     */
    public RoundedLetterView optionABadge, optionBBadge, optionCBadge, optionDBadge;
    public TextView optionAText, optionBText, optionCText, optionDText;

    public RelativeLayout optionARow, optionBRow, optionCRow, optionDRow;

    /**
     * The verdict row, icon and answer badge are separate from the four options and are found by
     * their own ids.
     */
    public LinearLayout verdictRow;
    public ImageView verdictIcon;
    public RoundedLetterView answerBadge;

    public McqHolder(View itemView) {
        super(itemView);

        bodyText = itemView.findViewById(R.id.tvMcqBody);

        optionABadge = itemView.findViewById(R.id.rlvA);
        optionBBadge = itemView.findViewById(R.id.rlvB);
        optionCBadge = itemView.findViewById(R.id.rlvC);
        optionDBadge = itemView.findViewById(R.id.rlvD);

        optionAText = itemView.findViewById(R.id.tvMcqOptionA);
        optionBText = itemView.findViewById(R.id.tvMcqOptionB);
        optionCText = itemView.findViewById(R.id.tvMcqOptionC);
        optionDText = itemView.findViewById(R.id.tvMcqOptionD);

        optionARow = itemView.findViewById(R.id.rvA);
        optionBRow = itemView.findViewById(R.id.rvB);
        optionCRow = itemView.findViewById(R.id.rvC);
        optionDRow = itemView.findViewById(R.id.rvD);

        verdictRow = itemView.findViewById(R.id.llVerdictRow);
        verdictIcon = itemView.findViewById(R.id.ivVerdictIcon);
        answerBadge = itemView.findViewById(R.id.rlvAns);
    }
}
