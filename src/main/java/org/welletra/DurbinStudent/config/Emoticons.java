/*
 * Turns emoticon character sequences in a string into inline images. A static table maps each
 * sequence, compiled as a literal regex, to a drawable. getSmiledText wraps the text in a
 * Spannable, and applySmileys scans it once per table entry and puts an ImageSpan over each match.
 * The result is then copied into a SpannableString. getEmoticonList reads the same table back as
 * display strings, and the table is filled only in the static initializer.
 */
package org.welletra.DurbinStudent.config;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welletra.DurbinStudent.R;

public class Emoticons {

    private static final Spannable.Factory factory = Spannable.Factory.getInstance();

    /**
     * Keys are compiled patterns, so HashMap iteration does not follow registration order.
     * applySmileys settles matches where one emoticon contains another without relying on that
     * order.
     */
    private static final Map<Pattern, Integer> emoticons = new HashMap<>();
    static {
            register(emoticons, ":O)" , R.drawable.emoji___ob);
            register(emoticons, ":)3" , R.drawable.emoji__b3);
            register(emoticons, ":)" , R.drawable.emoji__b);
            register(emoticons, ":<)" , R.drawable.emoji__rvb);
            register(emoticons, ";)" , R.drawable.emoji_cb);
            register(emoticons, ":D" , R.drawable.emoji___d);
            register(emoticons, ":-)" , R.drawable.emoji___b);
            register(emoticons, ":')" , R.drawable.emoji__qb);
            register(emoticons, ":\"b" , R.drawable.emoji__qqb);
            register(emoticons, ":-')" , R.drawable.emoji___qb);
            register(emoticons, ":3))" , R.drawable.emoji___3b);
            register(emoticons, ":3)" , R.drawable.emoji__3b);
            register(emoticons, ":3" , R.drawable.emoji__3);
            register(emoticons, ":((" , R.drawable.emoji__dd);
            register(emoticons, ":(o" , R.drawable.emoji__do);
            register(emoticons, ":(" , R.drawable.emoji__d);
            register(emoticons, ":." , R.drawable.emoji__dot);
            register(emoticons, ":=" , R.drawable.emoji__e);
            register(emoticons, ":-|" , R.drawable.emoji___l);
            register(emoticons, ":|(" , R.drawable.emoji__lb);
            register(emoticons, ":||" , R.drawable.emoji__ll);
            register(emoticons, ":|o" , R.drawable.emoji__lo);
            register(emoticons, ":|<" , R.drawable.emoji__lrv);
            register(emoticons, ":|" , R.drawable.emoji__l);
            register(emoticons, ":o(" , R.drawable.emoji__od);
            register(emoticons, ":oO" , R.drawable.emoji__o_o);
            register(emoticons, ":O" , R.drawable.emoji___o);
            register(emoticons, ":o" , R.drawable.emoji__o);
            register(emoticons, ":-O" , R.drawable.emoji____o);
            register(emoticons, ":'((" , R.drawable.emoji__qdd);
            register(emoticons, ":'(" , R.drawable.emoji__qd);
            register(emoticons, ":'|" , R.drawable.emoji__ql);
            register(emoticons, ":'" , R.drawable.emoji__q);
            register(emoticons, ":<|" , R.drawable.emoji__rvl);
            register(emoticons, ":<" , R.drawable.emoji__rv);
            register(emoticons, ":s" , R.drawable.emoji__s);
            register(emoticons, ":^" , R.drawable.emoji__u);
            register(emoticons, ":xO" , R.drawable.emoji__x_o);
            register(emoticons, ":xo" , R.drawable.emoji__xo);
            register(emoticons, ":z" , R.drawable.emoji__z);
            register(emoticons, "(y)" , R.drawable.ic_thumb_up_black_18dp);
            register(emoticons, "(v)" , R.drawable.ic_thumb_up_green_durbin_18dp);
            register(emoticons, "(u)" , R.drawable.ic_thumb_up_white_24dp);
            register(emoticons, "(^)" , R.drawable.ic_thumb_down_black_18dp);
            register(emoticons, "(x)" , R.drawable.ic_thumb_down_green_durbin_18dp);
            register(emoticons, "(d)" , R.drawable.ic_thumb_down_white_18dp);

    }

    private static void register(Map<Pattern,Integer> list, String expression, int drawableId) {
        /*
         * Using Pattern.quote because expression may contain regex special
         * characters. This will escape the special characters.
         * */
        list.put(Pattern.compile(Pattern.quote(expression)), drawableId);
    }

    /**
     * Returns true if at least one span was added. For each match, the ImageSpans already in the
     * range are checked. If any of them starts before or ends after the match, the match lies
     * inside a longer emoticon that was already replaced, and it is skipped. Otherwise those inner
     * spans are dropped and one span covers the whole match. So the longer sequence wins in either
     * order. For ":)3", a ":)" span over 0..2 is replaced by a ":)3" span over 0..3. If the ":)3"
     * span is already there, the later ":)" match at 0..2 is skipped.
     */
    private static boolean applySmileys(Context context, Spannable spannable) {
        boolean addedSmiley = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Spans wholly inside the match are removed only once no span is found to reach
                // past it.
                ImageSpan[] spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
                for(ImageSpan span : spans)
                    if(spannable.getSpanStart(span) < matcher.start()
                            || spannable.getSpanEnd(span) > matcher.end()) {
                        set = false;
                        break;
                    }
                if(set) {
                    for(ImageSpan span : spans)
                        spannable.removeSpan(span);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the
                    // match out of the image span.
                    spannable.setSpan(new ImageSpan(context, entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addedSmiley = true;
                }
            }
        }

        return addedSmiley;
    }

    /**
     * Builds display strings by reading each pattern's source back. Pattern.quote wraps the text
     * as \Q...\E, and those markers become spaces. Because trim runs before the replacement, ":)"
     * comes back as " :) " with a space on each side. The list is sorted in reverse lexicographic
     * order, and since ':' sorts after '(', the colon emoticons come before the bracketed thumb
     * entries.
     */
    public static ArrayList<String> getEmoticonList() {
        ArrayList<String> emojiList = new ArrayList<>();

        for(Map.Entry<Pattern, Integer> e : emoticons.entrySet())
            emojiList.add(e.getKey().toString().trim()
                    .replace("\\Q", " ").replace("\\E", " ")
                    .replace("\\q", " ").replace("\\e", " "));

        Collections.sort(emojiList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                return s2.compareTo(s1);
            }
        });

        return emojiList;
    }

    /**
     * The caller's String is not changed: spans go onto a fresh Spannable, which is then copied
     * into the returned SpannableString. Whether anything matched is not reported.
     */
    public static SpannableString getSmiledText(Context context, String text) {
        Spannable spannable = factory.newSpannable(text);
        applySmileys(context, spannable);

        return new SpannableString(spannable);
    }
}
