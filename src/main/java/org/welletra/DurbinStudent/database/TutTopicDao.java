/*
 * Persists tutorial topics in tut_topics_table and returns them singly by id, by category or by
 * user class. The constructor makes sure the table exists. The list queries read all matching rows
 * through tutTopicFromCursor, release the database, and then sort the result by ascending topic
 * id, because the SQL has no ORDER BY. insertTutTopic uses existsTopic to turn repeated inserts of
 * a known id into updates. Booleans are stored as 1 or 0 and columns are read by position, so
 * createTable and the cursor indices must stay in step.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.TutTopic;

public class TutTopicDao {
    private final String tag = getClass().getSimpleName();
    private final Context context;

    public TutTopicDao(Context context) {
        this.context = context;
        createTable();
    }

    /**
     * Returns an empty list, not null, when the category has no topics.
     */
    public ArrayList<TutTopic> getAllTutTopics(int catId) {
        SQLiteDatabase db = acquireDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tut_topics_table WHERE _topic_category_id = ? ", new String[]{catId + ""});
        ArrayList<TutTopic> topics = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TutTopic topic = tutTopicFromCursor(cursor);
                topics.add(topic);
            } while (cursor.moveToNext());
        }
        cursor.close();
        releaseDatabase();
        // Sorting runs after the cursor and database are released and works only on the in-memory
        // list.
        sortTopics(topics);
        return topics;
    }

    /**
     * Null when the id is absent; the primary key allows at most one match.
     */
    public TutTopic getTutTopic(int id) {
        SQLiteDatabase db = acquireDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tut_topics_table WHERE _topic_id = ? ", new String[]{id + ""});
        TutTopic topic = null;
        if (cursor.moveToFirst()) {
            topic = tutTopicFromCursor(cursor);
        }
        cursor.close();
        releaseDatabase();
        return topic;
    }

    /**
     * Same shape as getAllTutTopics but keyed on _user_class_id, so topics from several categories
     * can be mixed; the id sort gives them a repeatable order.
     */
    public ArrayList<TutTopic> getTutTopicsForClass(int userClassId) {
        SQLiteDatabase db = acquireDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tut_topics_table WHERE _user_class_id = ? ", new String[]{userClassId + ""});
        ArrayList<TutTopic> topics = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TutTopic topic = tutTopicFromCursor(cursor);
                topics.add(topic);
            } while (cursor.moveToNext());
        }
        cursor.close();
        releaseDatabase();
        sortTopics(topics);
        return topics;
    }

    /**
     * A null topic returns -1 without touching the database. For a new id the result is the insert
     * row id, or -1 on failure; for a known id it is the count of rows updated, normally 1.
     */
    public long insertTutTopic(TutTopic topic) {
        if (topic == null) return -1;

        if (existsTopic(topic.getId())) {
            Logger.d(tag, "insertTutTopic() :: field exists: id=" + topic.getId());
            return updateTutTopic(topic);
        }

        ContentValues values = new ContentValues();
        values.put("_topic_id", topic.getId());
        values.put("_topic_category_id", topic.getCategoryId());
        values.put("_topic_name_bn", topic.getNameBn());
        values.put("_topic_name_en", topic.getNameEn());
        // Flags are stored as 1 for true and 0 for false so tutTopicFromCursor can rebuild them
        // with == 1.
        values.put("_topic_is_bookmarked", topic.isBm() ? 1 : 0);
        values.put("_topic_is_seen", topic.isSeen() ? 1 : 0);
        values.put("_topic_img_url", topic.getImgUrl());
        values.put("_user_class_id", topic.getUserClass());

        SQLiteDatabase db = acquireDatabase();

        long ret = db.insert("tut_topics_table", null, values);

        releaseDatabase();
        Logger.d(tag, "Insert Returned, ret=" + ret);

        return ret;
    }

    /**
     * Writes every column, so a caller changing only the bookmark or seen flag must pass a topic
     * with all other fields filled in, or those columns are overwritten too.
     */
    private long updateTutTopic(TutTopic topic) {
        ContentValues values = new ContentValues();
        values.put("_topic_id", topic.getId());
        values.put("_topic_category_id", topic.getCategoryId());
        values.put("_topic_name_bn", topic.getNameBn());
        values.put("_topic_name_en", topic.getNameEn());
        values.put("_topic_is_bookmarked", topic.isBm() ? 1 : 0);
        values.put("_topic_is_seen", topic.isSeen() ? 1 : 0);
        values.put("_topic_img_url", topic.getImgUrl());
        values.put("_user_class_id", topic.getUserClass());

        SQLiteDatabase db = acquireDatabase();

        long ret = db.update("tut_topics_table", values, "_topic_id = ?",
                new String[]{topic.getId() + ""});

        releaseDatabase();
        Logger.d(tag, "Update Returned, ret=" + ret);
        return ret;
    }

    /**
     * Column 7 (_user_class_id) is passed third, between the category id and the names. Any value
     * other than 1 in columns 4 and 5 reads as false.
     */
    private static TutTopic tutTopicFromCursor(Cursor cursor) {
        TutTopic topic = new TutTopic(cursor.getInt(0), // id
                cursor.getInt(1),
                cursor.getInt(7),
                cursor.getString(2), // name_bn
                cursor.getString(3), // name_en
                cursor.getInt(4) == 1,
                cursor.getInt(5) == 1,
                cursor.getString(6)
        );
        return topic;
    }

    private void createTable() {
        SQLiteDatabase db = acquireDatabase();

        db.execSQL("CREATE TABLE IF NOT EXISTS tut_topics_table("
                + " _topic_id INTEGER PRIMARY KEY,"
                + " _topic_category_id INTEGER,"
                + " _topic_name_bn TEXT,"
                + " _topic_name_en TEXT,"
                + " _topic_is_bookmarked INTEGER,"
                + " _topic_is_seen INTEGER,"
                + " _topic_img_url TEXT,"
                + " _user_class_id INTEGER"
                + " )");

        releaseDatabase();
    }

    /**
     * Orders by ascending id in place; an empty list returns before the sort is set up.
     */
    private static void sortTopics(ArrayList<TutTopic> topics) {
        if (topics.size() < 1) {
            return;
        }
        Collections.sort(topics, new Comparator<TutTopic>() {
            @Override
            public int compare(TutTopic lhs, TutTopic rhs) {
                return lhs.getId() - rhs.getId();
            }
        });
    }

    /**
     * Presence check only; the cursor and database are released on both paths.
     */
    private boolean existsTopic(int id) {
        String sql = "SELECT _topic_name_bn FROM tut_topics_table WHERE _topic_id = ?";
        SQLiteDatabase db = acquireDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{"" + id});

        if (cursor.moveToFirst()) {
            cursor.close();
            releaseDatabase();
            return true;
        }
        cursor.close();
        releaseDatabase();

        return false;
    }

    /**
     * Goes through DatabaseManager's shared instance; each caller here pairs it with
     * releaseDatabase.
     */
    private SQLiteDatabase acquireDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void releaseDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }
}
