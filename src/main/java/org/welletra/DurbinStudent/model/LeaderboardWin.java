/*
 * Models one leaderboard row ranked by wins, holding the position and the user as a Thumbnail.
 */
package org.welletra.DurbinStudent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardWin {
    private int id, position, total, win;
    private Thumbnail user;

    /**
     * A missing or mistyped key among id, position, total, win and user makes the constructor
     * throw JSONException.
     */
    public LeaderboardWin(JSONObject jsWinner) throws JSONException {
        id = jsWinner.getInt("id");
        position = jsWinner.getInt("position");
        total = jsWinner.getInt("total");
        win = jsWinner.getInt("win");
        user = new Thumbnail(jsWinner.getJSONObject("user"));
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public Thumbnail getUser() {
        return user;
    }

    public int getWin() {
        return win;
    }


}
