/*
 * Looks up a main menu tile's layout, progress arc, icon, name and two counter badges once, so
 * binding code can set each directly.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.welletra.DurbinStudent.R;
import com.github.pavlospt.roundedletterview.RoundedLetterView;

public class MainMenuHolder extends RecyclerView.ViewHolder {
    public RelativeLayout menuItemLayout;
    /**
     * ArcProgress comes from the circleprogress library, not the Android SDK.
     */
    public ArcProgress progressArc;
    public ImageView iconImage;
    /**
     * Two separate RoundedLetterView badges, read from different ids, let binding code fill the
     * top and bottom counters independently.
     */
    public RoundedLetterView topCounterBadge, bottomCounterBadge;
    public TextView nameText;

    public MainMenuHolder(View itemView) {
        super(itemView);

        menuItemLayout = itemView.findViewById(R.id.rlMenuItemHolder);
        progressArc = itemView.findViewById(R.id.apBarMainMenu);
        iconImage = itemView.findViewById(R.id.ivIconMainMenu);
        topCounterBadge = itemView.findViewById(R.id.rlvTopCounterMainMenu);
        bottomCounterBadge = itemView.findViewById(R.id.rlvBottomCounterMainMenu);
        nameText = itemView.findViewById(R.id.tvNameMainMenu);
    }
}
