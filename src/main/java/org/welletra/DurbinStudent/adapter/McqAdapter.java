/*
 * Shows four-option English multiple-choice questions and records the user's pick in each
 * EnglishMcq. The hosting Activity must implement ExamDataSource, whose isExamRunning decides
 * whether taps are accepted and whether the verdict row is shown. A tap stores the option number
 * from 1 to 4 and rebinds that row. Binding recolours the badges through highlightOptions and,
 * once the exam is not running, marks the pick right, wrong or missing and names the correct
 * option.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.holders.McqHolder;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishMcq;

public class McqAdapter extends ModelListAdapter<EnglishMcq> {

    /**
     * Maps an answer number to a letter: 0 gives "--" and 1 to 4 give A to D.
     */
    private static final String[] OPTION_LABELS = {"--", "A", "B", "C", "D"};

    private Activity activity;
    private ExamDataSource examListener;

    public McqAdapter(Activity activity, ArrayList<EnglishMcq> itemList) {
        super(itemList);
        this.activity = activity;
        // Throws ClassCastException unless the activity implements ExamDataSource.
        examListener = (ExamDataSource) activity;
    }

    /**
     * Add items to array list. It will prevent duplication if items found.
     *
     * @param itemList incoming items
     */
    @Override
    public void addUniquely(ArrayList<EnglishMcq> itemList) {
        int incomingSize = itemList.size();

        for (int i = 0; i < incomingSize; i++) {
            EnglishMcq curMcq = itemList.get(i);
            boolean itemAlreadyExists = false;
            // The count is re-read for each incoming item, so an id repeated within the batch is
            // added only once. Each new item is notified at currentSize, the item count before it
            // was added.
            int currentSize = getItemCount();

            for (int j = 0; j < currentSize; j++) {
                int itemId = curMcq.getId();

                // if found
                if (itemId == getItem(j).getId()) {
                    itemAlreadyExists = true;
                    break;
                }
            }

            // if not found
            if (!itemAlreadyExists) {
                add(curMcq);
                notifyItemInserted(currentSize);
            }
        }
    }

    /**
     * Any answer outside 1 to 4, including 0 for none, turns all four badges blue. Otherwise the
     * chosen badge is green. The others are white when the exam is not running or this item is
     * finished, and blue while it is still in progress. For example, userAns 3 during a running
     * exam gives blue, blue, green, blue.
     */
    private void highlightOptions(int userAns, McqHolder viewHolder, EnglishMcq item) {
        // True when the exam is not running or the item is finished; it chooses white over blue
        // for the badges that were not picked.
        boolean isExam = !(examListener.isExamRunning() && !item.isExamFinished());

        int blueRes = ContextCompat.getColor(activity, R.color.material_blueA100);
        int greenRes = ContextCompat.getColor(activity, R.color.material_green500);
        int whiteRes = ContextCompat.getColor(activity, R.color.white);

        if (userAns < 1 || userAns > 4) {
            viewHolder.optionABadge.setBackgroundColor(blueRes);
            viewHolder.optionBBadge.setBackgroundColor(blueRes);
            viewHolder.optionCBadge.setBackgroundColor(blueRes);
            viewHolder.optionDBadge.setBackgroundColor(blueRes);
        } else {
            if (userAns == 1)
                viewHolder.optionABadge.setBackgroundColor(greenRes);
            else
                viewHolder.optionABadge.setBackgroundColor(isExam ? whiteRes : blueRes);

            if (userAns == 2)
                viewHolder.optionBBadge.setBackgroundColor(greenRes);
            else
                viewHolder.optionBBadge.setBackgroundColor(isExam ? whiteRes : blueRes);

            if (userAns == 3)
                viewHolder.optionCBadge.setBackgroundColor(greenRes);
            else
                viewHolder.optionCBadge.setBackgroundColor(isExam ? whiteRes : blueRes);

            if (userAns == 4)
                viewHolder.optionDBadge.setBackgroundColor(greenRes);
            else
                viewHolder.optionDBadge.setBackgroundColor(isExam ? whiteRes : blueRes);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final McqHolder viewHolder = (McqHolder) holder;
        final EnglishMcq item = getItem(position);
        String text = (position + 1) + ". " + item.getBody();
        viewHolder.bodyText.setText(text);

        viewHolder.optionAText.setText(item.getOptionA());
        viewHolder.optionBText.setText(item.getOptionB());
        viewHolder.optionCText.setText(item.getOptionC());
        viewHolder.optionDText.setText(item.getOptionD());

        int userAns = item.getUserAns();
        highlightOptions(userAns, viewHolder, item);


        // Grading shows only after the exam. No valid pick gets the warning icon. A wrong pick
        // gets a cross and repaints its badge red over the green from highlightOptions. A matching
        // pick gets a tick.
        if (!examListener.isExamRunning()) {
            if (userAns < 1 || userAns > 4){
                viewHolder.verdictIcon.setImageResource(R.drawable.ic_warning_yellow_700_24dp);
            }else if(userAns != item.getAnsNo()){
                viewHolder.verdictIcon.setImageResource(R.drawable.ic_close_red_a200_24dp);

                View selectedBadge = userAns == 1 ? viewHolder.optionABadge :
                        (userAns == 2 ? viewHolder.optionBBadge : (userAns == 3 ?
                                viewHolder.optionCBadge : viewHolder.optionDBadge));
                selectedBadge.setBackgroundColor(ContextCompat.getColor(activity, R.color.material_redA200));
            }else{
                viewHolder.verdictIcon.setImageResource(R.drawable.ic_done_green_500_18dp);
            }

            int ansNo = item.getAnsNo();
            // The modulo keeps the index within the five labels, so ansNo 3 shows "C" and 0 shows
            // "--".
            viewHolder.answerBadge.setTitleText(OPTION_LABELS[ansNo % OPTION_LABELS.length]);
            AppUtils.expand(viewHolder.verdictRow);
        } else {
            // While the exam runs, the verdict row stays hidden, so the correct option is not
            // shown.
            viewHolder.verdictRow.setVisibility(View.GONE);
        }

        // Taps are ignored unless the exam is running. The position is read from the holder at tap
        // time, so the rebind hits the row's current index even if rows moved after binding.
        viewHolder.optionARow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!examListener.isExamRunning())
                    return;

                item.setUserAns(1);
                notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.optionBRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!examListener.isExamRunning())
                    return;

                item.setUserAns(2);
                notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.optionCRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!examListener.isExamRunning())
                    return;

                item.setUserAns(3);
                notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.optionDRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!examListener.isExamRunning())
                    return;

                item.setUserAns(4);
                notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public McqHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.eng_mcq_item, parent, false);
        return new McqHolder(item);
    }



}
