/*
 * Holds a subject tile's layout, icon and name, gives the icon and name views names for
 * shared-element transitions, and exposes the layout's selected state.
 */
package org.welletra.DurbinStudent.holders;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class SubjectHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemLayout;
    public ImageView iconImage;
    public TextView nameText;

    public SubjectHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.llItemViewHolder);
        iconImage = itemView.findViewById(R.id.ivSubjectIcon);
        nameText = itemView.findViewById(R.id.tvSubjectName);

        // setTransitionName exists only from API 21, so older devices get no names, and every row
        // carries the same two names.
        if (Build.VERSION.SDK_INT >= 21) {
            iconImage.setTransitionName("sub_icon_transition");
            nameText.setTransitionName("sub_name_transition");
        }
    }

    /**
     * Only itemLayout changes state, and Android passes the selected state down to its children.
     */
    public void setSelected(boolean b) {
        itemLayout.setSelected(b);
    }
}
