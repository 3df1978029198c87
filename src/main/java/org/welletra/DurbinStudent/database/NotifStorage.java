/*
 * Stores NotifItem records in a SQLite table keyed by notification id, with title, body, time,
 * type, target id and a 0/1 read flag. insertNotif is the upsert path: isFieldExist decides
 * between a plain insert and updateNotif. insertAllSync applies it to a list, and insertAllNotif
 * runs that loop on a new thread. Reads return items newest id first or count unread rows. Most
 * methods catch every exception, print it and fall back to -1, 0, false or an empty list, so
 * failures show only in the log.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.NotifItem;

@SuppressWarnings("All")
public class NotifStorage {
    /**
     * Column names used by createTable and every query. An existing table keeps its first schema,
     * because creation uses IF NOT EXISTS.
     */
    private static final String TABLE_NOTIF = "notifs_table";
    private static final String CONTENT_NOTIF_ID = "_notif_id";
    private static final String CONTENT_NOTIF_TITLE = "_notif_title";
    private static final String CONTENT_NOTIF_BODY = "_notif_body";
    private static final String CONTENT_NOTIF_TIME = "_notif_time";
    private static final String CONTENT_NOTIF_TYPE = "_notif_type";
    private static final String CONTENT_NOTIF_TARGET_ID = "_notif_target_id";
    private static final String CONTENT_NOTIF_IS_READ = "_notif_is_read";

    private final String logTag = this.getClass().getSimpleName();

    private final Context context;

    public NotifStorage(Context context) {
        this.context = context;
        createTable();
    }

    /**
     * Replaces every column of the row with this id. Returns the changed-row count, or -1 if
     * building or running the update throws.
     */
    private long updateNotif(NotifItem item) {
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(CONTENT_NOTIF_ID, item.getId());
            contentValues.put(CONTENT_NOTIF_TITLE, item.getTitle());
            contentValues.put(CONTENT_NOTIF_BODY, item.getBody());
            contentValues.put(CONTENT_NOTIF_TIME, item.getTime());
            contentValues.put(CONTENT_NOTIF_TYPE, item.getType());
            contentValues.put(CONTENT_NOTIF_TARGET_ID, item.getTargetId());
            contentValues.put(CONTENT_NOTIF_IS_READ, item.isRead() ? 1 : 0);

            long ret = openDatabase().update(TABLE_NOTIF, contentValues, CONTENT_NOTIF_ID + " = ?", new String[]{"" + item.getId()});
            closeDatabase();

            Logger.d(logTag, "Update Returned, ret=" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    private void createTable() {
        String createTableQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NOTIF + "( "
                + CONTENT_NOTIF_ID + " INTEGER PRIMARY KEY, "
                + CONTENT_NOTIF_TITLE + " TEXT, "
                + CONTENT_NOTIF_BODY + " TEXT, "
                + CONTENT_NOTIF_TIME + " TEXT, "
                + CONTENT_NOTIF_TYPE + " INTEGER, "
                + CONTENT_NOTIF_TARGET_ID + " INTEGER, "
                + CONTENT_NOTIF_IS_READ + " INTEGER"
                + " )";

        openDatabase().execSQL(createTableQuery);
        closeDatabase();
    }

    /**
     * Runs on the caller's thread. insertNotif catches its own errors, so one bad item does not
     * stop the loop, and null items just return -1.
     */
    public void insertAllSync(ArrayList<NotifItem> arrayList) {
        try {
            for (NotifItem item : arrayList)
                insertNotif(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void closeDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }

    /**
     * Dropping and then calling createTable leaves an empty table with the current schema. Errors
     * are only printed.
     */
    public void dropTable() {
        try {
            SQLiteDatabase db = openDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF);
            closeDatabase();
            createTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SQL orders by id descending, so larger ids come first. If an exception occurs, the list
     * holds whatever was read before it.
     */
    public ArrayList<NotifItem> getNotifList() {
        ArrayList<NotifItem> notifItemArrayList = new ArrayList<>();

        try {
            SQLiteDatabase db = openDatabase();

            String sql = "SELECT * FROM " + TABLE_NOTIF + " ORDER BY " + CONTENT_NOTIF_ID + " DESC";
            Cursor cursor = db.rawQuery(sql, null);

            // Read the cursor items
            if (cursor.moveToFirst()) {
                do {
                    NotifItem notifItem = NotifItem.parseCursor(cursor);
                    notifItemArrayList.add(notifItem);
                } while (cursor.moveToNext());
            }

            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifItemArrayList;
    }

    /**
     * Counts unread rows by loading them and reading cursor.getCount. Returns 0 both when nothing
     * is unread and when the query fails.
     */
    public int getUnreadNotifCount() {
        try {
            String sql = "SELECT * FROM " + TABLE_NOTIF + " WHERE " + CONTENT_NOTIF_IS_READ + " = 0 ";

            Cursor cursor = openDatabase().rawQuery(sql, null);

            int count = cursor.getCount();
            cursor.close();
            closeDatabase();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns at once while the inserts run on a new thread, so items may not be stored yet when
     * this call returns.
     */
    public void insertAllNotif(ArrayList<NotifItem> notifItems) {
        try {
            new Thread(() -> {
                insertAllSync(notifItems);
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 for null or on error, the changed-row count when the id already exists, and
     * otherwise the new row id.
     */
    public long insertNotif(NotifItem item) {
        // Input validation check
        if (item == null) return -1L;

        try {
            // Check if it exists already, if so, update it
            if (isFieldExist(item.getId())) {
                Logger.d(logTag, "insertNotif() :: field exists: id=" + item.getId());
                return updateNotif(item);
            }

            ContentValues contentValues = new ContentValues();

            contentValues.put(CONTENT_NOTIF_ID, item.getId());
            contentValues.put(CONTENT_NOTIF_TITLE, item.getTitle());
            contentValues.put(CONTENT_NOTIF_BODY, item.getBody());
            contentValues.put(CONTENT_NOTIF_TIME, item.getTime());
            contentValues.put(CONTENT_NOTIF_TYPE, item.getType());
            contentValues.put(CONTENT_NOTIF_TARGET_ID, item.getTargetId());
            contentValues.put(CONTENT_NOTIF_IS_READ, item.isRead() ? 1 : 0);

            long ret = openDatabase().insert(TABLE_NOTIF, null, contentValues);
            closeDatabase();

            Logger.d(logTag, "Insert Returned, ret=" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public boolean isFieldExist(int notifId) {
        try {
            // One column is enough, since only the presence of a row matters. A query that throws
            // also gives false, and insertNotif then attempts an insert.
            String sql = String.format("SELECT %s FROM %s WHERE %s = ?", CONTENT_NOTIF_TITLE, TABLE_NOTIF, CONTENT_NOTIF_ID);
            Cursor cursor = openDatabase().rawQuery(sql, new String[]{"" + notifId});

            if (cursor.moveToFirst()) {
                cursor.close();
                closeDatabase();
                return true;
            } else {
                cursor.close();
                closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
