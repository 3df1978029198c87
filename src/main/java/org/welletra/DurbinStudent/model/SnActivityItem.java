/*
 * Wraps a parsed Post together with a caller-supplied type tag, one per element of an activity
 * array. parseSnActivityItemList gives every element the same type and builds each through
 * Post.parsePostItem. An element that is not a JSON object is skipped after its stack trace is
 * printed. Because the class is Serializable, the wrapped Post must also be serializable for the
 * item to be written out.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnActivityItem implements Serializable{

    private Post snPostItem;
    private int type;

    public SnActivityItem(Post snPostItem, int type) {
        this.snPostItem = snPostItem;
        this.type = type;
    }

    public static SnActivityItem parseActivityItem(JSONObject joActivityItem, int type) {
        return  new SnActivityItem(
                Post.parsePostItem(joActivityItem),
                type);
    }

    public static ArrayList<SnActivityItem> parseSnActivityItemList(JSONArray jaActivityList, int type) {
        int length = jaActivityList.length();
        SnActivityItem SnActivityItem;
        ArrayList<SnActivityItem> activityList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            try {
                SnActivityItem = parseActivityItem(jaActivityList.getJSONObject(i), type);
                activityList.add(SnActivityItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activityList;
    }

    public Post getSnPostItem() {
        return snPostItem;
    }

    @Override
    public String toString() {
        // Calls toString on the post directly, so an item built with a null post throws here.
        return "SnActivityItem{" +
                "snPostItem=" + snPostItem.toString() +
                ", type=" + type +
                '}';
    }
}
