/*
 * Models a question with a list of clues parsed from JSON, and keeps one integer answer per clue.
 * The constructor sizes the answer list to the clue count, so answer position i always pairs with
 * clue i. getUserAns and setUserAns work on that position.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONObject;

public class EnglishWithCluesItem implements Serializable {
    private int id;
    private String body;
    private int type;
    private ArrayList<EnglishClueItem> clueList;

    /**
     * Holds the choice for each clue; -1 means none has been made yet.
     */
    private ArrayList<Integer> userAnsList;

    public EnglishWithCluesItem(int id, String body, int type, ArrayList<EnglishClueItem> clueList) {
        this.id = id;
        this.body = body;
        this.type = type;
        this.clueList = clueList;

        int nClues = this.clueList.size();
        this.userAnsList = new ArrayList<>();
        for(int j=0; j<nClues; j++) {
            this.userAnsList.add(-1);
        }
    }

    public static EnglishWithCluesItem parseItem(JSONObject jsItem) {
        return  new EnglishWithCluesItem(
                AppUtils.getIntJ(jsItem, "id"),
                AppUtils.getStringJ(jsItem, "body"),
                AppUtils.getIntJ(jsItem, "type"),
                EnglishClueItem.parseEnglishClueItem(
                        AppUtils.getJSONArrayJ(jsItem, "clues")
                )
        );
    }

    public String getBody() {
        return body;
    }

    public ArrayList<EnglishClueItem> getClueList() {
        return clueList;
    }

    /**
     * Out-of-range positions, including negative ones, return -1, the same value as an unanswered
     * clue, so reads never throw.
     */
    public int getUserAns(int pos) {
        int nMatches = userAnsList.size();
        if(pos>-1 && pos<nMatches){
            return userAnsList.get(pos);
        }
        return -1;
    }

    /**
     * Unlike getUserAns, a bad position here throws IndexOutOfBoundsException instead of being
     * ignored; with 3 clues, pos 3 throws.
     */
    public void setUserAns(int pos, int userAns) {
        int nAnswers = userAnsList.size();
        if(pos>-1 && pos<nAnswers){
            userAnsList.set(pos, userAns);
            return;
        }
        throw new IndexOutOfBoundsException("The clue position is out of the userAnsList size.");
    }

    @Override
    public String toString() {
        return "EnglishWithCluesItem{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", type=" + type +
                ", clueList=" + clueList +
                '}';
    }
}
