/*
 * Holds one four-option multiple-choice question read from JSON together with the user's choice.
 * parseMcqList turns each object of an array into an instance through fromJson, and setUserAns
 * then records the choice. No method here compares that choice with ansNo.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishMcq implements Serializable {

    private static final String TAG = "j";
    private int id;
    private String body;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private int ansNo;
    private boolean isExamFinished;
    /**
     * Starts at -1 before any setUserAns call; setUserAns stores any value without checking it
     * against the four options.
     */
    private int userAns;

    public EnglishMcq(int id, String body, String optionA,
                      String optionB, String optionC, String optionD, int ansNo) {
        this.id = id;
        this.body = body;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.ansNo = ansNo;
        isExamFinished = false;
        userAns = -1;
    }

    /**
     * JSON keys option1 to option4 fill optionA to optionD in that order, and "answer" is stored
     * unchanged as ansNo, so ansNo follows whatever numbering the JSON uses.
     */
    private static EnglishMcq fromJson(JSONObject object) {
        return new EnglishMcq(
                AppUtils.getIntJ(object, "id"),
                AppUtils.getStringJ(object, "body"),
                AppUtils.getStringJ(object, "option1"),
                AppUtils.getStringJ(object, "option2"),
                AppUtils.getStringJ(object, "option3"),
                AppUtils.getStringJ(object, "option4"),
                AppUtils.getIntJ(object, "answer"));
    }

    /**
     * Elements that are not JSON objects are skipped after a stack trace; the rest keep their
     * order, so list indexes can differ from array indexes once an element is skipped.
     */
    public static ArrayList<EnglishMcq> parseMcqList(JSONArray data) {
        ArrayList<EnglishMcq> mcqList = new ArrayList<>();
        for (int i = 0, len = data.length(); i < len; i++) {
            try {
                JSONObject object = data.getJSONObject(i);
                EnglishMcq mcq = fromJson(object);
                mcqList.add(mcq);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mcqList;
    }


    public int getAnsNo() {
        return ansNo;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public int getUserAns() {
        return userAns;
    }

    public boolean isExamFinished() {
        return isExamFinished;
    }


    public void setUserAns(int userAns) {
        this.userAns = userAns;
    }


    @Override
    public String toString() {
        return "EnglishMcq{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", optionA='" + optionA + '\'' +
                ", optionB='" + optionB + '\'' +
                ", optionC='" + optionC + '\'' +
                ", optionD='" + optionD + '\'' +
                ", ansNo=" + ansNo +
                ", isExamFinished=" + isExamFinished +
                ", userAns=" + userAns +
                '}';
    }
}
