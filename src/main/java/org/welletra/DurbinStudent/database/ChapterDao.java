/*
 * Stores chapters in the chapter_table SQLite table and reads back every chapter of one subject.
 * Each public method borrows the shared connection from DatabaseManager and releases it when done.
 * insertChapter checks whether the id exists, then either inserts a row or overwrites every column
 * through updateChapter. toChapter turns a cursor row into a ChapterItem, and it depends on SELECT
 * * returning the columns in the order the CREATE statement lists them.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.welletra.DurbinStudent.model.ChapterItem;
import org.welletra.DurbinStudent.config.Logger;

public class ChapterDao {
    private final String logTag = getClass().getSimpleName();
    private final Context context;

    public ChapterDao(Context context) {
        this.context = context;
        createTable();
    }

    private void createTable() {
        // _chapter_subject_id is a plain INTEGER with no foreign key constraint. Chapters are
        // grouped by matching it in getChapterList.
        String createStr = "CREATE TABLE IF NOT EXISTS chapter_table"
                + "( _chapter_id INTEGER PRIMARY KEY,"
                + " _chapter_subject_id INTEGER,"
                + " _chapter_diff_level INTEGER,"
                + " _chapter_type INTEGER,"
                + " _chapter_name_bn TEXT,"
                + " _chapter_name_en TEXT"
                + " )";

        SQLiteDatabase database = getDatabase();
        database.execSQL(createStr);
        releaseDatabase();
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void releaseDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }


    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns them. A subject
     * with no chapters logs an error and returns an empty list, not null.
     */
    public ArrayList<ChapterItem> getChapterList(int subjectId) {
        String query = "SELECT * FROM chapter_table WHERE _chapter_subject_id = ? ";
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{"" + subjectId});
        ArrayList<ChapterItem> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ChapterItem item = toChapter(cursor);
                list.add(item);
            } while (cursor.moveToNext());
        }else {
            Logger.e(logTag, "Cursor can't be moved to first: query = " +query);
        }

        cursor.close();
        releaseDatabase();
        return list;
    }

    public void insertAllChapters(ArrayList<ChapterItem> list) {
        for (ChapterItem item : list) {
            insertChapter(item);
        }
    }

    public long insertChapter(ChapterItem item) {
        // Same upsert pattern as the career table: the existence check uses and releases its own
        // connection before the insert or update opens one again.
        if (isFieldExist(item.getId())) {
            Logger.d(logTag, "insertChapter() :: field exists: id=" + item.getId());
            return updateChapter(item);
        }

        ContentValues values = new ContentValues();
        values.put("_chapter_id", item.getId());
        values.put("_chapter_subject_id", item.getSubjectId());
        values.put("_chapter_diff_level", item.getDifficultyLevel());
        values.put("_chapter_type", item.getChapterType());
        values.put("_chapter_name_bn", item.getNameBn());
        values.put("_chapter_name_en", item.getNameEn());

        long ret = getDatabase().insert("chapter_table", null, values);
        releaseDatabase();

        Logger.d(logTag, "Insert Returned, ret=" + ret);
        return ret;
    }

    private long updateChapter(ChapterItem item) {
        String where = "_chapter_id = ?";

        ContentValues values = new ContentValues();
        values.put("_chapter_id", item.getId());
        // Unlike the career update, every column is overwritten here with the item's values, with
        // no placeholder skipping.
        values.put("_chapter_subject_id", item.getSubjectId());
        values.put("_chapter_diff_level", item.getDifficultyLevel());
        values.put("_chapter_type", item.getChapterType());
        values.put("_chapter_name_bn", item.getNameBn());
        values.put("_chapter_name_en", item.getNameEn());

        long ret = getDatabase().update("chapter_table", values, where, new String[]{"" + item.getId()});
        releaseDatabase();

        Logger.d(logTag, "Update Returned, ret=" + ret);
        return ret;
    }

    /**
     * True when a row with this primary key exists. The selected column's value is never read.
     */
    public boolean isFieldExist(int id) {
        String query = "SELECT _chapter_name_bn FROM chapter_table WHERE _chapter_id = ? ";
        SQLiteDatabase database = getDatabase();

        Cursor cursor = database.rawQuery(query, new String[]{"" + id});
        boolean isExists = false;
        if (cursor.moveToFirst()) {
            isExists = true;
            cursor.close();
            releaseDatabase();
        }else {
            cursor.close();
            releaseDatabase();
        }

        return isExists;
    }

    // Column order: id, subject id, difficulty level, type, name (bn), name (en)
    private ChapterItem toChapter(Cursor cursor) {
        // The ChapterItem constructor takes the two names before the difficulty level and type.
        // That is why indices 4 and 5 are passed ahead of 2 and 3.
        return new ChapterItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(4),
                cursor.getString(5), cursor.getInt(2), cursor.getInt(3));
    }
}
