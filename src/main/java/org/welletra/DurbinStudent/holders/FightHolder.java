/*
 * Binds a fight list row's views and turns its clicks into FightListener calls, judged on the
 * FightItem stored as the row's tag and on the user id fixed at construction. The accept button
 * handles open fights, and the row itself handles finished and running ones. Anything else is
 * reported as unavailable.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.listener.FightListener;
import org.welletra.DurbinStudent.model.FightItem;
import org.welletra.DurbinStudent.model.Fighter;

public class FightHolder extends RecyclerView.ViewHolder {
    public ImageView acceptorImage, winAcceptorImage, creatorImage, winCreatorImage;
    public TextView subjectText, chapterText, statusText, timeText;
    public View endDivider;
    public Button acceptButton;

    /**
     * userId is captured once, so this holder compares every later click against the same user.
     */
    public FightHolder(View itemView, final FightListener listener, final int userId) {
        super(itemView);

        acceptorImage = itemView.findViewById(R.id.ivAcceptorFight);
        winAcceptorImage = itemView.findViewById(R.id.ivWinAcceptorFight);
        creatorImage = itemView.findViewById(R.id.ivCreatorFight);
        winCreatorImage = itemView.findViewById(R.id.ivWinCreatorFight);

        subjectText = itemView.findViewById(R.id.tvSubjectFight);
        chapterText = itemView.findViewById(R.id.tvChapterFight);
        statusText = itemView.findViewById(R.id.tvStatusFight);
        timeText = itemView.findViewById(R.id.tvTimeFight);

        endDivider = itemView.findViewById(R.id.vEndFight);

        acceptButton = itemView.findViewById(R.id.btnAcceptFight);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tag of the whole row, not of the button, so binding code must set
                // itemView's tag to the FightItem before the button can be pressed.
                FightItem fight = (FightItem) FightHolder.this.itemView.getTag();
                Fighter creator = fight.getCreator();

                // The button acts only in STATUS_OPEN: the creator's press deletes the fight, and
                // anyone else's press accepts it. In other statuses the press is ignored.
                if (fight.getStatus() == FightItem.STATUS_OPEN) {
                    // For example, if userId is 7 and the creator's id is 7, pressing deletes, and
                    // any other creator id accepts.
                    if (creator.getId() == userId) {
                        listener.deleteFight(fight, false);
                    } else {
                        listener.acceptFight(fight, false);
                    }
                }
            }
        });

        // STATUS_COMPLETE shows history, and STATUS_RUNNING opens the fight only for participants. Every
        // other case, including a thrown exception, falls through to onInfoUnavailable.
        itemView.setOnClickListener(view -> {
            FightItem fight = (FightItem) view.getTag();

            try {
                // A null tag makes this throw, and the catch then lets onInfoUnavailable run with
                // a null fight.
                int status = fight.getStatus();

                if (status == FightItem.STATUS_COMPLETE) {
                    listener.showHistory(fight, view);
                    return;
                }
                // An open fight tapped on its row, or a running one tapped by a user not in it,
                // reaches onInfoUnavailable.
                if (status == FightItem.STATUS_RUNNING && fight.hasUser(userId)) {
                    listener.goInsideFight(fight);
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            listener.onInfoUnavailable(fight);
        });
    }
}
