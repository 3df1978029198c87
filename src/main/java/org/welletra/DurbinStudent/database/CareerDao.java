/*
 * Stores career records in the career_table SQLite table, which has paired Bangla and English text
 * columns, and reads them back as a full item or as a sorted list. Each public method borrows the
 * shared connection from DatabaseManager and releases it once its query is done. insertCareer
 * works as an upsert: it checks for the id first, then inserts a new row or hands the item to
 * updateCareer. insertAllListItem fills the detail fields with the "none" placeholder, so list
 * data can refresh the names of existing careers without erasing their stored details.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welletra.DurbinStudent.model.CareerItem;
import org.welletra.DurbinStudent.model.CareerListItem;
import org.welletra.DurbinStudent.config.Logger;

public class CareerDao {
    private final String logTag = getClass().getSimpleName();
    private final Context context;

    public CareerDao(Context context) {
        this.context = context;
        // Creating the table from the constructor means every method below can assume career_table
        // exists.
        createTable();
    }

    private void createTable() {
        // Each text field has a _bn and an _en column. _career_id is an INTEGER PRIMARY KEY, so
        // SQLite uses it as the row id.
        String createStr = "CREATE TABLE IF NOT EXISTS career_table"
                + "( _career_id INTEGER PRIMARY KEY,"
                + " _career_name_bn TEXT,"
                + " _career_name_en TEXT,"
                + " _career_sur_names_bn TEXT,"
                + " _career_sur_names_en TEXT,"
                + " _career_brief_bn TEXT,"
                + " _career_brief_en TEXT,"
                + " _jobs_bn TEXT,"
                + " _jobs_en TEXT,"
                + " _suc_stories_bn TEXT,"
                + " _suc_stories_en TEXT,"
                + " _req_bn TEXT,"
                + " _req_en TEXT"
                + " )";

        SQLiteDatabase database = getDatabase();
        database.execSQL(createStr);
        // Each openDatabase is paired with a closeDatabase so that the manager's open count
        // returns to where it started.
        releaseDatabase();
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void releaseDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }

    public CareerItem getCareer(int careerId) {
        String query = "SELECT * FROM career_table WHERE _career_id = ? ";
        SQLiteDatabase database = getDatabase();
        // The id is passed as a string selection argument. If no row matches, moveToFirst fails
        // and the method returns null.
        Cursor cursor = database.rawQuery(query, new String[]{"" + careerId});
        CareerItem careerItem = null;
        if (cursor.moveToFirst()) {
            careerItem = CareerItem.parseCursorToCareer(cursor);
        }

        cursor.close();
        releaseDatabase();

        return careerItem;
    }

    /**
     * The bangla flag chooses which language's name is used as the sort key.
     */
    public ArrayList<CareerListItem> getCareerList(final boolean bangla) {
        String query = "SELECT * FROM career_table";
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<CareerListItem> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                CareerListItem listItem = CareerListItem.parseCursorToCareer(cursor);
                list.add(listItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        releaseDatabase();

        // Sorting happens in memory after the cursor is closed and the connection released.
        // String.compareTo orders by UTF-16 code units, not by locale.
        Collections.sort(list, new Comparator<CareerListItem>() {
            @Override
            public int compare(CareerListItem listItem1, CareerListItem listItem2) {
                return listItem1.getName(bangla).compareTo(listItem2.getName(bangla));
            }
        });

        return list;
    }

    public void insertAllListItem(ArrayList<CareerListItem> list) {
        for (CareerListItem listItem : list) {
            // The eight detail fields are set to "none". For a new id these placeholders are
            // stored as they are. For an existing id, updateCareer skips them, so only the ids,
            // names and surnames are written.
            CareerItem item = new CareerItem(listItem.getId(), listItem.getNameBn(), listItem.getNameEn(), listItem.getSurnameBn(),
                    listItem.getSurnameEn(), "none", "none", "none", "none", "none",
                    "none", "none", "none");
            insertCareer(item);
        }
    }

    public long insertCareer(CareerItem item) {
        // isFieldExist opens and releases the connection itself, and the insert below then opens
        // it again, so the check and the insert are two separate database uses.
        if (isFieldExist(item.getId())) {
            Logger.d(logTag, "insertCareerInfo() :: field exists: id=" + item.getId());
            return updateCareer(item);
        }

        ContentValues values = new ContentValues();
        values.put("_career_id", item.getId());
        values.put("_career_name_bn", item.getNameBn());
        values.put("_career_name_en", item.getNameEn());
        values.put("_career_sur_names_bn", item.getSurnameBn());
        values.put("_career_sur_names_en", item.getSurnameEn());
        values.put("_career_brief_bn", item.getBriefBn());
        values.put("_career_brief_en", item.getBriefEn());
        values.put("_jobs_bn", item.getJobBn());
        values.put("_jobs_en", item.getJobEn());
        values.put("_suc_stories_bn", item.getSucStoriesBn());
        values.put("_suc_stories_en", item.getSucStoriesEn());
        values.put("_req_bn", item.getReqBn());
        values.put("_req_en", item.getReqEn());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long ret = getDatabase().insert("career_table", null, values);
        releaseDatabase();

        Logger.d(logTag, "Insert Returned, ret=" + ret);
        return ret;
    }

    // Only fields that are not the "none" placeholder overwrite stored values.
    private long updateCareer(CareerItem item) {
        String where = "_career_id = ?";

        ContentValues values = new ContentValues();
        // Writing the key with its own value leaves the row's id unchanged. It also keeps the
        // values non-empty even when every other field is "none".
        values.put("_career_id", item.getId());

        if (!item.getNameBn().equals("none")) {
            values.put("_career_name_bn", item.getNameBn());
        }

        if (!item.getNameEn().equals("none")) {
            values.put("_career_name_en", item.getNameEn());
        }

        if (!item.getSurnameBn().equals("none")) {
            values.put("_career_sur_names_bn", item.getSurnameBn());
        }

        if (!item.getSurnameEn().equals("none")) {
            values.put("_career_sur_names_en", item.getSurnameEn());
        }

        if (!item.getBriefBn().equals("none")) {
            values.put("_career_brief_bn", item.getBriefBn());
        }

        if (!item.getBriefEn().equals("none")) {
            values.put("_career_brief_en", item.getBriefEn());
        }

        if (!item.getJobBn().equals("none")) {
            values.put("_jobs_bn", item.getJobBn());
        }

        if (!item.getJobEn().equals("none")) {
            values.put("_jobs_en", item.getJobEn());
        }

        if (!item.getSucStoriesBn().equals("none")) {
            values.put("_suc_stories_bn", item.getSucStoriesBn());
        }

        if (!item.getSucStoriesEn().equals("none")) {
            values.put("_suc_stories_en", item.getSucStoriesEn());
        }

        if (!item.getReqBn().equals("none")) {
            values.put("_req_bn", item.getReqBn());
        }

        if (!item.getReqEn().equals("none")) {
            values.put("_req_en", item.getReqEn());
        }

        // update returns the number of rows changed. Since the id is the primary key, that is 1
        // for a matching row.
        long ret = getDatabase().update("career_table", values, where, new String[]{"" + item.getId()});
        releaseDatabase();

        Logger.d(logTag, "Update Returned, ret=" + ret);
        return ret;
    }

    /**
     * Only the existence of a row is checked. The selected name column is never read, so a row
     * whose name is null still counts.
     */
    public boolean isFieldExist(int careerId) {
        String query = "SELECT _career_name_en FROM career_table"
                + " WHERE _career_id = ?";

        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{"" + careerId});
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
}
