/*
 * Turns tutorial comment JSON into TutComment objects, one object at a time or a whole array at
 * once. parseTutCommentList walks the array and hands each element to parseTutComment, which reads
 * the comment's fields and its nested "user" object. The poster is parsed through MinUser. Once
 * built, the values are read through getters and are never changed.
 */
package org.welletra.DurbinStudent.model;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutComment {
    private int commentId;
    private String body, updatedAt, createdAt;
    private MinUser commenter;
    private int reportCount;
    private boolean reported;

    public TutComment(int commentId, String body, String updatedAt, String createdAt, MinUser commenter, int reportCount, boolean reported) {
        this.commentId = commentId;
        this.body = body;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.commenter = commenter;
        this.reportCount = reportCount;
        this.reported = reported;
    }


    /**
     * Takes the id from "id" and the reported flag from "report". The commenter comes from the
     * nested "user" object, passed to MinUser.parseMinUser.
     */
    public static TutComment parseTutComment(JSONObject o) {
        return new TutComment(
                AppUtils.getIntJ(o, "id"),
                AppUtils.getStringJ(o, "body"),
                AppUtils.getStringJ(o, "updated_at"),
                AppUtils.getStringJ(o, "created_at"),
                MinUser.parseMinUser(AppUtils.getJSONObjectJ(o, "user")),
                AppUtils.getIntJ(o, "report_count"),
                AppUtils.getBooleanJ(o, "report")
        );
    }


    /**
     * Keeps the order of the array. An element that a.getJSONObject cannot return as an object is
     * logged and skipped, so three entries with one bad one give a list of two. An empty array
     * gives an empty list.
     */
    public static ArrayList<TutComment> parseTutCommentList(JSONArray a) {
        int len = a.length();
        ArrayList<TutComment> out = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            try {
                out.add(parseTutComment(a.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public String getBody() {
        return body;
    }

    public MinUser getCommenter() {
        return commenter;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return commentId;
    }

    @Override
    public String toString() {
        return "TutComment{" +
                "id=" + commentId +
                ", body='" + body + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", commenter=" + commenter +
                ", reportCount=" + reportCount +
                '}';
    }
}
