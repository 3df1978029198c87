/*
 * Serializable base type for a tutorial video list entry. It holds the id, topic id, titles in two
 * languages, YouTube id, file URL, length, seen flag, price and unlocked flag. parseVideoList
 * reads the "data" array of a response and builds one VideoItem per element, using the topic id
 * the caller passes in. TutVideo and UnlockedVideo extend it. The only field that changes after
 * construction is the unlocked flag, through setUnlocked.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem implements Serializable {
    private int id, topicId;
    private String titleBn, titleEn, youtubeVideoId, fileUrl;
    private int length;
    private boolean seen;
    private int priceInCoins;
    private boolean unlocked;

    public VideoItem(int id, int topicId, String titleBn, String titleEn, String youtubeVideoId, String fileUrl, int length, boolean seen, int priceInCoins, boolean unlocked) {
        this.id = id;
        this.topicId = topicId;
        this.titleBn = titleBn;
        this.titleEn = titleEn;
        this.youtubeVideoId = youtubeVideoId;
        this.fileUrl = fileUrl;
        this.length = length;
        this.seen = seen;
        this.priceInCoins = priceInCoins;
        this.unlocked = unlocked;
    }


    /**
     * Private, so outside this class entries are built only through parseVideoList. A missing
     * "price" becomes 0 and a missing "unlocked" becomes false through the overloads that take a
     * default.
     */
    private static VideoItem parseVideo(JSONObject l, int topicId) {
        return new VideoItem(
                AppUtils.getIntJ(l, "id"),
                topicId,
                AppUtils.getStringJ(l, "name_bn"),
                AppUtils.getStringJ(l, "name_en"),
                AppUtils.getStringJ(l, "youtube"),
                AppUtils.getStringJ(l, "file_url"),
                AppUtils.getIntJ(l, "length"),
                AppUtils.getBooleanJ(l, "seen"),
                AppUtils.getIntJ(l, "price", 0),
                AppUtils.getBooleanJ(l, "unlocked", false)
        );
    }

    /**
     * Invalid JSON, or a missing or non-array "data", is logged and gives an empty list. Inside
     * the loop, a non-object element is logged and skipped without stopping the elements after it.
     */
    public static ArrayList<VideoItem> parseVideoList(int topicId, String resp) {
        ArrayList<VideoItem> out = new ArrayList<>();
        JSONArray a;
        try {
            a = new JSONObject(resp).getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return out;
        }
        final int len = a.length();
        for (int i = 0; i < len; i++) {
            try {
                out.add(parseVideo(a.getJSONObject(i), topicId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public int getPriceInCoins() {
        return priceInCoins;
    }

    /**
     * Returns the absolute value of the price: -30 gives 30 and 30 stays 30. At Integer.MIN_VALUE
     * the negation overflows and the result stays negative.
     */
    public int getPriceInPointsModVal() {
        return priceInCoins < 0 ? -1 * priceInCoins : priceInCoins;
    }

    public String getTitle(boolean bn) {
        return bn ? getTitleBn() : getTitleEn();
    }

    public String getTitleBn() {
        return titleBn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Changes only this in-memory object. toString then reports the new value as isUnlocked.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        return "TutVideoLi{" +
                "id=" + id +
                ", topicId=" + topicId +
                ", titleBn='" + titleBn + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", youtubeVideoId='" + youtubeVideoId + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", length=" + length +
                ", isSeen=" + seen +
                ", priceInCoins=" + priceInCoins +
                ", isUnlocked=" + unlocked +
                '}';
    }
}
