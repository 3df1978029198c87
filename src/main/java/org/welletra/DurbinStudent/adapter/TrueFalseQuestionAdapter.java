/*
 * Shows true, false and not-given exam questions in a RecyclerView, one row per
 * EnglishTrueFalseItem with three choice buttons. The activity must implement ExamDataSource.
 * While its exam is running, the buttons are enabled and the answer line is hidden. Afterwards the
 * buttons are disabled and the correct answer is shown with a mark comparing it to the user's
 * choice. Checking a button writes its label into the item and rebinds that row, so the item's
 * userAns is what the buttons are drawn from.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.holders.TrueFalseHolder;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishTrueFalseItem;

public class TrueFalseQuestionAdapter extends ModelListAdapter<EnglishTrueFalseItem> {

    private ExamDataSource examCallback;
    private Activity activity;

    public TrueFalseQuestionAdapter(Activity activity, ArrayList<EnglishTrueFalseItem> items) {
        super(items);
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements ExamDataSource.
        examCallback = (ExamDataSource) activity;
    }

    @Override
    public void addUniquely(ArrayList<EnglishTrueFalseItem> items) {
        for (int index = 0, len = items.size(); index < len; index++) {
            EnglishTrueFalseItem item = items.get(index);
            boolean exists = false;
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                if (item.getId() == getItem(i).getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                add(item);
                notifyItemInserted(itemCount);
            }
        }
    }

    @Override
    public TrueFalseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrueFalseHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.eng_true_false_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        final TrueFalseHolder holder = (TrueFalseHolder) vh;
        EnglishTrueFalseItem item = getItem(position);
        int userAns = item.getUserAns();
        
        /*Set texts*/
        String body = (position + 1) + ". " + item.getBody();
        // Numbering is 1-based: position 0 shows as "1. " followed by the body.
        holder.bodyText.setText(body);

        // Answer codes: 1 is true, 0 false and 2 not given; any other answer label also displays
        // as Not Given.
        int trueLabel = 1, falseLabel = 0, notGivenLabel = 2;
        int answerLabel = item.getAnsLabel();
        holder.answerText.setText(answerLabel == falseLabel ?
                "False" : answerLabel == trueLabel ? "True" : "Not Given");

        // A matching answer gets the green tick, any other answer from 0 to 2 the red cross, and
        // any value outside 0-2, such as -1, the warning icon. E.g. label 1 with userAns 0 shows
        // the cross.
        int drawableId = (userAns == answerLabel) ? R.drawable.ic_done_green_500_18dp :
                (userAns > -1 && userAns < 3) ? R.drawable.ic_close_red_a200_24dp:
                R.drawable.ic_warning_yellow_700_24dp;
        holder.answerText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        holder.answerText.setVisibility(examCallback.isExamRunning() ? View.GONE : View.VISIBLE);

        /*Set choices*/
        holder.falseButton.setOnCheckedChangeListener(null);
        holder.trueButton.setOnCheckedChangeListener(null);
        holder.notGivenButton.setOnCheckedChangeListener(null);
        holder.falseButton.setChecked(userAns == falseLabel);
        // The listeners from this holder's previous bind are cleared above, so these setChecked
        // calls do not fire them.
        holder.trueButton.setChecked(userAns == trueLabel);
        holder.notGivenButton.setChecked(userAns == notGivenLabel);
        // Buttons take input only while the exam runs; the listeners also check this, because the
        // exam can end while an already-bound row stays on screen.
        holder.falseButton.setEnabled(examCallback.isExamRunning());
        holder.trueButton.setEnabled(examCallback.isExamRunning());
        holder.notGivenButton.setEnabled(examCallback.isExamRunning());

        /*Set listeners*/
        holder.falseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    // Guards the case where the exam ended after this row was bound with enabled
                    // buttons; only a toast is shown and no answer is stored.
                    if (!examCallback.isExamRunning()) {
                        UiUtils.showToastShort(activity, "Exam is over");
                        return;
                    }
                    if (isChecked) {
                        // The position is read when the click happens rather than taken from
                        // binding, since inserts can shift rows after they are bound.
                        getItem(holder.getAdapterPosition()).setUserAns(falseLabel);
                        // Rebinding redraws the row from the stored answer, so setChecked clears
                        // the other two buttons; their unchecked events are ignored by the
                        // isChecked test.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same flow as the false button, storing the true label.
        holder.trueButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (!examCallback.isExamRunning()) {
                        UiUtils.showToastShort(activity, "Exam is over");
                        return;
                    }
                    if (isChecked) {
                        getItem(holder.getAdapterPosition()).setUserAns(trueLabel);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same flow again, storing the not-given label.
        holder.notGivenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (!examCallback.isExamRunning()) {
                        UiUtils.showToastShort(activity, "Exam is over");
                        return;
                    }
                    if (isChecked) {
                        getItem(holder.getAdapterPosition()).setUserAns(notGivenLabel);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
