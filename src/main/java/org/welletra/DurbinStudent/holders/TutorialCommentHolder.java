/*
 * Caches a tutorial comment row's user picture, menu icon, user name, body and time views, found
 * once when the holder is built.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;

public class TutorialCommentHolder extends RecyclerView.ViewHolder {
    /**
     * menuImage is a plain ImageView with no listener set here, so binding code must attach any
     * click behaviour.
     */
    public ImageView userPicImage, menuImage;
    public TextView userNameText, bodyText, timeText;

    public TutorialCommentHolder(View itemView) {
        super(itemView);

        userPicImage = itemView.findViewById(R.id.ivUserPicTutComment);
        menuImage = itemView.findViewById(R.id.ivMenuTutComment);
        userNameText = itemView.findViewById(R.id.tvUserNameTutComment);
        bodyText = itemView.findViewById(R.id.tvBodyTutComment);
        timeText = itemView.findViewById(R.id.tvTimeTutComment);
    }
}
