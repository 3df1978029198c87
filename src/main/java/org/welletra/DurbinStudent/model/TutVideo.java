/*
 * Parses one fully detailed tutorial video and stores the fields that the VideoItem base does not
 * hold. These are a description, a tutor name, timestamps and a list of VideoTimeStamp entries.
 * The topic id is supplied by the caller, and the "stamps" array is converted by
 * VideoTimeStamp.parseTimeStampList. Unlike the list parsers, the response here is one top-level
 * object, not a "data" array.
 */
package org.welletra.DurbinStudent.model;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TutVideo extends VideoItem {
    private String description, tutorName, updatedAt, createdAt;
    private ArrayList<VideoTimeStamp> timeStamps;

    public TutVideo(int id, int topicId, String titleBn, String titleEn, String youtubeVideoId, String fileUrl, int length, boolean seen, int priceInCoins, boolean unlocked, String description, String tutorName, String updatedAt, String createdAt, ArrayList<VideoTimeStamp> timeStamps) {
        super(id, topicId, titleBn, titleEn, youtubeVideoId, fileUrl, length, seen, priceInCoins, unlocked);
        this.description = description;
        this.tutorName = tutorName;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;

        this.timeStamps = timeStamps;
    }

    /**
     * Returns null, not an empty object, when resp is not valid JSON, so callers must check the
     * result. The YouTube id is read from "youtube_id", while VideoItem.parseVideo reads
     * "youtube". Missing "file_url", "price" and "unlocked" fall back to "", 0 and false through
     * the overloads that take a default value.
     */
    public static TutVideo parseVideoItem(int topicId, String resp) {
        JSONObject o;
        try {
            o = new JSONObject(resp);
        } catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }
        return new TutVideo(
                AppUtils.getIntJ(o, "id"),
                topicId,
                AppUtils.getStringJ(o, "name_bn"),
                AppUtils.getStringJ(o, "name_en"),
                AppUtils.getStringJ(o, "youtube_id"),
                AppUtils.getStringJ(o, "file_url", ""),
                AppUtils.getIntJ(o, "length"),
                AppUtils.getBooleanJ(o, "seen"),
                AppUtils.getIntJ(o, "price", 0),
                AppUtils.getBooleanJ(o, "unlocked", false),
                AppUtils.getStringJ(o, "description"),
                AppUtils.getStringJ(o, "tutor"),
                AppUtils.getStringJ(o, "updated_at"),
                AppUtils.getStringJ(o, "created_at"),
                VideoTimeStamp.parseTimeStampList(AppUtils.getJSONArrayJ(o, "stamps"))
        );
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getTutorName() {
        return tutorName;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public ArrayList<VideoTimeStamp> getVideoTimeStampList() {
        return timeStamps;
    }

    @Override
    public String toString() {
        // Prints this class's own fields first, then the base fields through super.toString under
        // "parent".
        return "TutVideo{" +
                "description='" + description + '\'' +
                ", tutorName='" + tutorName + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", videoTimeStampList=" + timeStamps +
                ", parent = "+ super.toString() +
                '}';
    }
}
