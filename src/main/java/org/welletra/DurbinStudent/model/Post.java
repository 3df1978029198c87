/*
 * Models one discussion post: the poster, the subject with its class and group, the title, body
 * and image, the like, dislike and reply counts, and the current user's followed, liked, disliked,
 * replied and reported flags. parsePostItem and parsePostList build posts from server JSON.
 * toJsonObj writes a post back out under the same keys. set copies another post's state into this
 * existing instance, and the setters change single counts, flags or text without reparsing.
 */
package org.welletra.DurbinStudent.model;

import static org.welletra.DurbinStudent.config.AppUtils.getBooleanJ;
import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getJSONArrayJ;
import static org.welletra.DurbinStudent.config.AppUtils.getJSONObjectJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {
    private int id;
    private int posterId;
    /**
     * Taken from the post's top-level "class" key, not from the subject object.
     */
    private int targetClass;
    /**
     * Taken from the nested subject object's "group" key.
     */
    private int targetGroup;
    private SubjectItem subjectItem;
    private String title;
    private String body;
    private String imgUrl;
    private String createdAt;

    private int likeCount;
    private int dislikeCount;
    private int replyCount;

    /**
     * parsePostItem always sets this to -1. Only set and toJsonObj carry any other value along.
     */
    private int acReplyId;
    /**
     * parsePostItem always sets this to 0, whatever the JSON contains.
     */
    private int status;
    private boolean isFollowing;
    private boolean isLiked;
    private boolean isDisliked;
    private boolean isReplied;
    private boolean isReported;

    private MinUser poster;
    /**
     * Parsed from the "likers" array and written back under that same key.
     */
    private ArrayList<SnActor> actorList;

    public Post(int id, int posterId, int targetClass, int targetGroup, SubjectItem subjectItem, String title, String body, String imgUrl, String createdAt, int likeCount, int dislikeCount, int replyCount, int acReplyId, int status, boolean isFollowing, boolean isLiked, boolean isDisliked, boolean isReplied, boolean isReported, MinUser poster, ArrayList<SnActor> actorList) {
        this.id = id;
        this.posterId = posterId;
        this.targetClass = targetClass;
        this.targetGroup = targetGroup;
        this.subjectItem = subjectItem;
        this.title = title;
        this.body = body;
        this.imgUrl = imgUrl;
        this.createdAt = createdAt;
        this.likeCount = likeCount;
        this.dislikeCount = dislikeCount;
        this.replyCount = replyCount;
        this.acReplyId = acReplyId;
        this.status = status;
        this.isFollowing = isFollowing;
        this.isLiked = isLiked;
        this.isDisliked = isDisliked;
        this.isReplied = isReplied;
        this.isReported = isReported;
        this.poster = poster;
        this.actorList = actorList;
    }

    /**
     * The poster is parsed first because its id fills posterId. The class comes from the post's
     * top level and the group from inside "subject". Both are then passed to
     * SubjectItem.parseSubjectItem as dfltClass and dfltGroup, the third argument of getIntJ for
     * the subject's own "class" and "group" keys. For example, top-level "class" 9 and a subject
     * with "group" 2 give targetClass 9 and targetGroup 2. acReplyId and status are fixed here at
     * -1 and 0 and are not read from JSON.
     */
    public static Post parsePostItem(JSONObject temp) {
        MinUser poster = MinUser.parseMinUser(getJSONObjectJ(temp, "user"));
        JSONObject subject = getJSONObjectJ(temp, "subject");
        int subjectClass = getIntJ(temp, "class");
        int subjectGroup = getIntJ(subject, "group");
        return new Post(
                getIntJ(temp, "id"),
                poster.getId(),
                subjectClass,
                subjectGroup,
                SubjectItem.parseSubjectItem(subject,subjectClass,subjectGroup),
                getStringJ(temp, "title"),
                getStringJ(temp, "body"),
                getStringJ(temp, "image"),
                getStringJ(temp, "created_at"),
                getIntJ(temp, "likes"),
                getIntJ(temp, "dislikes"),
                getIntJ(temp, "replies"),
                -1,
                0,
                getBooleanJ(temp, "followed"),
                getBooleanJ(temp, "liked"),
                getBooleanJ(temp, "disliked"),
                getBooleanJ(temp, "replied"),
                getBooleanJ(temp, "reported"),
                poster,
                SnActor.parseActorList(getJSONArrayJ(temp, "likers"))
        );
    }

    /**
     * An empty array gives an empty list. If getJSONObject rejects an element with JSONException,
     * the trace is printed and the element is skipped, so the result can be shorter than arr and
     * later items keep their order.
     */
    public static ArrayList<Post> parsePostList(JSONArray arr) {
        ArrayList<Post> posts = new ArrayList<>();
        JSONObject temp;
        for (int i=0,l=arr.length();i<l;i++){
            try {
                temp = arr.getJSONObject(i);
                posts.add(
                    parsePostItem(temp)
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return posts;
    }

    public int getAcReplyId() {
        return acReplyId;
    }

    public ArrayList<SnActor> getActorList() {
        return actorList;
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

    public MinUser getPoster() {
        return poster;
    }

    public int getPosterId() {
        return posterId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Both name getters read from subjectItem, so a post with a null subjectItem would throw here.
     */
    public String getSubject(boolean isBn) {
        return isBn ? getSubjectNameBn() : getSubjectNameEn();
    }

    public SubjectItem getSubjectItem() {
        return subjectItem;
    }

    public String getSubjectNameBn() {
        return subjectItem.getSubjectNameBn();
    }

    public String getSubjectNameEn() {
        return subjectItem.getSubjectNameEn();
    }

    public int getTargetClass() {
        return targetClass;
    }

    public int getTargetGroup() {
        return targetGroup;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisliked() {
        return isDisliked;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isReplied() {
        return isReplied;
    }

    public boolean isReported() {
        return isReported;
    }

    /**
     * Overwrites every field with the values from temp, so an object that other code already holds
     * shows the new state. The subject is rebuilt rather than copied: id, class, group, image and
     * type come from this post's current subjectItem, and only the two names come from temp. This
     * post must therefore already have a non-null subjectItem. The new SubjectItem goes through
     * its constructor, so isSelected drops back to false and isNameToShow back to true.
     */
    public void set(Post temp){
        id = temp.getId();
        posterId = temp.getPosterId();
        targetClass = temp.getTargetClass();
        targetGroup = temp.getTargetGroup();
        subjectItem = new SubjectItem(
                subjectItem.getId(),
                temp.getSubjectNameBn(),
                temp.getSubjectNameEn(),
                subjectItem.getSubjectClass(),
                subjectItem.getSubjectGroup(),
                subjectItem.getImgUrl(),
                subjectItem.getType()
        );
        title = temp.getTitle();
        body = temp.getBody();
        imgUrl = temp.getImgUrl();
        createdAt = temp.getCreatedAt();
        likeCount = temp.getLikeCount();
        dislikeCount = temp.getDislikeCount();
        replyCount = temp.getReplyCount();
        acReplyId = temp.getAcReplyId();
        status = temp.getStatus();
        isFollowing = temp.isFollowing();
        isLiked = temp.isLiked();
        isDisliked = temp.isDisliked();
        isReplied = temp.isReplied();
        isReported = temp.isReported();
        // These two are reference assignments. After set, this post and temp share the same poster
        // object and the same actor list, so a change to the list through either post shows in
        // both.
        poster = temp.getPoster();
        actorList = temp.getActorList();
    }

    /**
     * Only the title, body, image, subject, counts and the like, dislike, follow and reply flags
     * have setters. The ids, class, group, status and poster change only through set.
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

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setReplied(boolean replied) {
        isReplied = replied;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setSubjectItem(SubjectItem subjectItem) {
        this.subjectItem = subjectItem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the keys that parsePostItem reads, plus a top-level "group", "ac_reply_id" and
     * "status". parsePostItem reads none of those three and instead fixes acReplyId at -1 and
     * status at 0, so both reset on a round trip. Reparsing still recovers the group, because
     * SubjectItem.toJsonObj writes it inside "subject". Both poster and subjectItem must be
     * non-null, and any failing put throws JSONException.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject json=new JSONObject();
        json.put("id",getId());
        json.put("user",getPoster().toJsonObj());
        json.put("class",getTargetClass());
        json.put("group",getTargetGroup());
        json.put("subject",getSubjectItem().toJsonObj());
        json.put("title",getTitle());
        json.put("body",getBody());
        json.put("image",getImgUrl());
        json.put("created_at",getCreatedAt());
        json.put("likes",getLikeCount());
        json.put("dislikes",getDislikeCount());
        json.put("replies",getReplyCount());
        json.put("ac_reply_id",getAcReplyId());
        json.put("status",getStatus());
        json.put("followed",isFollowing());
        json.put("liked",isLiked());
        json.put("disliked",isDisliked());
        json.put("replied",isReplied());
        json.put("reported",isReported());
        // The likers are written through SnActor.toJsonArray, so they can be read back with
        // SnActor.parseActorList.
        json.put("likers",SnActor.toJsonArray(getActorList()));
        return json;
    }

    @Override
    public String toString() {
        return "SnPost{" +
                "id=" + id +
                ", posterId=" + posterId +
                ", targetClass=" + targetClass +
                ", targetGroup=" + targetGroup +
                ", subjectItem=" + subjectItem +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", likeCount=" + likeCount +
                ", dislikeCount=" + dislikeCount +
                ", replyCount=" + replyCount +
                ", acReplyId=" + acReplyId +
                ", status=" + status +
                ", isFollowing=" + isFollowing +
                ", isLiked=" + isLiked +
                ", isDisliked=" + isDisliked +
                ", isReplied=" + isReplied +
                ", isReported=" + isReported +
                ", poster=" + poster +
                ", actorList=" + actorList +
                '}';
    }
}
