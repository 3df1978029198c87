/*
 * Stores subject records in subject_table and reads them back filtered by a user's class and
 * group. The constructor creates the table if it is absent, so every later call can assume it
 * exists. Each method gets the database from DatabaseManager and hands it back before returning.
 * insertSubject switches to an update when the id is already stored, which makes it an upsert.
 * Rows map to SubjectItem by column position, so the column order in createTable and the indices
 * in subjectFromCursor must change together.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.SubjectItem;

public class SubjectDao {
	private final String tag = getClass().getSimpleName();
	private final Context context;

	public SubjectDao(Context context) {
		this.context = context;
		createTable();
	}

	/**
	 * Overwrites every column of the row whose _subject_id matches the item's id and returns the
	 * number of rows changed, 0 if none matched.
	 */
	private long updateSubject(SubjectItem subjectItem) {
		ContentValues values = new ContentValues();
		values.put("_subject_id", subjectItem.getId());
		values.put("_subject_class", subjectItem.getSubjectClass());
		values.put("_subject_group", subjectItem.getSubjectGroup());
		values.put("_subject_name_en", subjectItem.getSubjectNameEn());
		values.put("_subject_name_bn", subjectItem.getSubjectNameBn());
		values.put("_subject_img_url", subjectItem.getImgUrl());
		values.put("_subject_type", subjectItem.getType());

		SQLiteDatabase db = acquireDatabase();

		long ret = db.update("subject_table", values, "_subject_id = ?",
				new String[] { "" + subjectItem.getId() });

		releaseDatabase();
		Logger.d(tag, "Update Returned, ret=" + ret);
		return ret;
	}

	/**
	 * Reads by position, matching the createTable order: 0 id, 1 class, 2 group, 3 name_bn, 4
	 * name_en, 5 image URL, 6 type; reordering the schema silently shifts these fields.
	 */
	private SubjectItem subjectFromCursor(Cursor cursor) {
		return new SubjectItem(cursor.getInt(0), cursor.getString(3),
				cursor.getString(4), cursor.getInt(1), cursor.getInt(2),
				cursor.getString(5), cursor.getInt(6));
	}

	private void createTable() {
		SQLiteDatabase db = acquireDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS subject_table("
				+ " _subject_id INTEGER PRIMARY KEY,"
				+ " _subject_class INTEGER," + " _subject_group INTEGER,"
				+ " _subject_name_bn TEXT," + " _subject_name_en TEXT,"
				+ " _subject_img_url TEXT," + " _subject_type TEXT" + " )");
		releaseDatabase();
	}

	/**
	 * Every caller in this class pairs this with releaseDatabase before it returns.
	 */
	private SQLiteDatabase acquireDatabase() {
		return DatabaseManager.getInstance(context).openDatabase();
	}

	private void releaseDatabase() {
		DatabaseManager.getInstance(context).closeDatabase();
	}

	/**
	 * Recreates the empty table right after dropping it, so this instance and later queries still
	 * find subject_table.
	 */
	public void dropTable() {
		SQLiteDatabase db = acquireDatabase();
		db.execSQL("DROP TABLE IF EXISTS subject_table");
		releaseDatabase();
		createTable();
	}

	public ArrayList<SubjectItem> getSubjectList(int userClass, int userGroup) {
		SQLiteDatabase db = acquireDatabase();
		String q = "SELECT * FROM subject_table WHERE _subject_class="
				+ userClass;
		// Fetches every row; class and group filtering is done in Java below.
		Cursor cursor = db.rawQuery("SELECT * FROM subject_table", null);

		ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
		if (cursor.moveToFirst()) {
			do {
				SubjectItem item = subjectFromCursor(cursor);
				int grp = item.getSubjectGroup();
				int cls = item.getSubjectClass();
				// Keeps an item only for the user's class, and then when its group is 0 or when
				// the class uses groups and the group matches; e.g. userClass 9, userGroup 2 keeps
				// class 9 rows with group 0, keeps group 2 if class 9 has groups, and drops group
				// 3 and every class 8 row.
				if ((cls == userClass) // if user class matches with item
						&& ((AppUtils.isUserClassHasGroup(cls) && grp == userGroup) || grp == 0)) {
					subjectItems.add(item);
				}
			} while (cursor.moveToNext());
		} else {
			// An empty table only logs here; the caller still gets an empty list, never null.
			Logger.e(tag, "Cursor can't be moved to first.");
		}

		cursor.close();
		releaseDatabase();

		return subjectItems;
	}

	/**
	 * Upsert: a known id goes to updateSubject and its affected-row count is returned; otherwise
	 * the new row id from insert, or -1 if the insert fails.
	 */
	public long insertSubject(SubjectItem item) {
		// Insert Row
		if (isFieldExist(item.getId())) {
			Logger.d(tag, "insertSubject() :: field exists: id=" + item.getId());
			return updateSubject(item);
		}

		ContentValues values = new ContentValues();
		values.put("_subject_id", item.getId());
		values.put("_subject_class", item.getSubjectClass());
		values.put("_subject_group", item.getSubjectGroup());
		values.put("_subject_name_en", item.getSubjectNameEn());
		values.put("_subject_name_bn", item.getSubjectNameBn());
		values.put("_subject_img_url", item.getImgUrl());
		values.put("_subject_type", item.getType());

		SQLiteDatabase db = acquireDatabase();

		long ret = db.insert("subject_table", null, values);

		releaseDatabase();
		Logger.d(tag, "Insert Returned, ret=" + ret);

		return ret;
	}

	/**
	 * True when at least one row has this id; the cursor and database are released on both
	 * branches before returning.
	 */
	public boolean isFieldExist(int itemId) {

		String sql = "SELECT _subject_name_bn FROM subject_table WHERE _subject_id = ?";
		SQLiteDatabase db = acquireDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { "" + itemId });

		if (cursor.moveToFirst()) {
			cursor.close();
			releaseDatabase();
			return true;
		}
		cursor.close();
		releaseDatabase();

		return false;
	}
}
