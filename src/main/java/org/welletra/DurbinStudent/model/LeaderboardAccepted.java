/*
 * Models one leaderboard row ranked by correct answers, built directly from a JSON object.
 */
package org.welletra.DurbinStudent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardAccepted {
    private int id, total, correct, position;
    private Thumbnail user;

    /**
     * Uses strict getInt and getJSONObject, so a missing or non-numeric key throws JSONException
     * and no object is created.
     */
    public LeaderboardAccepted(JSONObject jsWinner) throws JSONException {
        id = jsWinner.getInt("id");
        total = jsWinner.getInt("total");
        correct = jsWinner.getInt("correct");
        position = jsWinner.getInt("position");
        user = new Thumbnail(jsWinner.getJSONObject("user"));
    }

    public int getAccepted() {
        return correct;
    }

    public int getPosition() {
        return position;
    }

    public Thumbnail getUser() {
        return user;
    }
}
