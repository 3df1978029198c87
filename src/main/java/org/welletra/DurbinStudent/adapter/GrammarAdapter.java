/*
 * Lists fill-in grammar questions in a RecyclerView, numbering each from its position and storing
 * what the user types in the matching EngGrammarItem. Each view holder gets its own AnswerWatcher.
 * Binding tells the watcher which position it now serves, and its onTextChanged writes the text
 * into that item, so answers outlive row recycling. The ValueProvider is read on every bind, so
 * rows rebound after it turns true switch to the graded view. Tapping the answer line opens a
 * report dialog for the question, and tapping the body copies it to the clipboard.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.holders.GrammarHolder;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.ValueProvider;
import org.welletra.DurbinStudent.model.EngGrammarItem;

/**
 * Fill-in grammar items. When examOverProvider.get() is true, the input is locked and the answers
 * and verdict are shown. Otherwise the input is editable.
 */
public class GrammarAdapter extends ModelListAdapter<EngGrammarItem> {

    private static final String TAG = "i";
    private Activity activity;
    /**
     * Queried on each bind rather than read once, so rebinding reflects the current exam state.
     */
    private ValueProvider<Boolean> examOverProvider;

    public GrammarAdapter(Activity activity, ArrayList<EngGrammarItem> itemList,
                          ValueProvider<Boolean> source) {
        super(itemList);
        this.activity = activity;
        examOverProvider = source;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GrammarHolder viewHolder = (GrammarHolder) holder;
        final EngGrammarItem item = getItem(position);

        Logger.i(TAG, "Grammar Item: " + item.toString());

        // Numbering is 1-based: position 0 shows "1. " before the body.
        String text = (position + 1) + ". " + item.getBody();
        viewHolder.bodyText.setText(text);
        // The watcher is pointed at this row before setText, so any change event that setText
        // raises writes into this row's item rather than the one the recycled holder showed
        // before.
        viewHolder.watcher.setPosition(viewHolder.getAdapterPosition());
        viewHolder.answerInput.setText(item.getUserAnswer());

        if (examOverProvider.get()) {
            viewHolder.answerInput.setHint("--");
            viewHolder.answerInput.setEnabled(false);
            viewHolder.answerText.setVisibility(View.VISIBLE);
            ArrayList<String> ansList = item.getAnsList();

            // One answer prints as "Answer: x". Two or more print numbered on separate lines, such
            // as "Answer 1. x" then "Answer 2. y". The text is cleared first because append would
            // otherwise add to a recycled holder's old text.
            if (ansList.size() < 2) {
                viewHolder.answerText.setText("Answer: " + ansList.get(0));
            } else {
                viewHolder.answerText.setText("");
                for (int i = 0; i < ansList.size(); i++) {
                    viewHolder.answerText.append((i > 0 ? "\n" : "") + "Answer " + (i + 1) + ". " + ansList.get(i));
                }
            }

            // An unanswered item gets the warning icon whatever isCorrect returns; an answered one
            // gets a tick or a cross.
            int drawableResId = item.isAnsGiven() ?
                    (item.isCorrect() ?
                            R.drawable.ic_done_green_500_18dp : R.drawable.ic_close_red_a200_24dp) :
                    R.drawable.ic_warning_yellow_700_24dp;
            viewHolder.answerInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
        } else {
            viewHolder.answerText.setVisibility(View.GONE);
            viewHolder.answerInput.setHint(activity.getString(R.string.your_answer));
            // The end drawable is cleared so a recycled row does not keep an earlier verdict icon.
            viewHolder.answerInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.answerInput.setEnabled(true);
        }

        viewHolder.answerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The problem id is sent as a string parameter of the report. The callback shows a
                // confirmation only when it receives true.
                HashMap<String, String> map = new HashMap<>();
                map.put("problem_id", item.getId() + "");
                UiUtils.showReportDialog(activity, map, "/problem/report?", new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean data) {
                        if (data) {
                            UiUtils.showSnackMsg(activity, "Report is posted! Veltrano will review it.");
                        }
                    }
                });
            }
        });

        viewHolder.bodyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToClipboard(activity, item.getBody());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eng_grammar_item,
                parent, false);
        return new GrammarHolder(view, new AnswerWatcher());
    }

    /**
     * There is one instance per holder. onBindViewHolder must set its position before the holder's
     * text changes, because onTextChanged looks the item up by that position. The before and after
     * hooks do nothing.
     */
    public class AnswerWatcher implements TextWatcher {

        private int position;

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            EngGrammarItem item = getItem(position);
            item.setUserAnswer(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
