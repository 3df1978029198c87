/*
 * Holds a clue word with its id and position, read from JSON by parseEnglishClueItem, which maps
 * each object of an array through fromJson in array order.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnglishClueItem implements Serializable {
    private int id;
    private String word;
    private int position;

    public EnglishClueItem(int id, String word, int position) {
        this.id = id;
        this.word = word;
        this.position = position;
    }

    /**
     * Field values come from the AppUtils readers under the keys "id", "word" and "position".
     */
    private static EnglishClueItem fromJson(JSONObject obj) {
        return new EnglishClueItem(
                AppUtils.getIntJ(obj, "id"),
                AppUtils.getStringJ(obj, "word"),
                AppUtils.getIntJ(obj, "position")
        );
    }

    /**
     * An element that is not a JSON object is skipped after a stack trace, so the result can be
     * shorter than the input but keeps the remaining order; an empty array gives an empty list.
     */
    public static ArrayList<EnglishClueItem> parseEnglishClueItem(JSONArray arr) {
        ArrayList<EnglishClueItem> list = new ArrayList<>();
        for (int i = 0, len = arr.length(); i < len; i++) {
            try {
                list.add(fromJson(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public int getPosition() {
        return position;
    }

    public String getWord() {
        return word;
    }

    @Override
    public String toString() {
        return "EnglishClueItem{" +
                "id=" + id +
                ", word='" + word + '\'' +
                ", position=" + position +
                '}';
    }
}
