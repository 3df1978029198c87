/*
 * Turns topic JSON into serializable TutTopic objects. The category id is never read from the
 * JSON: the caller passes it in, and it is stamped onto every topic parsed. One parseTopicList
 * overload takes a raw response and finds its "data" array. It then hands that array to the other
 * overload, which calls parseTopic once per element. Only the bookmark flag can change after
 * parsing, through setBm.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutTopic implements Serializable {
    private int topicId, categoryId, userClass;
    private String nameBn, nameEn;
    private boolean bookmarked, seen;
    private String imgUrl;

    public TutTopic(int topicId, int categoryId, int userClass, String nameBn, String nameEn, boolean bookmarked, boolean seen, String imgUrl) {
        this.topicId = topicId;
        this.categoryId = categoryId;
        this.userClass = userClass;
        this.nameBn = nameBn;
        this.nameEn = nameEn;
        this.bookmarked = bookmarked;
        this.seen = seen;
        this.imgUrl = imgUrl;
    }

    /**
     * Package-private so that other model parsers can reuse it. UnlockedVideo, for example, passes
     * in the id of a category it has just parsed. The bookmark flag comes from the "bookmark" key.
     */
    static TutTopic parseTopic(int catId, JSONObject l) {
        return new TutTopic(
                AppUtils.getIntJ(l, "id"),
                catId,
                AppUtils.getIntJ(l, "user_class"),
                AppUtils.getStringJ(l, "name_bn"),
                AppUtils.getStringJ(l, "name_en"),
                AppUtils.getBooleanJ(l, "bookmark"),
                AppUtils.getBooleanJ(l, "seen"),
                AppUtils.getStringJ(l, "image")
        );
    }

    /**
     * The response must be a JSON object holding a "data" array. If the text is not valid JSON, or
     * "data" is missing or is not an array, the error is logged and an empty list is returned
     * rather than an exception thrown.
     */
    public static ArrayList<TutTopic> parseTopicList(int catId, String resp) {
        ArrayList<TutTopic> out = new ArrayList<>();
        JSONArray a;
        try {
            a = new JSONObject(resp).getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return out;
        }
        return parseTopicList(catId, a);
    }

    /**
     * An element that is not a JSON object is logged and skipped, and the rest keep their order.
     * catId is applied to every topic in the result.
     */
    public static ArrayList<TutTopic> parseTopicList(int catId, JSONArray a) {
        ArrayList<TutTopic> out = new ArrayList<>();
        int len = a.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject l = a.getJSONObject(i);
                out.add(parseTopic(catId, l));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getId() {
        return topicId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Picks the language: true returns the Bengali name field, false the English one.
     */
    public String getName(boolean bn) {
        return bn ? getNameBn() : getNameEn();
    }

    public String getNameBn() {
        return nameBn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getUserClass() {
        return userClass;
    }

    public boolean isBm() {
        return bookmarked;
    }

    public boolean isSeen() {
        return seen;
    }

    /**
     * Changes only this in-memory copy, and toString reports the new value as isBm.
     */
    public void setBm(boolean yes) {
        this.bookmarked = yes;
    }

    @Override
    public String toString() {
        return "TutTopic{" +
                "id=" + topicId +
                ", categoryId=" + categoryId +
                ", userClass=" + userClass +
                ", nameBn='" + nameBn + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", isBm=" + bookmarked +
                ", isSeen=" + seen +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
