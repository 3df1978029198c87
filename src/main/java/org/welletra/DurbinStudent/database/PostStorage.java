/*
 * Caches Post objects in a SQLite table keyed by post id. Each row stores the whole post as JSON
 * text beside its target class and a 0/1 followed flag. insertPost upserts through hasPost and
 * updatePost, serializing with toJsonObj, and readPost turns a row back into a Post with
 * Post.parsePostItem. The three list methods each read the whole table, filter in Java on the
 * parsed post, and sort with sortPosts, highest id first. limitCacheSize deletes older posts when
 * the table grows past its limits, and dropTable empties it.
 */
package org.welletra.DurbinStudent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.Post;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("All")
public class PostStorage {
    /**
     * Tag passed to Logger for every message from this class.
     */
    private static final String logTag = "e";

    private static final String TABLE_POST = "sg_post_table";
    private static final String CONTENT_POST_ID = "_post_id";
    private static final String CONTENT_POST_CLASS = "_post_class";
    private static final String CONTENT_POST_FOLLOWED = "_post_followed";
    /**
     * readPost reads this column by position 3, so it must stay the fourth column in createTable.
     */
    private static final String CONTENT_POST_ITSELF = "_post_itself";

    private Context context;

    public PostStorage(Context context) {
        this.context = context;
        createTable();
    }

    /**
     * Orders by id: p1 - p2 for ascending, negated for descending. For ids 5 and 8 in descending
     * order, -(5 - 8) = 3, so 8 sorts before 5.
     */
    private static int compareById(final boolean getAscending, Post p1, Post p2) {
        int val = p1.getId() - p2.getId();

        if (getAscending)
            return val;
        else
            return -val;
    }

    /**
     * Rewrites the class, followed flag and JSON of the row with this id and returns the
     * changed-row count. A JSONException returns -1 before the database is opened.
     */
    private long updatePost(Post item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTENT_POST_ID, item.getId());
        contentValues.put(CONTENT_POST_CLASS, item.getTargetClass());
        contentValues.put(CONTENT_POST_FOLLOWED, item.isFollowing() ? 1 : 0);

        try {
            contentValues.put(CONTENT_POST_ITSELF, item.toJsonObj().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return -1L;
        }

        long ret = openDatabase().update(TABLE_POST, contentValues, CONTENT_POST_ID + " = ?", new String[]{"" + item.getId()});
        closeDatabase();

        Logger.d(logTag, "Update's gonna return : ret=" + ret);
        return ret;
    }

    /**
     * Under SELECT *, index 3 is the JSON column because of the column order in createTable. Text
     * that fails to parse gives null, and callers skip null posts.
     */
    private Post readPost(Cursor cursor) {
        Post post;
        try {
            JSONObject jsonObject = new JSONObject(cursor.getString(3));
            post = Post.parsePostItem(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            post = null;
        }

        return post;
    }

    private void createTable() {
        String createTableQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_POST + "( "
                + CONTENT_POST_ID + " INTEGER PRIMARY KEY, "
                + CONTENT_POST_CLASS + " INTEGER, "
                + CONTENT_POST_FOLLOWED + " INTEGER, "
                + CONTENT_POST_ITSELF + " TEXT"
                + " )";

        openDatabase().execSQL(createTableQuery);
        closeDatabase();
    }

    /**
     * Sorts in place using compareById. Every caller here passes false, so the highest id comes
     * first.
     */
    private void sortPosts(ArrayList<Post> postArrayList, boolean isAscending) {
        Collections.sort(postArrayList, (p1, p2) -> compareById(isAscending, p1, p2));
    }

    /**
     * Checks presence with a single column. Both branches close the cursor and the database.
     */
    private boolean hasPost(int id) {
        String sql = String.format("SELECT %s FROM %s WHERE %s = ?", CONTENT_POST_ITSELF, TABLE_POST, CONTENT_POST_ID);
        Cursor cursor = openDatabase().rawQuery(sql, new String[]{"" + id});

        if (cursor.moveToFirst()) {
            cursor.close();
            closeDatabase();
            return true;
        } else {
            cursor.close();
            closeDatabase();
            return false;
        }
    }

    private SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void closeDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }

    /**
     * Removes the row with this id. If no row matches, nothing changes and no error is raised.
     */
    public void deletePost(int postId) {
        String deleteQuery = "DELETE FROM " + TABLE_POST + " WHERE " + CONTENT_POST_ID + " = " + postId;
        openDatabase().execSQL(deleteQuery);
        closeDatabase();
    }

