/*
 * Models one fill-in-the-blank grammar question parsed from JSON: an id, a body containing a "___"
 * blank, a list of accepted answers, and the text the user entered. isCorrect first turns a bare
 * word into the full sentence by placing it in the blank, then compares it with each accepted
 * answer through normalizeAnswer. That comparison ignores case, extra whitespace, spaces around
 * punctuation and trailing periods.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngGrammarItem implements Serializable {
    private int id;
    private String body;
    private ArrayList<String> ansList;
    private String userAnswer;

    public EngGrammarItem(int id, String body, ArrayList<String> ansList) {
        this.id = id;
        this.body = body;
        this.ansList = ansList;
        userAnswer = "";
    }

    /**
     * Example: "He said , hello ." becomes "he said,hello": case is lowered, the spaces after and
     * before the comma are removed, the space before the final period is removed, and then the
     * period is stripped. Marks such as "!" stay, so "Yes!" and "yes" differ.
     */
    private String normalizeAnswer(String str) {
        str = str.toLowerCase().trim().replaceAll("\\s+", " ");
        StringBuilder sb = new StringBuilder(str);
        char ch;
        int lastIndex;
        lastIndex = sb.length();
        for (int i = 0; i < lastIndex; lastIndex = sb.length(), i++) {
            ch = sb.charAt(i);
            if (ch == ',' || ch == '.' || ch == '?' || ch == '!' || ch == '-') {
                // The pre-decrement turns lastIndex into the last valid index, so the next
                // character is read only when it exists; the loop update resets lastIndex from the
                // shrunken builder.
                if (i < --lastIndex && sb.charAt(i + 1) == ' ') {
                    sb.deleteCharAt(i + 1);
                }
                if (i > 1 && sb.charAt(i - 1) == ' ') {
                    sb.deleteCharAt(i - 1);
                    i--;
                }
            }
        }
        str = sb.toString();
        while (str.length() > 0 && str.charAt(str.length() - 1) == '.') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    private boolean sameAnswer(String ques, String ans) {
        return normalizeAnswer(ques).compareTo(normalizeAnswer(ans)) == 0;
    }

    public static EngGrammarItem parseEngGrammarItem(JSONObject item) {
        ArrayList<String> ansList = new ArrayList<>();
        // An element that getString rejects is skipped after a stack trace, so the answer list can
        // be shorter than the array.
        JSONArray arr = AppUtils.getJSONArrayJ(item, "answers");
        for (int i = 0; i < arr.length(); i++) {
            try {
                ansList.add(arr.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new EngGrammarItem(AppUtils.getIntJ(item, "id"), AppUtils.getStringJ(item, "body"), ansList);
    }

    public static ArrayList<EngGrammarItem> parseEngGrammarItems(JSONArray arr) {
        ArrayList<EngGrammarItem> items = new ArrayList<>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            try {
                items.add(parseEngGrammarItem(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public ArrayList<String> getAnsList() {
        return ansList;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /**
     * Whitespace or dots alone count as no answer: "  . " normalizes to an empty string.
     */
    public boolean isAnsGiven() {
        return userAnswer != null && normalizeAnswer(userAnswer).trim().length() > 0;
    }

    public boolean isCorrect() {
        for (String s : getAnsList()) {
            try {
                // a short answer not yet filled in is put into the blank of the body before comparing
                if (userAnswer.length() < body.length() && !isFilledIn(userAnswer)) {
                    userAnswer = body.replace("___", userAnswer.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sameAnswer(s, userAnswer))
                return true;
        }
        return false;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /** True when ans already holds the body text around the blank. */
    private boolean isFilledIn(String ans) {
        int at = body.indexOf("___");
        if (at < 0) {
            return false;
        }
        String head = body.substring(0, at);
        String tail = body.substring(at + 3);
        return ans.length() >= head.length() + tail.length() && ans.startsWith(head) && ans.endsWith(tail);
    }

    @Override
    public String toString() {
        return "EngGrammarItem{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", ansList=" + ansList +
                ", userAnswer='" + userAnswer + '\'' +
                '}';
    }
}
