/*
 * Shows a passage whose gaps the student fills by typing into a dialog, and marks the gaps once
 * the exam is over. onViewCreated starts fetchWithoutCluesItem, which polls the host activity
 * every 500 ms until it supplies the item. buildPassage then turns the body into word and gap
 * views and restores any typed answers. While the exam runs, a gap tap opens showAnswerDialog; OK
 * writes the word into the gap and stores it on the item under the gap's zero-based index. When
 * the host reports the exam is not running, requestUpdate compares each gap with its clue,
 * ignoring case and surrounding spaces, and returns the item to the host.
 */
package org.welletra.DurbinStudent.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishClueItem;
import org.welletra.DurbinStudent.model.EnglishWithoutCluesItem;
import com.wefika.flowlayout.FlowLayout;

public class FillBlanksWithoutCluesFragment extends Fragment {

    private static final String logTag = "i";
    /**
     * The host activity, cast from the attach context; onAttach throws ClassCastException if that
     * context does not implement ExamDataSource.
     */
    private ExamDataSource examHost;
    private EnglishWithoutCluesItem withoutCluesItem;
    /**
     * Holds the words, the gaps with IDs from 1 up, and each gap's answer view at gap ID + 100.
     */
    private FlowLayout fillBlanksLayout;
    private View rootView;
    /**
     * The Handler of the latest poll, replaced on each retry, so onDestroyView clears the one
     * holding the pending poll.
     */
    private Handler fetchHandler;


    static String getLogTag() {
        return logTag;
    }

