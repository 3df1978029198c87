/*
 * Holds small string helpers: LaTeX-style math delimiters to HTML span tags, seconds to an mm:ss
 * clock, and integers to English ordinals.
 */
package org.welletra.DurbinStudent.config;

public class TextFormatter {

    public static String formatMathCode(String text) {

        // "\(" opens an inline span and "\[" a block span; both closing delimiters become the same
        // </span>.
        return text.replace("\\(", "<span class=\"palatok_inline\">")
                .replace("\\)", "</span>")
                .replace("\\[", "<span class=\"palatok_block\">")
                .replace("\\]", "</span>")
                .replace("\\mspace5mu", "\\ ");
    }

    /**
     * Minutes are not capped at 59: 125 gives "02:05", and 6000 gives "100:00".
     */
    public static String formatTime(int timeInSeconds) {
        int s = timeInSeconds%60;
        int m = timeInSeconds/60;
        String sStr = ""+s, mStr = ""+m;

        if(m < 10) mStr = "0" + mStr;
        if(s < 10) sStr = "0" + sStr;

        return mStr + ":" + sStr;
    }

    /*
     * toOrdinal(3) returns 3rd
     * toOrdinal(122) returns 122nd
     * toOrdinal(11) returns 11th
     * */
    public static String toOrdinal(int k) {
        String[] suf = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        // Only the last two digits decide the teens case, so 112 gives "112th" while 21 gives
        // "21st".
        int dec = k % 100;
        String postfix = "th";
        switch (dec) {
            case 11:
            case 12:
            case 13:
                break;
            default:
                postfix = suf[k % 10];
                break;
        }
        return "" + k + postfix;
    }
}
