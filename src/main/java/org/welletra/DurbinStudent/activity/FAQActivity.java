/*
 * Shows a list of FAQ entries read from string-array resources in English or Bengali, plus one
 * extra entry listing the app's emoticons. onCreate wraps the FAQ adapter in a swing-in animation
 * adapter. If the starting intent carries a "q_no" index, the list scrolls to that entry and
 * expands it one second later.
 */
package org.welletra.DurbinStudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.FaqAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Emoticons;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.model.FaqItem;

public class FAQActivity extends BaseActivity {
    private static final String TAG = "FAQActivity";

    @Override
    protected boolean isToShowNotif(){
        return false;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Durbin");
    }

    @Override
    protected boolean isLogInMust(){
        return false;
    }

    @Override
    protected Toolbar getToolBar(){
        return findViewById(R.id.toolbar);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_faq;
    }

    private ArrayList<FaqItem> buildFaqList() {
        // Any language setting other than 0 selects the Bengali resources and Bengali numerals.
        boolean inBengali = UserPrefs.getLangSettings(this) != 0;
        ArrayList<FaqItem> list = new ArrayList<>();
        String[] questions = getResources().getStringArray(inBengali ? R.array.faq_questions_bn : R.array.faq_questions);
        String[] answers = getResources().getStringArray(inBengali ? R.array.faq_answers_bn : R.array.faq_answers);

        // Uses the shorter array length so an unmatched question or answer is dropped instead of
        // read out of range, e.g. 10 questions and 9 answers give 9 items.
        int N = questions.length < answers.length ? questions.length : answers.length;

        for (int i = 0; i < N; i++) {
            // Numbers start at 1, e.g. index 0 becomes "1 - " followed by its question.
            String no = inBengali ? AppUtils.getBengaliNumberStr(i + 1) : "" + (i + 1);
            list.add(new FaqItem(no + " - " + questions[i], answers[i]));
        }

        // Any exception while building the emoticon entry is logged, and the list is returned
        // without it, so the numbered entries still show.
        try {
            String smileyList = inBengali ? "\u0989\u09a4\u09cd\u09a4\u09b0\u0983 \u09a8\u09bf\u099a\u09c7\u09b0 \u0987\u09ae\u09cb\u0997\u09c1\u09b2\u09cb \u09af\u09c7 \u0995\u09cb\u09a8 \u09aa\u09cb\u09b8\u09cd\u099f\u09c7 \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09be \u09af\u09be\u09ac\u09c7 (\u0995\u09cb\u09a8 \u09b8\u09cd\u09aa\u09c7\u09b8 \u099b\u09be\u09dc\u09be \u099f\u09be\u0987\u09aa \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7): " : "Ans: The available emoticons/smileys in this app are as the followings (type WITHOUT any blank-space): ";
            int count = 1;

            Iterator<String> iterator = Emoticons.getEmoticonList().iterator();
            while (iterator.hasNext()) {
                String emoticon = iterator.next().trim();
                // Splits each trimmed emoticon at the last character with code 58. If that
                // character appears after the first position, the text before it and the text from
                // it onward become the two parts; otherwise the first character is split from the
                // rest. An empty entry throws here, which drops the whole emoticon entry.
                int pos = emoticon.lastIndexOf(58);
                String smiley = pos > 0 ? emoticon.substring(0, pos) : "" + emoticon.charAt(0);
                String text = pos > 0 ? emoticon.substring(pos) : emoticon.substring(1);
                // Each line shows the running number, in Bengali digits when in Bengali, the raw
                // emoticon, and its two parts.
                smileyList = smileyList + "\n" + "\t" + (inBengali ? AppUtils.getBengaliNumberStr(count) : count) + ". " + emoticon + "\t\t<=\t\t" + smiley + " " + text;
                count++;
            }

            smileyList += "\n* Emoticon/smiley must be typed WITHOUT any blank-space inside.";
            Logger.e(TAG, "Smiley list: " + smileyList);

            // The emoticon question is numbered N + 1 so it follows the last resource entry.
            String faq = (N + 1) + " - Q.: How to add emoticons/smileys in any post/reply?";
            String bnFaq = AppUtils.getBengaliNumberStr(N + 1) + " - \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8\u0983 \u0995\u09bf\u09ad\u09be\u09ac\u09c7 \u0995\u09cb\u09a8 \u09aa\u09cb\u09b8\u09cd\u099f\u09c7 \u0987\u09ae\u09cb \u09af\u09cb\u0997 \u0995\u09b0\u09ac?";

            list.add(new FaqItem(inBengali ? bnFaq : faq, Emoticons.getSmiledText(this, smileyList)));
        } catch (Exception e) {
            Logger.e(TAG, "Emo. FAQ-item can't be added.", e);
        }

        return list;
    }

    /**
     * The same index is used for both the scroll and the expand. It counts from 0 over the built
     * list, so the emoticon entry, when present, is at index N.
     */
    private static void scrollToAndExpand(ListView listView, int faqIndex, FaqAdapter fa){
        listView.smoothScrollToPosition(faqIndex);
        fa.expand(faqIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = this.findViewById(R.id.lvFaq);
        FaqAdapter fa = new FaqAdapter(this, this.buildFaqList());
        fa.setLimit(1);
        com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter anim = new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(fa);

        // The animator can be null, so the initial delay is set only when there is one.
        if(anim.getViewAnimator() != null) {
            anim.getViewAnimator().setInitialDelayMillis(500);
        }

        anim.setAbsListView(lv);
        lv.setAdapter(anim);

        Intent intent = this.getIntent();
        if (intent.hasExtra("q_no")) {
            // Only non-negative indexes are used; the scroll and expand run one second later
            // through a Handler created on this thread.
            int qNo = intent.getIntExtra("q_no", -1);
            if (qNo > -1) {
                new Handler().postDelayed(() -> scrollToAndExpand(lv, qNo, fa), 1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view under TAG each time the screen resumes.
        AppUtils.trackPage((DurbinApplication)this.getApplication(), TAG);
    }
}
