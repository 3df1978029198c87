/*
 * Shows a reading passage whose gaps are filled by tapping a clue chip and then a gap, and marks
 * the gaps once the exam has stopped. After the view is created, fetchWithCluesItem polls the host
 * activity until it supplies the item. buildPassage then splits the body into word and gap views
 * and lays the shuffled clues out in two rows. One click listener serves chips and gaps through
 * the shared selectedBlankIndex: a chip tap selects, and a gap tap writes the selected chip's word
 * into the gap and records the answer on the item. When the host reports the exam is not running,
 * requestUpdate marks each gap against the item's clue list, reveals the numbered answer list and
 * hands the item back to the host.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.ExamDataSource;
import org.welletra.DurbinStudent.model.EnglishClueItem;
import org.welletra.DurbinStudent.model.EnglishWithCluesItem;
import com.wefika.flowlayout.FlowLayout;

public class FillBlanksWithCluesFragment extends Fragment {

    private static final String logTag = "h";
    private EnglishWithCluesItem withCluesItem;
    /**
     * The host activity, cast from the attach context; onAttach throws ClassCastException if that
     * context does not implement ExamDataSource.
     */
    private ExamDataSource examHost;
    private View rootView;
    /**
     * The Handler of the latest poll. Each retry creates a new one and stores it here, so
     * onDestroyView clears the handler that holds the pending poll.
     */
    private Handler fetchHandler;
    /**
     * The clue chips built in buildPassage, in shuffled order. It has
     * one slot per clue.
     */
    private TextView[] clueViews;
    /**
     * The clues in the shuffled order of clueViews.
     */
    private ArrayList<EnglishClueItem> clueBank;
    /**
     * Holds the passage words, the gap views (IDs from 100 up) and each gap's hidden
     * correct-answer view (gap ID times 10).
     */
    private FlowLayout fillBlanksLayout;
    /**
     * Numbered list of correct words. buildPassage hides it and requestUpdate shows it after the
     * exam.
     */
    private FlowLayout answersLayout;
    /**
     * Index into clueViews of the highlighted clue, or -1 when none is selected.
     */
    private int selectedBlankIndex;
    /**
     * Tells chips from gaps by view ID: chips get 1 to clueCount and gaps 100 upward, which keeps
     * the ranges apart while there are fewer than 100 clues.
     */
    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            // Once the exam has stopped a tap only warns; with no host the tap is still handled.
            if (examHost != null && !examHost.isExamRunning()) {
                UiUtils.showWarningSnackBar(activity, "Exam is over");
                return;
            }

            int clickedViewId = v.getId();
            Logger.e(getLogTag(), "Clicked ID : " + clickedViewId);
            // Chip tap. The old highlight is cleared first. If the tapped chip is the one already
            // selected, the check below fails and control falls to the reset at the end, so a
            // second tap deselects it.
            if (clickedViewId < 100) {
                int newBlankIndex = -1;
                for (int i = 0; i < clueViews.length; i++) {
                    if (clickedViewId == clueViews[i].getId()) {
                        newBlankIndex = i;
                        break;
                    }
                }
                if (selectedBlankIndex > -1 && selectedBlankIndex < clueViews.length) {
                    clueViews[selectedBlankIndex].setBackgroundResource(R.drawable.bg_clue_text);
                    clueViews[selectedBlankIndex].setTextColor(ContextCompat.getColor(activity
                            , R.color.black_87_percent));
                }
                // A tap on a view that is not in clueViews leaves nothing selected.
                if (newBlankIndex <= -1 || newBlankIndex >= clueViews.length) {
                    return;
                }
                if (newBlankIndex != selectedBlankIndex) {
                    clueViews[newBlankIndex].setBackgroundResource(R.drawable.bg_clue_text_filled);
                    clueViews[newBlankIndex].setTextColor(ContextCompat.getColor(activity, R.color.white));
                    selectedBlankIndex = newBlankIndex;
                    return;
                }
            } else {
                // A gap tap with no chip selected does nothing. A gap that already holds a word is
                // overwritten, and its stored answer is replaced.
                if (selectedBlankIndex <= -1 || selectedBlankIndex >= clueViews.length) {
                    return;
                }
                TextView textView = fillBlanksLayout.findViewById(clickedViewId);
                textView.setText(clueViews[selectedBlankIndex].getText());
                clueViews[selectedBlankIndex].setBackgroundResource(R.drawable.bg_clue_text);
                clueViews[selectedBlankIndex].setTextColor(ContextCompat.getColor(activity
                        , R.color.black_87_percent));

                // Gap ID 100 maps to 0, so the first argument is the zero-based gap. The second is
                // the position of the chosen clue, which markAnswers compares with the gap's clue.
                int clueNum = clickedViewId - 100;
                // Example: tapping gap ID 102 with the selected chip's clue at position 3 gives
                // setUserAns(2, 3).
                int blankNum = clueBank.get(selectedBlankIndex).getPosition();
                Logger.e(getLogTag(), "setting user answer for clue No. " + clueNum + " with blank no.: " + blankNum);
                withCluesItem.setUserAns(clueNum, blankNum);
            }
            // Reached after filling a gap or re-tapping the selected chip, so either way no chip
            // stays selected.
            selectedBlankIndex = -1;
        }
    };

    static String getLogTag() {
        return logTag;
    }

    /**
     * Builds a chip for one of the LinearLayout rows. Width 0 with weight 1 gives the chips in a
     * row equal shares. Margins are raw pixels, and getDimension already returns pixels, hence
     * COMPLEX_UNIT_PX.
     */
    private TextView createClueView(int viewId, String word) {
        FragmentActivity activity = getActivity();
        TextView clueView = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        lp.setMargins(2, 4, 2, 4);
        clueView.setLayoutParams(lp);
        clueView.setGravity(Gravity.CENTER);
        clueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_name_text_size));
        clueView.setTextColor(ContextCompat.getColor(activity, R.color.black_87_percent));
        clueView.setBackgroundResource(R.drawable.bg_clue_text);
        clueView.setText(word);
        clueView.setId(viewId);
        // An empty clue is INVISIBLE rather than GONE, so it still takes its share of the row.
        if (word.length() < 1) {
            clueView.setVisibility(View.INVISIBLE);
        }
        return clueView;
    }

    /**
     * The nine spaces give an unfilled gap a visible width. The gap shares blankClickListener with
     * the chips.
     */
    private TextView createBlankView(int viewId) {
        FragmentActivity activity = getActivity();
        TextView blankView = new TextView(activity);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams
                (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6, 0, 6, 0);
        blankView.setLayoutParams(lp);
        blankView.setPadding(8, 2, 8, 4);
        blankView.setGravity(Gravity.CENTER);
        blankView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_name_text_size));
        blankView.setTextColor(ContextCompat.getColor(activity, R.color.black_87_percent));
        blankView.setBackgroundResource(R.drawable.fill_blank_shape);
        blankView.setOnClickListener(blankClickListener);
        blankView.setText("         ");
        blankView.setId(viewId);
        return blankView;
    }

    private TextView createWordView(String word) {
        FragmentActivity activity = getActivity();
        TextView wordView = new TextView(activity);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams
                (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6, 0, 6, 0);
        wordView.setLayoutParams(lp);
        wordView.setGravity(Gravity.CENTER);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_name_text_size));
        wordView.setTextColor(ContextCompat.getColor(activity, R.color.black_87_percent));
        wordView.setText(word);
        return wordView;
    }

    /**
     * Starts empty. markAnswers fills it with the correct word and shows it for a wrong gap, and
     * hides it for a right one.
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
        hiddenView.setTextColor(ContextCompat.getColor(activity, R.color.durbin_green3));
        hiddenView.setBackgroundResource(R.drawable.fill_blank_ac_shape);
        hiddenView.setText("");
        hiddenView.setId(viewId);
        return hiddenView;
    }

    /**
     * Entry for the answer list; buildPassage sets its text to the gap number and the correct
     * word.
     */
    private TextView createAnswerLabel(int viewId, String originalClue) {
        FragmentActivity activity = getActivity();
        TextView ansLabel = new TextView(activity);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams
                (FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6, 0, 6, 0);
        ansLabel.setLayoutParams(lp);
        ansLabel.setPadding(16, 8, 16, 8);
        ansLabel.setGravity(Gravity.CENTER);
        ansLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ranklist_name_text_size));
        ansLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_87_percent));
        ansLabel.setBackgroundResource(R.drawable.fill_blank_ac_shape);
        ansLabel.setText(originalClue);
        ansLabel.setId(viewId);
        return ansLabel;
    }

    /**
     * Polls the host every 500 ms on this thread's looper until it returns an item, then builds
     * the passage once. Polling stops on success, when the host is null, or when the view is
     * destroyed.
     */
    private void fetchWithCluesItem() {
        // new Handler() binds to the calling thread's looper, which is the main thread because the
        // first call comes from onViewCreated and retries run on the same looper.
        Handler handler = new Handler();
        fetchHandler = handler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (examHost != null) {
                    withCluesItem = examHost.getWithCluesItem();
                    if (withCluesItem == null) {
                        // No item yet, so another poll is scheduled 500 ms later.
                        fetchWithCluesItem();
                    } else {
                        Logger.i(getLogTag(), "With clues got as: " + withCluesItem.toString());
                        buildPassage();
                        // Called straight after building so that a passage opened after the exam
                        // has ended is marked at once.
                        requestUpdate();
                    }
                }
            }
        }, 500);
    }

    /**
     * Sorts the given list in place by ascending position and returns the words in that order.
     * Example: positions 2, 0, 1 holding b, c, a give c, a, b.
     */
    private ArrayList<String> getSortedWords(ArrayList<EnglishClueItem> clueItemList) {
        Collections.sort(clueItemList, new Comparator<EnglishClueItem>() {
            @Override
            public int compare(EnglishClueItem o1, EnglishClueItem o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });
        ArrayList<String> clueList = new ArrayList<>();
        for (EnglishClueItem clueItem : clueItemList) {
            clueList.add(clueItem.getWord());
        }
        return clueList;
    }

    private void buildPassage() {
        // Both "||" and "??" mark a gap. Padding them with spaces makes each one its own token, so
        // "the||cat" becomes "the", "||", "cat". A body that starts with a gap yields an empty
        // first token, which becomes an empty word view.
        String[] words = withCluesItem.getBody()
                .replace("||", " || ")
                .replace("??", " || ")
                .split("[ ]+");
        Logger.i(logTag, "Total words in the passage: " + words.length);

        // The bank is a shuffled copy; the item's own list is sorted by position below.
        ArrayList<EnglishClueItem> clueItemList = clueBank = new ArrayList<>(withCluesItem.getClueList());
        Collections.shuffle(clueItemList);
        int clueCount = clueItemList.size();
        // Distribute clues equally in two rows;
        int row1Count = (clueCount % 2 == 0) ? (clueCount >> 1) : (clueCount >> 1) + 1;

        clueViews = new TextView[clueCount];
        LinearLayout clueLayout1 = rootView.findViewById(R.id.llRow1ClueHolder);
        LinearLayout clueLayout2 = rootView.findViewById(R.id.llRow2ClueHolder);

        int viewId;
        for (int i = 0; i < row1Count; i++) {
            viewId = i + 1;
            clueViews[i] = createClueView(viewId, clueItemList.get(i).getWord());
            clueLayout1.addView(clueViews[i]);
            clueViews[i].setOnClickListener(blankClickListener);
        }
        for (int i = row1Count; i < clueCount; i++) {
            viewId = i + 1;
            clueViews[i] = createClueView(viewId, clueItemList.get(i).getWord());
            clueLayout2.addView(clueViews[i]);
            clueViews[i].setOnClickListener(blankClickListener);
        }

        int blankCount = 0;
        // Reset on each build so that no stale index points into the new clueViews.
        selectedBlankIndex = -1;

        fillBlanksLayout = rootView.findViewById(R.id.flowLayoutFillBlanks);
        answersLayout = rootView.findViewById(R.id.flowLayoutAnswers);
        answersLayout.setVisibility(View.GONE);

        int ansCount = 0;
        ArrayList<String> sortedClues = getSortedWords(withCluesItem.getClueList());

        for (int i = 0; i < words.length; i++) {
            if (words[i].equals("||")) {
                // Gap k gets ID 100 + k and its hidden answer view (100 + k) * 10; for example,
                // the third gap is 102 and its view is 1020. markAnswers finds both by these
                // formulas.
                fillBlanksLayout.addView(createBlankView(100 + blankCount));

                fillBlanksLayout.addView(createHiddenAnswerView((100 + blankCount) * 10));

                // The label ID adds the word index i to (100 + k) * 11. The text pairs the running
                // answer number with the sorted clue at the same index, so the second gap reads
                // "2. " plus sortedClues[1]. get throws IndexOutOfBoundsException if there are
                // more gaps than clues.
                answersLayout.addView(createAnswerLabel((100 + blankCount) * 11 + i
                        , (++ansCount) + ". " + sortedClues.get(ansCount - 1)));
                blankCount++;
            } else {
                fillBlanksLayout.addView(createWordView(words[i]));
            }
        }

        int clueNum;
        // Restores saved answers for gap IDs 100 to 112 and stops at the first ID with no view; a
        // passage with 4 gaps stops at 104.
        for (int id = 100; id < 113; id++) {
            TextView userAnsView = fillBlanksLayout.findViewById(id);
            if (userAnsView == null) {
                break;
            }
            clueNum = withCluesItem.getUserAns(id - 100);
            Logger.e(logTag, "Resetting for blank ID: " + id + " with clue no.: " + clueNum);
            // -1 marks a gap with no answer; the list is sorted, so a position is its index.
            if (clueNum != -1) {
                userAnsView.setText(withCluesItem.getClueList().get(clueNum).getWord());
            }
        }
    }

    /**
     * Checks gap k against entry k of the clue list, using that entry's position as the expected
     * answer. Gaps are read from ID 100 for as many gaps as there are clues.
     */
    private void markAnswers() {
        ArrayList<EnglishClueItem> clueItemList = withCluesItem.getClueList();
        int clueCount = clueItemList.size();
        int clueNum;
        int clueIndex = 0;
        for (int userAnsId = 100; userAnsId < 100 + clueCount; userAnsId++) {
            clueNum = withCluesItem.getUserAns(clueIndex);
            int actualClueNumber = withCluesItem.getClueList().get(clueIndex).getPosition();
            TextView userAnswerView = fillBlanksLayout.findViewById(userAnsId);
            TextView answerView = fillBlanksLayout.findViewById(userAnsId * 10);
            if (answerView == null) {
                Logger.e(logTag, "Answer view not found! Id = " + userAnsId);
            } else if (userAnswerView == null) {
                Logger.e(logTag, "User answer-view not found! Id = " + (userAnsId * 10));
            } else if (clueNum != actualClueNumber) {
                answerView.setText(clueItemList.get(clueIndex).getWord());
                answerView.setVisibility(View.VISIBLE);
                userAnswerView.setBackgroundResource(R.drawable.fill_blank_wa_shape);
            } else {
                userAnswerView.setBackgroundResource(R.drawable.fill_blank_ac_shape);
                answerView.setVisibility(View.GONE);
            }
            clueIndex++;
        }
    }

    /**
     * The arguments are an empty Bundle, because the fragment takes its data from the host.
     */
    public static FillBlanksWithCluesFragment newInstance() {
        Bundle args = new Bundle();
        FillBlanksWithCluesFragment fragment = new FillBlanksWithCluesFragment();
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
        return inflater.inflate(R.layout.frag_english_fill_blanks_with_clues, container, false);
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
        // Cleared so that a recreated view fetches the item again and rebuilds from it.
        withCluesItem = null;
        fetchWithCluesItem();

        if (withCluesItem != null && !examHost.isExamRunning()) {
            requestUpdate();
        }
    }

    /**
     * Does nothing while the exam runs. Afterwards it shows the answer list, then marks the gaps
     * and passes the item to updateWithCluesItem. Before buildPassage has run, answersLayout is
     * still null, hence its check.
     */
    public void requestUpdate() {
        if (!examHost.isExamRunning()) {
            if (answersLayout != null) {
                answersLayout.setVisibility(View.VISIBLE);
            }

            if (examHost != null && withCluesItem != null) {
                markAnswers();
                examHost.updateWithCluesItem(withCluesItem);
            }
        }
    }
}
