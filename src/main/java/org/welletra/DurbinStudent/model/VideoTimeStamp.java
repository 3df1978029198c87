/*
 * Holds one marker on a video: an id, a time value and its text. parseTimeStamp and toJsonObj use
 * the same keys, "id", "time" and "body". A list parsed by parseTimeStampList and written back by
 * toJsonArray therefore keeps the same JSON shape.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTimeStamp implements Serializable {
    private int id;
    private int timeStamp;
    private String timeContent;

    public VideoTimeStamp(int id, int timestamp, String timeContent) {
        this.id = id;
        this.timeStamp = timestamp;
        this.timeContent = timeContent;
    }

    public static VideoTimeStamp parseTimeStamp(JSONObject timeStampJson) {
        return new VideoTimeStamp(
                AppUtils.getIntJ(timeStampJson, "id"),
                AppUtils.getIntJ(timeStampJson, "time"),
                AppUtils.getStringJ(timeStampJson, "body")
        );
    }

    /**
     * Elements that are not objects are skipped, and an empty array yields an empty list.
     */
    public static ArrayList<VideoTimeStamp> parseTimeStampList(JSONArray timeStampListJArr) {
        ArrayList<VideoTimeStamp> timeStamps = new ArrayList<>();
        int size = timeStampListJArr.length();
        for (int i = 0; i < size; i++) {
            try {
                timeStamps.add(parseTimeStamp(timeStampListJArr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timeStamps;
    }

    /**
     * A null or empty list gives an empty JSONArray rather than null, so the result can always be
     * serialized by the caller.
     */
    public static JSONArray toJsonArray(ArrayList<VideoTimeStamp> timeStamps) {
        JSONArray jArr = new JSONArray();
        if (timeStamps != null && timeStamps.size() > 0) {
            for (VideoTimeStamp timeStamp : timeStamps) {
                jArr.put(timeStamp.toJsonObj());
            }
        }
        return jArr;
    }

    public String getTimeContent() {
        return timeContent;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    /**
     * Put failures are caught and printed, so a partially filled object may be returned instead of
     * an exception.
     */
    public JSONObject toJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("time", timeStamp);
            json.put("body", timeContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return "VideoTimeStamp{" +
                "id=" + id +
                ", timeStamp=" + timeStamp +
                ", timeContent='" + timeContent + '\'' +
                '}';
    }
}
