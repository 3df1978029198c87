/*
 * Holds one app notification: id, title, body, time text, numeric type, target id and read flag.
 * It is built from a JSON array through parseNotifItemList, from a database row through
 * parseCursor, or directly by the constructor. After construction, only the read flag can change.
 */
package org.welletra.DurbinStudent.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static org.welletra.DurbinStudent.config.AppUtils.getBooleanJ;
import static org.welletra.DurbinStudent.config.AppUtils.getIntJ;
import static org.welletra.DurbinStudent.config.AppUtils.getStringJ;

public class NotifItem implements Serializable {
    private int id;
    private String title;
    private String body;
    /**
     * Holds whatever the constructor received as createdAt.
     */
    private String time;
    private int type;
    private int targetId;
    private boolean isRead;

    public NotifItem(int id, String title, String body, String createdAt, int type, int targetId, boolean isRead) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.time = createdAt;
        this.type = type;
        this.targetId = targetId;
        this.isRead = isRead;
    }

    /**
     * Key mapping: "created_at" goes to time, "target" to targetId and "seen" to isRead. "type" is
     * read with a second argument of 0, and "seen" with false.
     */
    private static NotifItem parseNotifItem(JSONObject object) {
        return new NotifItem(getIntJ(object, "id"), getStringJ(object, "title"), getStringJ(object, "body"), getStringJ(object, "created_at"),
                getIntJ(object, "type", 0), getIntJ(object, "target"), getBooleanJ(object, "seen", false));
    }

    /**
     * Columns by position: 0 id, 1 title, 2 body, 3 time, 4 type, 5 target, 6 read flag. Only a
     * value of exactly 1 in column 6 counts as read.
     */
    public static NotifItem parseCursor(Cursor cursor) {
        return new NotifItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) == 1);
    }

    /**
     * Elements whose getJSONObject throws are logged and skipped, so the list can be shorter than
     * the array.
     */
    public static ArrayList<NotifItem> parseNotifItemList(JSONArray array) {
        ArrayList<NotifItem> notifList = new ArrayList<>();
        for (int i = 0, l = array.length(); i < l; i++) {
            try {
                notifList.add(NotifItem.parseNotifItem(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifList;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }


    public int getTargetId() {
        return targetId;
    }

    /**
     * The time field is labelled createdAt in the output.
     */
    @Override
    public String toString() {
        return "NotifItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", createdAt='" + time + '\'' +
                ", type=" + type +
                ", targetId=" + targetId +
                ", isRead=" + isRead +
                '}';
    }
}
