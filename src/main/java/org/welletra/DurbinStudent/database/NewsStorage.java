/*
 * Caches News items in a SQLite table with one row per news id, holding Bangla and English titles
 * and bodies, timestamps, media links, counters and flags stored as 0/1 integers. The constructor
 * creates the table if it is missing, so any method can run right after construction. insertNews
 * is the public write path: it checks doesFieldExist, then either inserts a new row or hands off
 * to updateNews, which merges the item with the stored row. Reads rebuild items through
 * News.parseCursorToNews, and the list methods sort them by descending id. Each query gets the
 * database from DatabaseManager and hands it back through closeDatabase after its cursor is
 * closed.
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
import org.welletra.DurbinStudent.model.News;

public class NewsStorage {
    /**
     * Column names shared by createTable, both ContentValues builders and the WHERE clauses. A
     * table that already exists keeps its old columns, because creation uses IF NOT EXISTS.
     */
    private static final String TABLE_NEWS = "news_table";
    private static final String CONTENT_NEWS_ID = "_news_id";
    private static final String CONTENT_NEWS_TITLE_BN = "_news_title_bn";
    private static final String CONTENT_NEWS_TITLE_EN = "_news_title_en";
    private static final String CONTENT_NEWS_BODY_BN = "_news_body_bn";
    private static final String CONTENT_NEWS_BODY_EN = "_news_body_en";
    private static final String CONTENT_NEWS_UPDATED_AT = "_updated_at";
    private static final String CONTENT_NEWS_CREATED_AT = "_created_at";
    private static final String CONTENT_NEWS_IMG_URL = "_img_url";
    private static final String CONTENT_NEWS_VIDEO_URL = "_video_url";
    private static final String CONTENT_NEWS_READ_COUNT = "_read_count";
    private static final String CONTENT_NEWS_REACH_COUNT = "_reach_count";
    private static final String CONTENT_NEWS_SHARE_COUNT = "_share_count";
    private static final String CONTENT_NEWS_LIKE_COUNT = "_like_count";
    private static final String CONTENT_NEWS_IS_BOOKMARKED = "_is_bookmarked";
    private static final String CONTENT_NEWS_IS_READ = "_is_read";
    private static final String CONTENT_NEWS_IS_LIKED = "_is_liked";
    private static final String CONTENT_NEWS_IS_HIGHLIGHTED = "_is_highlighted";
    private static final String CONTENT_VIDEO_SPONSOR_NAME = "_sponsor_name";

    /**
     * Tag for Logger messages, taken from the runtime class name.
     */
    private final String logTag = this.getClass().getSimpleName();

    private final Context context;

    /**
     * createTable runs on every construction, and IF NOT EXISTS makes repeat calls a no-op on an
     * existing table.
     */
    public NewsStorage(Context context) {
        this.context = context;
        createTable();
    }

    /**
     * Reached only from insertNews, after doesFieldExist found the row, so getNews is expected to
     * return the stored item here. Every column is overwritten with the incoming values except the
     * two bodies.
     */
    private long updateNews(News news) {
        News jn = getNews(news.getId());

        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTENT_NEWS_ID, news.getId());
        contentValues.put(CONTENT_NEWS_TITLE_BN, news.getNewsHeadlineBn());
        contentValues.put(CONTENT_NEWS_TITLE_EN, news.getNewsHeadlineEn());
        // Keeps the longer body. A stored 800-character body is not replaced by an incoming
        // 150-character one, but a longer incoming body wins. On equal length the stored text
        // stays, because the test is strict.
        contentValues.put(CONTENT_NEWS_BODY_BN, jn.getNewsBodyBn().length() < news.getNewsBodyBn().length() ? news.getNewsBodyBn() : jn.getNewsBodyBn());
        contentValues.put(CONTENT_NEWS_BODY_EN, jn.getNewsBodyEn().length() < news.getNewsBodyEn().length() ? news.getNewsBodyEn() : jn.getNewsBodyEn());
        contentValues.put(CONTENT_NEWS_UPDATED_AT, news.getUpdatedAt());
        contentValues.put(CONTENT_NEWS_CREATED_AT, news.getCreatedAt());
        contentValues.put(CONTENT_NEWS_IMG_URL, news.getImgUrl());
        contentValues.put(CONTENT_NEWS_VIDEO_URL, news.getVideoId());
        contentValues.put(CONTENT_NEWS_READ_COUNT, news.getReadCount());
        contentValues.put(CONTENT_NEWS_REACH_COUNT, news.getReachCount());
        contentValues.put(CONTENT_NEWS_SHARE_COUNT, news.getShareCount());
        contentValues.put(CONTENT_NEWS_LIKE_COUNT, news.getLikeCount());
        contentValues.put(CONTENT_NEWS_IS_BOOKMARKED, news.isBookmarked() ? 1 : 0);
        contentValues.put(CONTENT_NEWS_IS_READ, news.isRead() ? 1 : 0);
        contentValues.put(CONTENT_NEWS_IS_LIKED, news.isLiked() ? 1 : 0);
        contentValues.put(CONTENT_NEWS_IS_HIGHLIGHTED, news.isHighlighted() ? 1 : 0);
        contentValues.put(CONTENT_VIDEO_SPONSOR_NAME, news.getSponsorProvider());

        // SQLiteDatabase.update returns the number of rows changed, which is 1 for an existing id.
        // It is not a row id, so insertNews returns a count on this path.
        long ret = openDatabase().update(TABLE_NEWS, contentValues, CONTENT_NEWS_ID + " = ?", new String[]{"" + news.getId()});
        closeDatabase();

        Logger.d(logTag, "Update Returned, ret=" + ret);
        return ret;
    }

    /**
     * SELECT * in the read methods returns the columns in the order declared here.
     */
    private void createTable() {
        String createTableQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NEWS + "( "
                + CONTENT_NEWS_ID + " INTEGER PRIMARY KEY, "
                + CONTENT_NEWS_TITLE_BN + " TEXT, "
                + CONTENT_NEWS_TITLE_EN + " TEXT, "
                + CONTENT_NEWS_BODY_BN + " TEXT, "
                + CONTENT_NEWS_BODY_EN + " TEXT, "
                + CONTENT_NEWS_UPDATED_AT + " TEXT, "
                + CONTENT_NEWS_CREATED_AT + " TEXT, "
                + CONTENT_NEWS_IMG_URL + " TEXT, "
                + CONTENT_NEWS_VIDEO_URL + " TEXT, "
                + CONTENT_NEWS_READ_COUNT + " INTEGER, "
                + CONTENT_NEWS_REACH_COUNT + " INTEGER, "
                + CONTENT_NEWS_SHARE_COUNT + " INTEGER, "
                + CONTENT_NEWS_LIKE_COUNT + " INTEGER, "
                + CONTENT_NEWS_IS_BOOKMARKED + " INTEGER, "
                + CONTENT_NEWS_IS_READ + " INTEGER, "
                + CONTENT_NEWS_IS_LIKED + " INTEGER, "
                + CONTENT_NEWS_IS_HIGHLIGHTED + " INTEGER, "
                + CONTENT_VIDEO_SPONSOR_NAME + " TEXT"
                + " )";

        openDatabase().execSQL(createTableQuery);
        closeDatabase();
    }

    /**
     * Sorts in place, highest id first. An empty list returns without sorting.
     */
    private void sortNews(ArrayList<News> newsArrayList) {
        if (newsArrayList.size() < 1)
            return;

        Comparator<News> comparator = new Comparator<News>() {
            @Override
            public int compare(News jn1, News jn2) {
                // The result is negative when jn1 has the larger id. For ids 9 and 4, 4 - 9 = -5,
                // so 9 is placed before 4.
                return jn2.getId() - jn1.getId();
            }
        };

        Collections.sort(newsArrayList, comparator);
    }

    /**
     * Delegates to the shared DatabaseManager. Every caller in this class pairs it with
     * closeDatabase once its work is done.
     */
    private SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance(context).openDatabase();
    }

    private void closeDatabase() {
        DatabaseManager.getInstance(context).closeDatabase();
    }

    /**
     * Tests whether a row with this id exists. Only the title column is selected, since only the
     * presence of a row matters. Both branches close the cursor and the database before returning.
     */
    public boolean doesFieldExist(int id) {
        String sql = "SELECT " + CONTENT_NEWS_TITLE_EN + " FROM " + TABLE_NEWS + " WHERE " + CONTENT_NEWS_ID + " = ?";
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

    /**
     * Filters on the stored 0/1 flag, so only rows saved with isBookmarked true are returned.
     * Ordering comes from sortNews, not from SQL.
     */
    public ArrayList<News> getBookmarkedNewsList() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NEWS + " WHERE " + CONTENT_NEWS_IS_BOOKMARKED + " = 1", null);
        ArrayList<News> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                News news = News.parseCursorToNews(cursor);
                list.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        sortNews(list);
        return list;
    }

    /**
     * Returns null when no row has this id. With a primary key, at most one row can match.
     */
    public News getNews(int newsId) {
        String sql = "SELECT * FROM " + TABLE_NEWS + " WHERE " + CONTENT_NEWS_ID + " = ? ";

        Cursor cursor = openDatabase().rawQuery(sql, new String[]{"" + newsId});
        News news = null;
        {
            if (cursor.moveToFirst())
                news = News.parseCursorToNews(cursor);
        }
        cursor.close();
        closeDatabase();
        return news;
    }

    /**
     * Loads every cached row, then sorts newest id first. An empty table gives an empty list.
     */
    public ArrayList<News> getNewsList() {
        Cursor cursor = openDatabase().rawQuery("SELECT * FROM " + TABLE_NEWS, null);
        ArrayList<News> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                News news = News.parseCursorToNews(cursor);
                list.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        sortNews(list);
        return list;
    }

    /**
     * @param news is the model to be inserted
     * @return -1L if couldn't be stored, else the result of the insert or update
     */
    public long insertNews(News news) {
        // Input validation check
        if (news == null) return -1L;

        // Check if it exists already, if so, update it
        if (doesFieldExist(news.getId())) {
            // An existing id goes through updateNews, because a plain insert of the same id would
            // be rejected by the primary key.
            Logger.d(logTag, "insertNews() :: field exists: id=" + news.getId());
            return updateNews(news);
        }

        // Unlike updateNews, a new row stores both bodies exactly as given.
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTENT_NEWS_ID, news.getId());
        contentValues.put(CONTENT_NEWS_TITLE_BN, news.getNewsHeadlineBn());
        contentValues.put(CONTENT_NEWS_TITLE_EN, news.getNewsHeadlineEn());
        contentValues.put(CONTENT_NEWS_BODY_BN, news.getNewsBodyBn());
        contentValues.put(CONTENT_NEWS_BODY_EN, news.getNewsBodyEn());
        contentValues.put(CONTENT_NEWS_UPDATED_AT, news.getUpdatedAt());
        contentValues.put(CONTENT_NEWS_CREATED_AT, news.getCreatedAt());
        contentValues.put(CONTENT_NEWS_IMG_URL, news.getImgUrl());
        contentValues.put(CONTENT_NEWS_VIDEO_URL, news.getVideoId());
        contentValues.put(CONTENT_NEWS_READ_COUNT, news.getReadCount());
        contentValues.put(CONTENT_NEWS_REACH_COUNT, news.getReachCount());
        contentValues.put(CONTENT_NEWS_SHARE_COUNT, news.getShareCount());
        contentValues.put(CONTENT_NEWS_LIKE_COUNT, news.getLikeCount());
        contentValues.put(CONTENT_NEWS_IS_BOOKMARKED, news.isBookmarked() ? 1 : 0);
        contentValues.put(CONTENT_NEWS_IS_READ, news.isRead() ? 1 : 0);
        contentValues.put(CONTENT_NEWS_IS_LIKED, news.isLiked() ? 1 : 0);
        contentValues.put(CONTENT_NEWS_IS_HIGHLIGHTED, news.isHighlighted() ? 1 : 0);
        contentValues.put(CONTENT_VIDEO_SPONSOR_NAME, news.getSponsorProvider());

        // insert returns the new row id, or -1 when SQLite rejects the row.
        long ret = openDatabase().insert(TABLE_NEWS, null, contentValues);
        closeDatabase();

        Logger.d(logTag, "Insert Returned, ret=" + ret);
        return ret;
    }
}
