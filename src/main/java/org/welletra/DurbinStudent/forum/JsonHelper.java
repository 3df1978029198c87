/*
 * Builds a JSON array string of video ids. A video is kept only if it is unlocked or priced below
 * one point and, unless missing files are allowed, its file exists. One overload walks each
 * category's topics and looks up every topic's videos in the local store; the other filters a list
 * it is given. Both apply the same two checks in the same order.
 */
package org.welletra.DurbinStudent.forum;

import android.content.Context;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.database.TutVideoStore;
import org.welletra.DurbinStudent.model.CategoryWithTopics;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.model.TutVideo;
import org.welletra.DurbinStudent.model.VideoItem;
import org.json.JSONArray;

public class JsonHelper {

    public static String getJsonArrayStr(Context context,
                                         ArrayList<CategoryWithTopics> categoryList,
                                         boolean includeMissing) {

        JSONArray jsonArray = new JSONArray();

        // One store instance serves every topic lookup in the nested loops.
        TutVideoStore videoStore = new TutVideoStore(context);

        for (CategoryWithTopics category : categoryList) {

            for (TutTopic topic : category.getTopicList()) {

                ArrayList<TutVideo> videoList = videoStore.getAllTutVideos(topic.getId());

                for (TutVideo video : videoList) {

                    // A locked video is skipped only when its price is at least 1, so a locked
                    // video priced 0 still passes.
                    if (!video.isUnlocked() && video.getPriceInPointsModVal() >= 1) {
                        continue;
                    }

                    // With includeMissing false, videos whose file AppUtils.fileExists reports
                    // absent are dropped; with true, file presence is ignored.
                    if (!includeMissing && !AppUtils.fileExists(video)) {
                        continue;
                    }

                    jsonArray.put(video.getId());
                }
            }
        }

        // Ids appear in iteration order, and an empty input gives "[]".
        return jsonArray.toString();
    }

    public static String getJsonArrayStr(ArrayList<VideoItem> videoList, boolean includeMissing) {

        JSONArray jsonArray = new JSONArray();

        for (VideoItem video : videoList) {

            if (!video.isUnlocked() && video.getPriceInPointsModVal() >= 1) {
                continue;
            }

            if (!includeMissing && !AppUtils.fileExists(video)) {
                continue;
            }

            jsonArray.put(video.getId());
        }

        return jsonArray.toString();
    }
}