    /**
     * Dropping and then recreating the table leaves it empty with the current schema.
     */
    public void dropTable() {
        SQLiteDatabase db = openDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST);
        closeDatabase();
        createTable();
    }

    /**
     * The followed test uses isFollowing from the parsed JSON, not the stored followed column.
     * Rows whose JSON fails to parse are left out.
     */
    public ArrayList<Post> getFollowedPostList() {
        String sql = "SELECT * FROM " + TABLE_POST;

        Cursor cursor = openDatabase().rawQuery(sql, null);
        ArrayList<Post> postArrayList = new ArrayList<>();
        {
            // Read the cursor items
            if (cursor.moveToFirst()) {
                // The logged count is every row in the table, taken before filtering.
                Logger.e(logTag, "#Followed post queried: " + cursor.getCount());

                do {
                    Post post = readPost(cursor);
                    if (post != null && post.isFollowing())
                        postArrayList.add(post);

                } while (cursor.moveToNext());
            } else
                Logger.e(logTag, "Cursor couldn't be moved to first !!!");
        }
        cursor.close();
        closeDatabase();

        sortPosts(postArrayList, false);
        return postArrayList;
    }

    /**
     * Keeps posts whose target class is strictly below targetClass. For example, targetClass 7
     * keeps classes 1 to 6 and drops 7.
     */
    public ArrayList<Post> getJuniorPostList(int targetClass) {
        String sql = "SELECT * FROM " + TABLE_POST;

        Cursor cursor = openDatabase().rawQuery(sql, null);
        ArrayList<Post> postArrayList = new ArrayList<>();
        {
            // Read the cursor items
            if (cursor.moveToFirst()) {
                Logger.e(logTag, "#Junior post queried: " + cursor.getCount());

                do {
                    Post post = readPost(cursor);
                    if (post != null && post.getTargetClass() < targetClass)
                        postArrayList.add(post);

                } while (cursor.moveToNext());
            } else
                Logger.e(logTag, "Cursor couldn't be moved to first !!!");
        }
        cursor.close();
        closeDatabase();

        sortPosts(postArrayList, false);
        return postArrayList;
    }

    /**
     * Keeps only posts whose target class equals targetClass.
     */
    public ArrayList<Post> getOwnPostList(int targetClass) {
        String sql = "SELECT * FROM " + TABLE_POST;

        Cursor cursor = openDatabase().rawQuery(sql, null);
        ArrayList<Post> postArrayList = new ArrayList<>();
        {
            // Read the cursor items
            if (cursor.moveToFirst()) {
                do {
                    Post post = readPost(cursor);
                    if (post != null && post.getTargetClass() == targetClass)
                        postArrayList.add(post);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        closeDatabase();

        sortPosts(postArrayList, false);
        return postArrayList;
    }

    /**
     * @param item is the model to be inserted
     * @return -1L if couldn't be stored, else the result of the insert or update
     */

    public long insertPost(Post item) {
        // Input validation check
        if (item == null) return -1L;

        // Check if it exists already, if so, update it
        if (hasPost(item.getId())) {
            // An existing id goes to updatePost, because a plain insert of the same id would be
            // rejected by the primary key.
            Logger.d(logTag, "insertPost : Existing id = " + item.getId());
            return updatePost(item);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTENT_POST_ID, item.getId());
        contentValues.put(CONTENT_POST_CLASS, item.getTargetClass());
        contentValues.put(CONTENT_POST_FOLLOWED, item.isFollowing() ? 1 : 0);

        // Serialization fails before the database is touched, so a -1 from here leaves the table
        // unchanged.
        try {
            contentValues.put(CONTENT_POST_ITSELF, item.toJsonObj().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return -1L;
        }

        long ret = openDatabase().insert(TABLE_POST, null, contentValues);
        closeDatabase();

        Logger.d(logTag, "Insert Returned, ret=" + ret);
        return ret;
    }

    /**
     * presentStudentClass decides which posts count as same-class and which as lower-class in the
     * limits below. The database handle stays open for the whole scan and trim.
     */
    public void limitCacheSize(int presentStudentClass) {
        SQLiteDatabase db = openDatabase();

        String sql = "SELECT * FROM " + TABLE_POST;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            // Trim only when the table holds more than 1600 posts
            if (cursor.getCount() > 800 * 2) {
                // Unparseable rows are not collected, so they are never counted or deleted here.
                ArrayList<Post> postArrayList = new ArrayList<>();
                do {
                    Post post = readPost(cursor);
                    if (post != null)
                        postArrayList.add(post);
                } while (cursor.moveToNext());

                // Newest ids come first, so the posts beyond the limits are the oldest ones.
                sortPosts(postArrayList, false);

                // Counters for same-class, lower-class and followed posts. A post in a higher
                // class adds only to the followed count, and only if it is followed.
                int sameClassLen = 0, lowerClassLen = 0, followedLen = 0;
                for (Post post : postArrayList) {
                    int cls = post.getTargetClass();

                    if (cls == presentStudentClass)
                        ++sameClassLen;
                    else if (cls < presentStudentClass)
                        ++lowerClassLen;

                    if (post.isFollowing())
                        ++followedLen;

                    // Once any category is over its limit, delete the post
                    int postId = post.getId();
                    // The counters never decrease, so once any of them passes 1600, every later
                    // (older) post is deleted, whatever its category. For example, 1700 posts all
                    // in the present class keep the newest 1600 and delete the other 100. By
                    // contrast, 1000 same-class plus 700 lower-class posts, none followed, delete
                    // nothing.
                    if (sameClassLen > 1600 || lowerClassLen > 1600 || followedLen > 1600) {
                        // The loop walks the in-memory list, not the cursor, so deleting rows by
                        // id does not disturb the iteration.
                        int delCount = db.delete(TABLE_POST, CONTENT_POST_ID + " = " + postId, null);
                        if (delCount > 0)
                            Logger.i(logTag, "Extra post deleted with id=" + postId);
                    }
                }
            }
        }
        // The cursor and database are closed whether or not any trimming happened.
        cursor.close();
        closeDatabase();
    }
}