    /**
     * Gaps are numbered from 1. For example, the third gap has ID 3, and its answer is stored at
     * index 2.
     */
    private TextView createBlankView(int viewId) {
        Activity activity = getActivity();
        TextView blankView = new TextView(activity);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams
                (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6, 0, 6, 0);
        blankView.setLayoutParams(lp);
        blankView.setPadding(8, 2, 8, 4);
        blankView.setGravity(Gravity.CENTER);
        blankView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_name_text_size));
        blankView.setTextColor(ContextCompat.getColor(activity, R.color.durbin_black));
        blankView.setBackgroundResource(R.drawable.fill_blank_shape);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only views with a positive ID open a dialog, and buildPassage numbers gaps from
                // 1. Once the exam has stopped, a tap only warns.
                if (viewId > 0) {
                    if (examHost.isExamRunning()) {
                        showAnswerDialog(activity, viewId);
                    } else {
                        showExamOverWarning(activity);
                    }
                }
            }
        });
        blankView.setText("         ");
        blankView.setId(viewId);
        return blankView;
    }

    private TextView createWordView(String word) {
        FragmentActivity activity = getActivity();
        TextView wordView = new TextView(activity);
        // buildPassage replaces these LinearLayout params with the FlowLayout params it passes to
        // addView.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(6, 0, 6, 0);
        wordView.setLayoutParams(lp);
        wordView.setPadding(6, 0, 6, 0);
        wordView.setGravity(Gravity.CENTER);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_name_text_size));
        wordView.setTextColor(ContextCompat.getColor(activity, R.color.black_75_percent));
        wordView.setText(word);
        return wordView;
    }

    private void showExamOverWarning(Activity activity) {
        UiUtils.showWarningSnackBar(activity, "Exam is over");
    }

    /**
     * Opens a full-screen input dialog for the gap with ID index. OK checks the exam state again,
     * because the exam can end while the dialog is open; in either case the dialog closes.
     */
    private void showAnswerDialog(final Activity activity, final int index) {
        final Dialog inputDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        inputDialog.setContentView(R.layout.dialog_input_text);
        final EditText input = inputDialog.findViewById(R.id.tietInputDialog);
        input.setHint("Single word answer to this gap");
        View ok = inputDialog.findViewById(R.id.fabOkInputDialog);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (examHost.isExamRunning()) {
                    String ans = input.getText().toString();
                    // An empty entry leaves both the gap text and the stored answer as they were.
                    if (ans.length() > 0) {
                        TextView textView = fillBlanksLayout.findViewById(index);
                        textView.setText(ans);
                        withoutCluesItem.setUserAns(index - 1, ans);
                    }
                } else {
                    showExamOverWarning(activity);
                }
                inputDialog.dismiss();
            }
        });

        View cancel = inputDialog.findViewById(R.id.fabCancelInputDialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.cancel();
            }
        });

        UiUtils.setDialogThemes(inputDialog);
        inputDialog.show();
    }

    /**
     * Sits right after its gap with empty text and no background. showAnswers puts the correct
     * word in it when the gap is wrong.
     */
    private TextView createHiddenAnswerView(int viewId) {
        FragmentActivity activity = getActivity();
        TextView hiddenView = new TextView(activity);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams
                (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6, 0, 6, 0);
        hiddenView.setLayoutParams(lp);
        hiddenView.setGravity(Gravity.CENTER);
        hiddenView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_inst_text_size));
        hiddenView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        hiddenView.setText("");
        hiddenView.setId(viewId);
        return hiddenView;
    }


    /**
     * Polls the host every 500 ms on this thread's looper until it returns an item, then builds
     * the passage once. Polling stops on success, when the host is null, or when the view is
     * destroyed.
     */
    private void fetchWithoutCluesItem() {
        Handler handler = new Handler();
        fetchHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (examHost != null) {
                    withoutCluesItem = examHost.getWithoutCluesItem();
                    if (withoutCluesItem == null) {
                        fetchWithoutCluesItem();
                    } else {
                        Logger.i(getLogTag(), "Without clues got as: " + withoutCluesItem.toString());
                        buildPassage();
                        requestUpdate();
                    }
                }
            }
        }, 500);
    }

    private void buildPassage() {
        // Same split as the clue variant: "||" and "??" each become a separate "||" token, and
        // runs of spaces separate the words.
        String[] words = withoutCluesItem.getBody()
                .replace("||", " || ")
                .replace("??", " || ")
                .split("[ ]+");

        // Normally set in onViewCreated; it is looked up here only if it is still null.
        if (fillBlanksLayout == null) {
            fillBlanksLayout = rootView.findViewById(R.id.flowLayoutFillBlanks);
        }

        // Example: the body "A || b ?? c" gives gaps 1 and 2, with answer views 101 and 102.
        int blankCount = 1;
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals("||")) {
                fillBlanksLayout.addView(createBlankView(blankCount));

                fillBlanksLayout.addView(createHiddenAnswerView(blankCount + 100));

                blankCount++;
            } else {
                fillBlanksLayout.addView(createWordView(words[i]),
                        new FlowLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT
                                , ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        String userAns;
        // Restores typed answers, stored under zero-based indices, into gaps 1 to 19, stopping at
        // the first ID with no view.
        for (int id = 1; id < 20; id++) {
            TextView userAnsView = fillBlanksLayout.findViewById(id);
            if (userAnsView == null) {
                break;
            }
            userAns = withoutCluesItem.getUserAns(id - 1);
            // Empty stored text means the gap is unanswered, so it keeps its placeholder spaces.
            if (userAns.length() > 0) {
                userAnsView.setText(userAns);
            }
        }
    }

    /**
     * Gap n (ID n) is checked against clue entry n - 1, but the typed answer is read at that
     * clue's position. So the entry at index n - 1 is expected to have position n - 1.
     */
    private void showAnswers() {
        TextView userAnswerView;
        TextView answerView;

        ArrayList<EnglishClueItem> clueItemList = withoutCluesItem.getClueList();
        int clueCount = clueItemList.size();
        Logger.e(logTag, "showAnswers : Showing answer for num. clues: " + clueCount);

        int clueIndex = 0;
        for (int blankNum = 1; blankNum <= clueCount; blankNum++) {
            EnglishClueItem clueItem = clueItemList.get(clueIndex);

            userAnswerView = fillBlanksLayout.findViewById(blankNum);
            if (userAnswerView == null) {
                Logger.e(logTag, "User answer-view not found! Id = " + (blankNum));
            } else {
                answerView = fillBlanksLayout.findViewById(100 + blankNum);
                if (answerView == null) {
                    Logger.e(logTag, "Answer view not found! Id = " + (100 + blankNum));
                } else {
                    // Both sides are trimmed and lower-cased, so a typed " Apple" matches "apple".
                    // An unanswered gap compares its empty text and counts as wrong.
                    String ua = withoutCluesItem.getUserAns(clueItem.getPosition()).trim().toLowerCase();
                    String correctAns = clueItem.getWord().trim().toLowerCase();
                    Logger.e(logTag, "user ans=" + ua + ", correct word: " + correctAns);
                    if (!ua.equals(correctAns)) {
                        // The answer view is never hidden in this class; it stays empty until a
                        // wrong gap puts the correct word in it.
                        answerView.setText(clueItemList.get(clueIndex).getWord());
                        userAnswerView.setBackgroundResource(R.drawable.fill_blank_wa_shape);
                    } else {
                        userAnswerView.setBackgroundResource(R.drawable.fill_blank_ac_shape);
                    }
                }
            }
            clueIndex++;
        }
    }

    /**
     * The arguments are an empty Bundle, because the fragment takes its data from the host.
     */
    public static FillBlanksWithoutCluesFragment newInstance() {
        Bundle args = new Bundle();
        FillBlanksWithoutCluesFragment fragment = new FillBlanksWithoutCluesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        examHost = (ExamDataSource) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_english_fill_blanks_without_clues, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending poll so that it cannot build into a destroyed view.
        if (fetchHandler != null) {
            fetchHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Looked up before polling starts, so buildPassage can add views to it.
        fillBlanksLayout = rootView.findViewById(R.id.flowLayoutFillBlanks);
        fetchWithoutCluesItem();

        if (withoutCluesItem != null && !examHost.isExamRunning()) {
            requestUpdate();
        }
    }


    /**
     * Marks only when the exam is not running and the item has arrived. The fetch calls this again
     * right after building, so a passage opened after the exam is marked straight away.
     */
    public void requestUpdate() {
        Logger.d(logTag, "requestUpdate");
        if (!examHost.isExamRunning()) {
            Logger.e(logTag, "Exam not running...");
            if (examHost != null && withoutCluesItem != null) {
                showAnswers();
                examHost.updateWithoutCluesItem(withoutCluesItem);
            }
        }

    }
}
