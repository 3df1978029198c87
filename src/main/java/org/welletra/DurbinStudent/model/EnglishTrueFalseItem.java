/*
 * Models a true/false question from JSON: an id, a statement body, the expected answer read from
 * the "answer" key, and the student's answer, which stays at -1 until setUserAns records one.
 * parseTrueFalseList builds the list for a whole set.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishTrueFalseItem implements Serializable{
    private int id;
    private String body;
    private int ansLabel;
    /**
     * -1 marks "not answered yet"; the constructor sets it again, so every new item starts
     * unanswered.
     */
    private int userAns=-1;

    public EnglishTrueFalseItem(int id, String body, int ansLabel) {
        this.id = id;
        this.body = body;
        this.ansLabel = ansLabel;
        this.userAns = -1;
    }

    public static EnglishTrueFalseItem parseTrueFalseItem(JSONObject jsTrueFalseItem) {
        return new EnglishTrueFalseItem(
                AppUtils.getIntJ(jsTrueFalseItem, "id"),
                AppUtils.getStringJ(jsTrueFalseItem, "body"),
                AppUtils.getIntJ(jsTrueFalseItem, "answer")
        );
    }

    /**
     * Each array entry that is not a JSON object throws inside the loop and is skipped, so the
     * list can hold fewer items than the array while keeping their order.
     */
    public static ArrayList<EnglishTrueFalseItem> parseTrueFalseList(JSONArray jsTrueFalseList) {
        ArrayList<EnglishTrueFalseItem> trueFalseItems = new ArrayList<>();
        int nItems = jsTrueFalseList.length();
        for(int i=0; i<nItems; i++){
            try {
                JSONObject jsTrueFalseItem = jsTrueFalseList.getJSONObject(i);
                trueFalseItems.add(EnglishTrueFalseItem.parseTrueFalseItem(jsTrueFalseItem));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trueFalseItems;
    }

    public int getAnsLabel() {
        return ansLabel;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public int getUserAns() {
        return userAns;
    }

    public void setUserAns(int userAns) {
        this.userAns = userAns;
    }

    @Override
    public String toString() {
        return "EnglishTrueFalse{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", ansLabel=" + ansLabel +
                ", userAns=" + userAns +
                '}';
    }
}
