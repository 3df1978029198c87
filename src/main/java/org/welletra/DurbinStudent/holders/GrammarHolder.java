/*
 * Holds a grammar row's question and answer texts plus the input where the answer is typed, and
 * links that input to an AnswerWatcher.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.GrammarAdapter.AnswerWatcher;

public class GrammarHolder extends RecyclerView.ViewHolder {
    public TextView bodyText, answerText;
    public EditText answerInput;
    public AnswerWatcher watcher;

    public GrammarHolder(View itemView, AnswerWatcher watcher) {
        super(itemView);

        bodyText = itemView.findViewById(R.id.tvBodyGrammarItem);
        answerText = itemView.findViewById(R.id.tvAnswerGrammarItem);
        answerInput = itemView.findViewById(R.id.etGrammarItem);
        this.watcher = watcher;
        // The watcher is attached only here, so it stays on this input for the holder's whole life
        // as rows are rebound.
        answerInput.addTextChangedListener(this.watcher);
    }
}
