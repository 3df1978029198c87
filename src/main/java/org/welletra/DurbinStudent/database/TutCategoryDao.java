/*
 * Keeps tutorial categories in tut_category_table, one row per category id, and looks them up by
 * id. Construction creates the table when missing. insertTutCategory checks existsCategory first
 * and sends known ids to an update, so inserting the same category twice refreshes it instead of
 * colliding on the primary key. Every access opens the shared database through DatabaseManager and
 * closes it before returning, and rows map to Category by column position.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.Category;

public class TutCategoryDao {
    private final String tag = getClass().getSimpleName();
    private final Context context;

    public TutCategoryDao(Context context) {
        this.context = context;
        createTable();
    }

    /**
     * Returns null when no row has the id; because _category_id is the primary key at most one row
     * can match, so only the first is read.
     */
    public Category getTutCategory(int id) {
        SQLiteDatabase db = acquireDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tut_category_table WHERE _category_id = ? ", new String[]{id + ""});
        Category category = null;
        if (cursor.moveToFirst()) {
            category = tutCategoryFromCursor(cursor);
        }
        cursor.close();
        releaseDatabase();
        return category;
    }

    /**
     * A null category returns -1, the same value SQLiteDatabase.insert gives on failure; otherwise
     * the result is the new row id or, for an existing id, the number of rows updated.
     */
    public long insertTutCategory(Category category) {
        if (category == null) return -1;

        if (existsCategory(category.getId())) {
            Logger.d(tag, "insertTutCategory() :: field exists: id=" + category.getId());
            return updateTutCategory(category);
        }

        ContentValues values = new ContentValues();
        values.put("_category_id", category.getId());
        values.put("_category_name_bn", category.getNameBn());
        values.put("_category_name_en", category.getNameEn());
        values.put("_priority", category.getPriority());

        SQLiteDatabase db = acquireDatabase();
        long ret = db.insert("tut_category_table", null, values);
        releaseDatabase();
        Logger.d(tag, "Insert Returned, ret=" + ret);
        return ret;
    }

    /**
     * Rewrites all four columns for the matching id, including the id itself with its unchanged
     * value.
     */
    private long updateTutCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("_category_id", category.getId());
        values.put("_category_name_bn", category.getNameBn());
        values.put("_category_name_en", category.getNameEn());
        values.put("_priority", category.getPriority());

        SQLiteDatabase db = acquireDatabase();
        long ret = db.update("tut_category_table", values, "_category_id = ?", new String[]{category.getId() + ""});
        releaseDatabase();
        Logger.d(tag, "Update Returned, ret=" + ret);
        return ret;
    }

    /**
     * Positions 0 to 3 follow the createTable order: id, name_bn, name_en, priority.
     */
    private static Category tutCategoryFromCursor(Cursor cursor) {
        return new Category(
                cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)
        );
    }

    private void createTable() {
        SQLiteDatabase db = acquireDatabase();

        db.execSQL("CREATE TABLE IF NOT EXISTS tut_category_table(" +
                " _category_id INTEGER PRIMARY KEY," +
                " _category_name_bn TEXT," +
                " _category_name_en TEXT," +
                " _priority INTEGER" +
                " )");

        releaseDatabase();
    }

    /**
     * Only the presence of a row matters; the selected column is never read. The cursor and
     * database are released on both paths.
     */
    private boolean existsCategory(int id) {
        String sql = "SELECT _category_name_bn FROM tut_category_table WHERE _category_id = ?";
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

    private SQLiteDatabase acquireDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void releaseDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }
}
