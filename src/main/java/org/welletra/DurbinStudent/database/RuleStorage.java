/*
 * Keeps a SQLite copy of Rule records: id, repeat type, name, start and end text, day, date, month
 * and a JSON array of classes. insertRules replaces the whole set on a new thread. resetTable
 * drops and recreates the table, then saveRule writes each rule, using ruleExists and updateRule
 * when an id is already present. rules() reads every row back through readRule, which looks
 * columns up by name and drops rows it cannot rebuild. Most errors are caught and printed, with
 * -1, false, null or an empty list as the fallback.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.Rule;
import org.json.JSONArray;

public class RuleStorage {
    /**
     * The classes column holds JSONArray text written with toString and parsed back with new
     * JSONArray in readRule.
     */
    private static final String TABLE_RULE = "rules_table";
    private static final String CONTENT_RULE_ID = "_rule_id";
    private static final String CONTENT_RULE_TYPE = "_rule_type";
    private static final String CONTENT_RULE_NAME = "_rule_name";
    private static final String CONTENT_RULE_START_AT = "_rule_start";
    private static final String CONTENT_RULE_END_AT = "_rule_end";
    private static final String CONTENT_RULE_DAY = "_rule_day";
    private static final String CONTENT_RULE_DATE = "_rule_date";
    private static final String CONTENT_RULE_MONTH = "_rule_month";
    private static final String CONTENT_RULE_CLASSES = "_rule_classes";

    private final String logTag = this.getClass().getSimpleName();

    private final Context context;

    public RuleStorage(Context context) {
        this.context = context;
        createTable();
    }

    /**
     * Null gives -1. An existing id is updated and the changed-row count returned; otherwise
     * insert returns the new row id, or -1 on failure. After resetTable, ruleExists is true only
     * when the list repeats an id, and then the later rule overwrites the earlier one.
     */
    private long saveRule(Rule rule) {
        // Input validation check
        if (rule == null) return -1L;

        try {
            // Check if it exists already, if so, update it
            if (ruleExists(rule.getId())) {
                Logger.d(logTag, "insertRule() :: field exists: id=" + rule.getId());
                return updateRule(rule);
            }

            ContentValues contentValues = new ContentValues();

            contentValues.put(CONTENT_RULE_ID, rule.getId());
            contentValues.put(CONTENT_RULE_TYPE, rule.getRepeatType());
            contentValues.put(CONTENT_RULE_NAME, rule.getName());
            contentValues.put(CONTENT_RULE_START_AT, rule.getStartAt());
            contentValues.put(CONTENT_RULE_END_AT, rule.getEndAt());
            contentValues.put(CONTENT_RULE_DAY, rule.getDay());
            contentValues.put(CONTENT_RULE_DATE, rule.getDate());
            contentValues.put(CONTENT_RULE_MONTH, rule.getMonth());
            contentValues.put(CONTENT_RULE_CLASSES, rule.getJaClasses().toString());

            long ret = openDatabase().insert(TABLE_RULE, null, contentValues);
            closeDatabase();

            Logger.d(logTag, "Insert Returned, ret=" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Columns are found by name, so this does not depend on column order. Any exception, such as
     * classes text that is not a JSON array, gives null.
     */
    private Rule readRule(Cursor cursor) {
        try {
            int id = cursor.getInt(cursor.getColumnIndex(CONTENT_RULE_ID));
            int repeatType = cursor.getInt(cursor.getColumnIndex(CONTENT_RULE_TYPE));
            String name = cursor.getString(cursor.getColumnIndex(CONTENT_RULE_NAME));
            String startAt = cursor.getString(cursor.getColumnIndex(CONTENT_RULE_START_AT));
            String endAt = cursor.getString(cursor.getColumnIndex(CONTENT_RULE_END_AT));
            int day = cursor.getInt(cursor.getColumnIndex(CONTENT_RULE_DAY));
            int date = cursor.getInt(cursor.getColumnIndex(CONTENT_RULE_DATE));
            int month = cursor.getInt(cursor.getColumnIndex(CONTENT_RULE_MONTH));
            JSONArray classes = new JSONArray(cursor.getString(cursor.getColumnIndex(CONTENT_RULE_CLASSES)));

            return new Rule(id, repeatType, name, startAt, endAt, day, date, month, classes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void createTable() {
        String createTableQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_RULE + "( "
                + CONTENT_RULE_ID + " INTEGER PRIMARY KEY, "
                + CONTENT_RULE_TYPE + " INTEGER, "
                + CONTENT_RULE_NAME + " TEXT, "
                + CONTENT_RULE_START_AT + " TEXT, "
                + CONTENT_RULE_END_AT + " TEXT, "
                + CONTENT_RULE_DAY + " INTEGER, "
                + CONTENT_RULE_DATE + " INTEGER, "
                + CONTENT_RULE_MONTH + " INTEGER, "
                + CONTENT_RULE_CLASSES + " TEXT"
                + " )";

        openDatabase().execSQL(createTableQuery);
        closeDatabase();
    }

    /**
     * The table is dropped first, so rules missing from the new list are gone afterwards. If
     * resetTable throws or the list is null, the error is printed and no rules are saved.
     */
    private void replaceAllRules(ArrayList<Rule> ruleArrayList) {
        try {
            resetTable();
            for (Rule rule : ruleArrayList)
                saveRule(rule);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks presence by id with a single column. A query error reports false, which makes
     * saveRule attempt an insert.
     */
    private boolean ruleExists(int id) {
        try {
            String sql = String.format("SELECT %s FROM %s WHERE %s = ?", CONTENT_RULE_NAME, TABLE_RULE, CONTENT_RULE_ID);
            Cursor cursor = openDatabase().rawQuery(sql, new String[]{"" + id});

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

    /**
     * Overwrites every column of the row with this id. Returns the changed-row count, or -1 on
     * exception.
     */
    private long updateRule(Rule rule) {
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(CONTENT_RULE_ID, rule.getId());
            contentValues.put(CONTENT_RULE_TYPE, rule.getRepeatType());
            contentValues.put(CONTENT_RULE_NAME, rule.getName());
            contentValues.put(CONTENT_RULE_START_AT, rule.getStartAt());
            contentValues.put(CONTENT_RULE_END_AT, rule.getEndAt());
            contentValues.put(CONTENT_RULE_DAY, rule.getDay());
            contentValues.put(CONTENT_RULE_DATE, rule.getDate());
            contentValues.put(CONTENT_RULE_MONTH, rule.getMonth());
            contentValues.put(CONTENT_RULE_CLASSES, rule.getJaClasses().toString());

            long ret = openDatabase().update(TABLE_RULE, contentValues, CONTENT_RULE_ID + " = ?", new String[]{"" + rule.getId()});
            closeDatabase();

            Logger.d(logTag, "Update Returned, ret=" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    private SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void closeDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }

    /**
     * Leaves an empty table with the current schema. Exceptions propagate to the caller;
     * replaceAllRules catches them.
     */
    private void resetTable() {
        SQLiteDatabase db = openDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RULE);
        closeDatabase();
        createTable();
    }

    /*
     *
     * Interface methods
     *
     */
    public void insertRules(ArrayList<Rule> rules) {
        // Returns at once while the table is rebuilt on a new thread, so a rules() call made right
        // after may not see the new set yet.
        new Thread(() -> {
            replaceAllRules(rules);
        }).start();
    }

    /**
     * There is no ORDER BY, so rows come in whatever order SQLite returns. Rows that readRule
     * cannot rebuild are skipped, and on error the list holds what was read so far.
     */
    public ArrayList<Rule> rules() {
        ArrayList<Rule> ruleArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RULE, null);

            if (cursor.moveToFirst()) {
                do {
                    Rule rule = readRule(cursor);
                    if (rule != null)
                        ruleArrayList.add(rule);
                } while (cursor.moveToNext());
            }

            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ruleArrayList;
    }
}
