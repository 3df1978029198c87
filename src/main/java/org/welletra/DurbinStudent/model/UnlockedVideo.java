/*
 * Represents a video the user has unlocked, along with the full Category and TutTopic it belongs
 * to and the days of access left. Each list element is parsed in three steps: first the nested
 * "category" object, then the nested "topic" object using that category's id, and finally the
 * video fields. The base VideoItem takes its topic id from the parsed topic.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockedVideo extends VideoItem implements Serializable {
    private Category category;
    private TutTopic topic;
    private int daysRemaining;

    /**
     * topic must not be null, because topic.getId() is evaluated before anything else to fill the
     * topic id in the base class.
     */
    public UnlockedVideo(int id, Category category, TutTopic topic, String titleBn, String titleEn, String youtubeVideoId, String fileUrl, int length, boolean seen, int priceInCoins, boolean isUnlocked, int daysRemaining) {
        super(id, topic.getId(), titleBn, titleEn, youtubeVideoId, fileUrl, length, seen, priceInCoins, isUnlocked);
        this.category = category;
        this.topic = topic;
        this.daysRemaining = daysRemaining;
    }

    /**
     * The category is parsed first because its id becomes the topic's category id. This reads the
     * "youtube" key, as VideoItem does, and reads the days left from "remain".
     */
    private static UnlockedVideo parseUnlockedVideo(JSONObject o) {
        Category category = Category.parseCategory(AppUtils.getJSONObjectJ(o, "category"));
        TutTopic topic = TutTopic.parseTopic(category.getId(), AppUtils.getJSONObjectJ(o, "topic"));
        return new UnlockedVideo(
                AppUtils.getIntJ(o, "id"),
                category,
                topic,
                AppUtils.getStringJ(o, "name_bn"),
                AppUtils.getStringJ(o, "name_en"),
                AppUtils.getStringJ(o, "youtube"),
                AppUtils.getStringJ(o, "file_url"),
                AppUtils.getIntJ(o, "length"),
                AppUtils.getBooleanJ(o, "seen"),
                AppUtils.getIntJ(o, "price", 0),
                AppUtils.getBooleanJ(o, "unlocked", false),
                AppUtils.getIntJ(o, "remain")
        );
    }

    /**
     * An element that a.getJSONObject cannot return as an object is logged and skipped, while the
     * remaining elements keep their order.
     */
    public static ArrayList<UnlockedVideo> parseUnlockedVideoList(JSONArray a) {
        ArrayList<UnlockedVideo> out = new ArrayList<>();
        int len = a.length();
        for (int i = 0; i < len; i++) {
            try {
                out.add(parseUnlockedVideo(a.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public Category getCategory() {
        return category;
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public TutTopic getTopic() {
        return topic;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Replaces only the stored object. getTopicId still returns the id taken from the topic passed
     * to the constructor.
     */
    public void setTopic(TutTopic topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "TutVideoUnlocked{" +
                "category=" + category +
                ", topic=" + topic +
                ", daysRemaining=" + daysRemaining +
                '}';
    }
}
