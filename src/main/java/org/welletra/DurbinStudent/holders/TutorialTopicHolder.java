/*
 * Holds a tutorial topic row's title text, a topic layout and a divider view, all found once at
 * construction.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class TutorialTopicHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public LinearLayout topicLayout;
    /**
     * dividerView is a plain View, so binding code can only show, hide or restyle it.
     */
    public View dividerView;

    public TutorialTopicHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tvTitleTutCTItem);
        topicLayout = itemView.findViewById(R.id.llTopicHolderTutCTItem);
        dividerView = itemView.findViewById(R.id.vDividerTutCTItem);
    }
}
