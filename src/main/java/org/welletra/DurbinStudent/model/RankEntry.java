/*
 * Builds one ranking row (id, mark, position and user) straight from JSON with strict getters. Any
 * missing or mistyped key throws JSONException rather than yielding a partial entry.
 */
package org.welletra.DurbinStudent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RankEntry {
    private int id;
    private double mark;
    private int position;
    private Thumbnail user;

    public RankEntry(JSONObject joRank) throws JSONException {
        id = joRank.getInt("id");
        mark = joRank.getDouble("mark");
        position = joRank.getInt("position");
        // The nested user goes through Thumbnail's JSON constructor, which in turn requires id,
        // name, username, image, points and institute.
        user = new Thumbnail(joRank.getJSONObject("user"));
    }

    public double getMark() {
        return mark;
    }

    public int getPosition() {
        return position;
    }

    public Thumbnail getUser() {
        return user;
    }
}
