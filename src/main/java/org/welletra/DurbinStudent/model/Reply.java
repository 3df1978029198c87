/*
 * Models one reply to a post: body, image, update and creation times, like, dislike and report
 * counts, a status, the current user's flags and the replier. parseReply builds one from JSON, and
 * parseReplyList builds a list from an array. set overwrites every field from another Reply, so an
 * instance that is already held can take fresh server data. The few setters let the body and the
 * like and dislike state change on their own.
 */
package org.welletra.DurbinStudent.model;

import static org.welletra.DurbinStudent.config.AppUtils.getBooleanJ;
import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getJSONObjectJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply implements Serializable {
    private int id;
    private String body;
    private String imgUrl;
    private String updatedAt;
    private String createdAt;

    private int likeCount;
    private int dislikeCount;
    private int reportCount;

    /**
     * This is the only int that parseReply reads with a third argument to getIntJ, and that
     * argument is 0.
     */
    private int status;
    private boolean isLiked;
    /**
     * Read from the JSON key "correct", not from a key that matches the field name.
     */
    private boolean isRighted;
    private boolean isDisliked;
    /**
     * Read from the key "wronged". There is no setter for it or for isRighted, so both change only
     * through set.
     */
    private boolean isWronged;
    private boolean isReported;

    private MinUser replier;

    public Reply(int id, String body, String imgUrl, String updatedAt, String createdAt, int likeCount, int dislikeCount, int reportCount, int status, boolean isLiked, boolean isRighted, boolean isDisliked, boolean isWronged, boolean isReported, MinUser replier) {
        this.id = id;
        this.body = body;
        this.imgUrl = imgUrl;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.reportCount = reportCount;
        this.status = status;
        this.isLiked = isLiked;
        this.isRighted = isRighted;
        this.isDisliked = isDisliked;
        this.isWronged = isWronged;
        this.isReported = isReported;
        this.replier = replier;
    }

    /**
     * The replier is parsed from the nested "user" object. Every other value is read directly from
     * temp, and the keys "image", "likes", "dislikes", "reports" and "correct" differ from the
     * field names.
     */
    public static Reply parseReply(JSONObject temp) {
        return new Reply(
            getIntJ(temp,"id"),
            getStringJ(temp, "body"),
            getStringJ(temp, "image"),
            getStringJ(temp,"updated_at"),
            getStringJ(temp,"created_at"),
            getIntJ(temp,"likes"),
            getIntJ(temp,"dislikes"),
            getIntJ(temp,"reports"),
            getIntJ(temp,"status",0),
            getBooleanJ(temp, "liked"),
            getBooleanJ(temp, "correct"),
            getBooleanJ(temp, "disliked"),
            getBooleanJ(temp, "wronged"),
            getBooleanJ(temp, "reported"),
            MinUser.parseMinUser(getJSONObjectJ(temp,"user"))
        );
    }

    /**
     * An empty array gives an empty list. If getJSONObject rejects an element with JSONException,
     * the trace is printed and the element is skipped, so the result can be shorter than arr.
     */
    public static ArrayList<Reply> parseReplyList(JSONArray arr) {
        ArrayList<Reply> replies=new ArrayList<>();
        JSONObject temp;
        for (int i=0,l=arr.length();i<l;i++){
            try {
                temp=arr.getJSONObject(i);
                replies.add(parseReply(temp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return replies;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public MinUser getReplier() {
        return replier;
    }

    public int getReportCount() {
        return reportCount;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isDisliked() {
        return isDisliked;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isReported() {
        return isReported;
    }

    public boolean isRighted() {
        return isRighted;
    }

    public boolean isWronged() {
        return isWronged;
    }

    /**
     * Copies every field from temp, including the id. No new objects are made: afterwards this
     * reply and temp share the same replier object.
     */
    public void set(Reply temp){
        id = temp.getId();
        body = temp.getBody();
        imgUrl = temp.getImgUrl();
        updatedAt = temp.getUpdatedAt();
        createdAt = temp.getCreatedAt();
        likeCount = temp.getLikeCount();
        dislikeCount = temp.getDislikeCount();
        reportCount = temp.getReportCount();
        status = temp.getStatus();
        isLiked = temp.isLiked();
        isRighted = temp.isRighted();
        isDisliked = temp.isDisliked();
        isWronged = temp.isWronged();
        isReported = temp.isReported();
        replier = temp.getReplier();
    }

    /**
     * Only the body and the like and dislike counts and flags have setters. Report state, the
     * right and wrong flags, the status and the timestamps change only through set.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public void setDisliked(boolean disliked) {
        isDisliked = disliked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    @Override
    public String toString() {
        return "SnReply{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", likeCount=" + likeCount +
                ", dislikeCount=" + dislikeCount +
                ", reportCount=" + reportCount +
                ", status=" + status +
                ", isLiked=" + isLiked +
                ", isRighted=" + isRighted +
                ", isDisliked=" + isDisliked +
                ", isWronged=" + isWronged +
                ", isReported=" + isReported +
                ", replier=" + replier +
                '}';
    }
}
