/*
 * Keeps tutorial videos in one SQLite table, "tut_videos_table", and maps rows to and from the
 * TutVideo, VideoItem and UnlockedVideo models. Every public write is an upsert: an existence
 * check by video id picks either an insert of all sixteen columns or an update of a subset that
 * depends on the model type. Reads select whole rows and decode them by column position, so the
 * reader methods depend on the column order in createTable. Each database call opens the
 * connection through DatabaseManager and closes it again before returning, and list results are
 * sorted by ascending video id.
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
import org.welletra.DurbinStudent.model.UnlockedVideo;
import org.welletra.DurbinStudent.model.TutTopic;
import org.welletra.DurbinStudent.model.TutVideo;
import org.welletra.DurbinStudent.model.VideoItem;
import org.welletra.DurbinStudent.model.Category;
import org.welletra.DurbinStudent.model.VideoTimeStamp;
import org.json.JSONArray;
import org.json.JSONException;

public class TutVideoStore {

    private final Context context;
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String tag=this.getClass().getSimpleName();

    /**
     * The table is created here, so any store instance can be used for reads and writes as soon as
     * it is constructed.
     */
    public TutVideoStore(Context c){
        this.context=c;
        createTable();
    }


    /**
     * Column names for tut_videos_table. The readers below index columns by number, so these names
     * and the order they appear in createTable must stay in step with those indexes.
     */
    public static class TutVideoFields {

        public static final String ID = "_video_id";
        public static final String TOPIC_ID = "_video_topic_id";
        public static final String TITLE_BN = "_video_title_bn";
        public static final String TITLE_EN = "_video_title_en";
        public static final String DURATION = "_video_length";
        public static final String SEEN_YN = "_video_is_seen";
        public static final String PRICE = "_video_price_coins";
        public static final String UNLOCKED_YN = "_video_is_unlocked";
        public static final String DESCRIPTION = "_video_description";
        public static final String TUTOR_NAME = "_video_tutor";
        public static final String UPDATED_AT = "_video_updated_at";
        public static final String CREATED_AT = "_video_created_at";
        public static final String TIMESTAMPS_JSON = "_video_timestamps";
        public static final String YOUTUBE_VIDEO_ID = "_video_youtube_id";
        public static final String DAYS_REMAINING="_video_unlock_days_left";
        public static final String FILE_URL="_video_file_url";
    }

    /**
     * The declared order fixes the positions that SELECT * returns: 0 id, 1 topic, 2 Bangla title,
     * 3 English title, 4 YouTube id, 5 length, 6 seen, 7 price, 8 unlocked, 9 description, 10
     * tutor, 11 updated, 12 created, 13 timestamps JSON, 14 days left, 15 file url. Because of IF
     * NOT EXISTS, an existing table keeps its layout and this statement does nothing.
     */
    private void createTable(){

        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + "tut_videos_table"
                + "( " + TutVideoFields.ID + " INTEGER PRIMARY KEY, "
                + TutVideoFields.TOPIC_ID + " INTEGER, "
                + TutVideoFields.TITLE_BN + " TEXT, "
                + TutVideoFields.TITLE_EN + " TEXT, "
                + TutVideoFields.YOUTUBE_VIDEO_ID + " TEXT, "
                + TutVideoFields.DURATION + " INTEGER, "
                + TutVideoFields.SEEN_YN + " INTEGER, "
                + TutVideoFields.PRICE + " INTEGER, "
                + TutVideoFields.UNLOCKED_YN + " INTEGER, "
                + TutVideoFields.DESCRIPTION + " TEXT, "
                + TutVideoFields.TUTOR_NAME + " TEXT, "
                + TutVideoFields.UPDATED_AT + " TEXT, "
                + TutVideoFields.CREATED_AT + " TEXT, "
                + TutVideoFields.TIMESTAMPS_JSON + " TEXT, "
                + TutVideoFields.DAYS_REMAINING + " INTEGER, "
                + TutVideoFields.FILE_URL + " TEXT )");

        closeDatabase();
    }

    /**
     * Sorts in place by ascending id. The comparator subtracts ids, so for ids 7 and 3 it returns
     * 4 and 3 sorts first. A list with fewer than one element returns at once.
     */
    private static void sortTutVideos(ArrayList<TutVideo> al){
        if (al.size()<1) return;
        Collections.sort(al, new Comparator<TutVideo>() {
            public int compare(TutVideo tv1, TutVideo tv2) {
                return tv1.getId() - tv2.getId();
            }
        });
    }

    /**
     * Same ascending-id ordering as sortTutVideos, applied to the lighter VideoItem rows.
     */
    private static void sortTutVideoItems(ArrayList<VideoItem> al){
        if (al.size()<1) return;
        Collections.sort(al, new Comparator<VideoItem>() {
            public int compare(VideoItem vi1, VideoItem vi2) {
                return vi1.getId() - vi2.getId();
            }
        });
    }

    /**
     * Same ascending-id ordering, applied to UnlockedVideo rows built by getUnlockedVideos.
     */
    private static void sortUnlockedTutVideos(ArrayList<UnlockedVideo> al){
        if (al.size()<1) return;
        Collections.sort(al, new Comparator<UnlockedVideo>() {
            public int compare(UnlockedVideo tv1, UnlockedVideo tv2) {
                return tv1.getId() - tv2.getId();
            }
        });
    }


    /**
     * Existence test for the upsert methods. Only one column is selected, because the result rests
     * solely on whether moveToFirst finds any row for the id.
     */
    private boolean hasTutVideo(int id) {
        String query = "SELECT " + TutVideoFields.TOPIC_ID
                + " FROM " + "tut_videos_table"
                + " WHERE " + TutVideoFields.ID + " = ?";
        Cursor cursor=getDatabase().rawQuery(query,new String[] {""+id});
        boolean exist = (cursor.moveToFirst());
        cursor.close();
        closeDatabase();
        return exist;
    }


    /**
     * Every operation goes through this method, so each call must be matched by closeDatabase once
     * the work and its cursor are finished.
     */
    private SQLiteDatabase getDatabase(){
        return DatabaseManager.getInstance(context).openDatabase();
    }

    /**
     * Upsert for a full TutVideo. A null argument returns -1. An existing id returns the
     * updated-row count from updateTutVideo. Otherwise the new row id from SQLiteDatabase.insert
     * is returned, which is -1 if the insert fails.
     */
    public long insertTutVideo(TutVideo video){
        if (video==null) return -1L;


        if(hasTutVideo(video.getId())){
            Logger.d(tag,"insertTutVideo() :: field exists: id="+video.getId());
            return updateTutVideo(video);
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TutVideoFields.ID, video.getId());
        values.put(TutVideoFields.TOPIC_ID, video.getTopicId());
        values.put(TutVideoFields.TITLE_BN, video.getTitleBn());
        values.put(TutVideoFields.TITLE_EN, video.getTitleEn());
        values.put(TutVideoFields.YOUTUBE_VIDEO_ID, video.getYoutubeVideoId());
        values.put(TutVideoFields.DURATION, video.getLength());
        values.put(TutVideoFields.SEEN_YN, video.isSeen() ? 1 : 0);
        values.put(TutVideoFields.PRICE, video.getPriceInCoins());
        values.put(TutVideoFields.UNLOCKED_YN, video.isUnlocked() ? 1 : 0);
        values.put(TutVideoFields.DESCRIPTION, video.getDescription());
        values.put(TutVideoFields.TUTOR_NAME, video.getTutorName());
        values.put(TutVideoFields.UPDATED_AT, video.getUpdatedAt());
        values.put(TutVideoFields.CREATED_AT, video.getCreatedAt());
        // The timestamp list is stored as JSON text in column 13, which readTutVideo parses back
        // into a list.
        values.put(TutVideoFields.TIMESTAMPS_JSON, VideoTimeStamp.toJsonArray(video.getVideoTimeStampList()).toString());
        // New full rows always start with zero days remaining; only the UnlockedVideo path stores
        // a real value.
        values.put(TutVideoFields.DAYS_REMAINING,0);
        values.put(TutVideoFields.FILE_URL,video.getFileUrl());

        // Insert the new row, returning the row id of the new row
        long newRowId = getDatabase().insert("tut_videos_table", null, values);
        closeDatabase();
        Logger.d(tag,"Insert Returned, ret="+newRowId);
        return newRowId;
    }

    /**
     * For a TutVideo or an UnlockedVideo, the matching specific insert runs first and writes the
     * row. The existence check that follows then finds that row, so the method goes on to
     * updateTutVideoItem and returns its row count.
     */
    public long insertTutVideo(VideoItem vi){
        if (vi==null) return -1L;

        if (vi instanceof TutVideo)
            insertTutVideo((TutVideo)vi);
        else if (vi instanceof UnlockedVideo)
            insertTutUnlockedVideo((UnlockedVideo)vi);

        // A plain VideoItem reaches the insert below only when its id is new. An existing row is
        // updated through updateTutVideoItem.
        if(hasTutVideo(vi.getId())){
            Logger.d(tag,"insertTutVideo() :: field exists: id="+vi.getId());
            return updateTutVideoItem(vi);
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TutVideoFields.ID, vi.getId());
        values.put(TutVideoFields.TOPIC_ID, vi.getTopicId());
        values.put(TutVideoFields.TITLE_BN, vi.getTitleBn());
        values.put(TutVideoFields.TITLE_EN, vi.getTitleEn());
        values.put(TutVideoFields.YOUTUBE_VIDEO_ID, vi.getYoutubeVideoId());
        values.put(TutVideoFields.DURATION, vi.getLength());
        values.put(TutVideoFields.SEEN_YN, vi.isSeen() ? 1 : 0);
        values.put(TutVideoFields.PRICE, vi.getPriceInCoins());
        values.put(TutVideoFields.UNLOCKED_YN, vi.isUnlocked() ? 1 : 0);
        // VideoItem has no description, tutor or dates here, so empty strings are stored and
        // readTutVideo later reads them back as empty strings rather than null.
        values.put(TutVideoFields.DESCRIPTION, "");
        values.put(TutVideoFields.TUTOR_NAME, "");
        values.put(TutVideoFields.UPDATED_AT, "");
        values.put(TutVideoFields.CREATED_AT, "");
        // An empty timestamp list is serialized so that column 13 holds a JSON array, which
        // readTutVideo can parse.
        values.put(TutVideoFields.TIMESTAMPS_JSON, VideoTimeStamp.toJsonArray(new ArrayList<VideoTimeStamp>()).toString());
        values.put(TutVideoFields.DAYS_REMAINING,0);
        values.put(TutVideoFields.FILE_URL,vi.getFileUrl());

        // Insert the new row, returning the row id of the new row
        long newRowId = getDatabase().insert("tut_videos_table", null, values);
        closeDatabase();
        Logger.d(tag,"Insert Returned, ret="+newRowId);
        return newRowId;
    }

    /**
     * Upsert for an UnlockedVideo. It returns -1 for null, the update count when the id exists, or
     * the insert result otherwise.
     */
    public long insertTutUnlockedVideo(UnlockedVideo video){
        if (video==null) return -1L;

        if(hasTutVideo(video.getId())){
            Logger.d(tag,"insertTutUnlockedVideo() :: field exists: id="+video.getId());

            return updateUnlockedTutVideo(video);
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TutVideoFields.ID, video.getId());
        values.put(TutVideoFields.TOPIC_ID, video.getTopicId());
        values.put(TutVideoFields.TITLE_BN, video.getTitleBn());
        values.put(TutVideoFields.TITLE_EN, video.getTitleEn());
        values.put(TutVideoFields.YOUTUBE_VIDEO_ID, video.getYoutubeVideoId());
        values.put(TutVideoFields.DURATION, video.getLength());
        values.put(TutVideoFields.SEEN_YN, video.isSeen() ? 1 : 0);
        values.put(TutVideoFields.PRICE, video.getPriceInCoins());
        values.put(TutVideoFields.UNLOCKED_YN, video.isUnlocked() ? 1 : 0);
        values.put(TutVideoFields.DESCRIPTION, "");
        values.put(TutVideoFields.TUTOR_NAME, "");
        values.put(TutVideoFields.UPDATED_AT, "");
        values.put(TutVideoFields.CREATED_AT, "");
        values.put(TutVideoFields.TIMESTAMPS_JSON, VideoTimeStamp.toJsonArray(new ArrayList<VideoTimeStamp>()).toString());
        // Unlike the other insert paths, this one stores the video's own days-remaining count.
        values.put(TutVideoFields.DAYS_REMAINING,video.getDaysRemaining());
        values.put(TutVideoFields.FILE_URL,video.getFileUrl());

        // Insert the new row, returning the row id of the new row
        long newRowId = getDatabase().insert("tut_videos_table", null, values);
        closeDatabase();
        Logger.d(tag,"Insert Returned, ret="+newRowId);
        return newRowId;
    }

    /**
     * Rewrites every column from the TutVideo, including the timestamp JSON, and sets days
     * remaining back to 0 on each update. The returned value is the number of rows matched by id.
     */
    private long updateTutVideo(TutVideo video){

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TutVideoFields.ID, video.getId());
        values.put(TutVideoFields.TOPIC_ID, video.getTopicId());
        values.put(TutVideoFields.TITLE_BN, video.getTitleBn());
        values.put(TutVideoFields.TITLE_EN, video.getTitleEn());
        values.put(TutVideoFields.YOUTUBE_VIDEO_ID, video.getYoutubeVideoId());
        values.put(TutVideoFields.DURATION, video.getLength());
        values.put(TutVideoFields.SEEN_YN, video.isSeen() ? 1 : 0);
        values.put(TutVideoFields.PRICE, video.getPriceInCoins());
        values.put(TutVideoFields.UNLOCKED_YN, video.isUnlocked() ? 1 : 0);
        values.put(TutVideoFields.DESCRIPTION, video.getDescription());
        values.put(TutVideoFields.TUTOR_NAME, video.getTutorName());
        values.put(TutVideoFields.UPDATED_AT, video.getUpdatedAt());
        values.put(TutVideoFields.CREATED_AT, video.getCreatedAt());
        values.put(TutVideoFields.TIMESTAMPS_JSON, VideoTimeStamp.toJsonArray(video.getVideoTimeStampList()).toString());
        values.put(TutVideoFields.DAYS_REMAINING,0);
        values.put(TutVideoFields.FILE_URL,video.getFileUrl());

        // Update the existing row, returning the number of rows affected
        long ret = getDatabase().update("tut_videos_table", values, TutVideoFields.ID + " = ?",
                new String[]{""+video.getId()});
        closeDatabase();
        Logger.d(tag,"Update Returned, ret="+ret);
        return ret;
    }

    /**
     * Writes only the nine base columns. Description, tutor, dates, timestamps, days remaining and
     * file url keep whatever the row already held.
     */
    private long updateTutVideoItem(VideoItem vi){

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TutVideoFields.ID, vi.getId());
        values.put(TutVideoFields.TOPIC_ID, vi.getTopicId());
        values.put(TutVideoFields.TITLE_BN, vi.getTitleBn());
        values.put(TutVideoFields.TITLE_EN, vi.getTitleEn());
        values.put(TutVideoFields.YOUTUBE_VIDEO_ID, vi.getYoutubeVideoId());
        values.put(TutVideoFields.DURATION, vi.getLength());
        values.put(TutVideoFields.SEEN_YN, vi.isSeen() ? 1 : 0);
        values.put(TutVideoFields.PRICE, vi.getPriceInCoins());
        values.put(TutVideoFields.UNLOCKED_YN, vi.isUnlocked() ? 1 : 0);

        // Update the existing row, returning the number of rows affected
        long ret = getDatabase().update("tut_videos_table", values, TutVideoFields.ID + " = ?",
                new String[]{""+vi.getId()});
        closeDatabase();
        Logger.d(tag,"Update Returned, ret="+ret);
        return ret;
    }

    /**
     * Writes the base columns plus days remaining and file url. Description, tutor, dates and
     * timestamps in the existing row stay unchanged.
     */
    private long updateUnlockedTutVideo(UnlockedVideo video){

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(TutVideoFields.ID, video.getId());
        values.put(TutVideoFields.TOPIC_ID, video.getTopicId());
        values.put(TutVideoFields.TITLE_BN, video.getTitleBn());
        values.put(TutVideoFields.TITLE_EN, video.getTitleEn());
        values.put(TutVideoFields.YOUTUBE_VIDEO_ID, video.getYoutubeVideoId());
        values.put(TutVideoFields.DURATION, video.getLength());
        values.put(TutVideoFields.SEEN_YN, video.isSeen() ? 1 : 0);
        values.put(TutVideoFields.PRICE, video.getPriceInCoins());
        values.put(TutVideoFields.UNLOCKED_YN, video.isUnlocked() ? 1 : 0);
        values.put(TutVideoFields.DAYS_REMAINING,video.getDaysRemaining());
        values.put(TutVideoFields.FILE_URL,video.getFileUrl());

        // Update the existing row, returning the number of rows affected
        long ret = getDatabase().update("tut_videos_table", values, TutVideoFields.ID + " = ?",
                new String[]{""+video.getId()});
        closeDatabase();
        Logger.d(tag,"Update Returned, ret="+ret);
        return ret;
    }

    // The runnable is invoked directly, so the inserts happen on the calling thread
    public void insertTutVideos(final ArrayList<VideoItem> al){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (VideoItem video : al)
                        insertTutVideo(video);
                }
            }).run();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Upserts each UnlockedVideo in list order on the calling thread. An exception stops the loop
     * and is only printed, so items after the failing one are skipped.
     */
    public void insertTutUnlockedVideos(final ArrayList<UnlockedVideo> al){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (UnlockedVideo video : al)
                        insertTutUnlockedVideo(video);
                }
            }).run();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns null when no row has this id. Otherwise the first matching row is decoded as a full
     * TutVideo.
     */
    public TutVideo getTutVideo(int id){
        String query = "SELECT * FROM "
                + "tut_videos_table"
                + " WHERE " + TutVideoFields.ID + " = ? ";

        Cursor cursor = getDatabase().rawQuery(query,
                new String[]{""+id});

        TutVideo video=null;

        if (cursor.moveToFirst()) {
            video=readTutVideo(cursor);
        }

        cursor.close();
        closeDatabase();
        return video;
    }

    /**
     * Returns every video for one topic, decoded in full and sorted by ascending id. If nothing
     * matches, the list is empty rather than null.
     */
    public ArrayList<TutVideo> getAllTutVideos(int topicId){
        String query = "SELECT * FROM "
                + "tut_videos_table"
                + " WHERE " + TutVideoFields.TOPIC_ID + " = ? ";

        Cursor cursor = getDatabase().rawQuery(query,
                new String[]{""+topicId});

        ArrayList<TutVideo> videoList = new ArrayList<>();

        // The do/while loop runs only after moveToFirst succeeds, so each row is read exactly once
        // and an empty cursor adds nothing.
        if (cursor.moveToFirst()) {
            do {
                videoList.add(readTutVideo(cursor));
            }while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        sortTutVideos(videoList);
        return videoList;
    }

    /**
     * Same topic filter and ordering as getAllTutVideos, but builds lighter VideoItem objects
     * without description, tutor, dates or timestamps.
     */
    public ArrayList<VideoItem> getAllTutVideosLi(int topicId){
        String query = "SELECT * FROM "
                + "tut_videos_table"
                + " WHERE " + TutVideoFields.TOPIC_ID + " = ? ";

        Cursor cursor = getDatabase().rawQuery(query,
                new String[]{""+topicId});

        ArrayList<VideoItem> videoList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                videoList.add(readTutVideoItem(cursor));
            }while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        sortTutVideoItems(videoList);
        return videoList;
    }

    /**
     * Selects rows whose unlocked flag is stored as 1, the value every write path uses for true.
     */
    public ArrayList<UnlockedVideo> getUnlockedVideos(){

        String query = "SELECT * FROM "
                + "tut_videos_table"
                + " WHERE " + TutVideoFields.UNLOCKED_YN + " = 1 ";

        Cursor cursor = getDatabase().rawQuery(query, null);

        ArrayList<UnlockedVideo> videoList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // Each row triggers its own topic and category lookups inside
                // readUnlockedTutVideo, while this cursor is still open.
                videoList.add(readUnlockedTutVideo(cursor));
            }while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        sortUnlockedTutVideos(videoList);
        return videoList;
    }


    /**
     * Builds a TutVideo from a row in the createTable column layout. Note the constructor takes
     * the file url from column 15 in sixth position, between the YouTube id and the length.
     */
    private static TutVideo readTutVideo(Cursor cursor) {
        ArrayList<VideoTimeStamp> tsl=new ArrayList<>();
        try {
            // A null or empty column 13 is treated as an empty JSON array. Malformed JSON is
            // printed and leaves tsl as the empty list created above, so the video is still
            // returned.
            String tsljson = cursor.getString(13);
            tsl = VideoTimeStamp.parseTimeStampList((tsljson == null || tsljson.length() < 1) ? new JSONArray() : new JSONArray(tsljson));
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The flags were stored as 1 or 0, so comparing with 1 turns any other stored value into
        // false.
        return new TutVideo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(15),
                cursor.getInt(5), cursor.getInt(6) == 1,
                cursor.getInt(7), cursor.getInt(8) == 1 ,
                cursor.getString(9), cursor.getString(10), cursor.getString(11),
                cursor.getString(12), tsl);
    }

    /**
     * Reads only columns 0 to 8 and 15. The remaining columns are ignored, which matches what
     * updateTutVideoItem writes.
     */
    private static VideoItem readTutVideoItem(Cursor cursor) {
        return new VideoItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(15),
                cursor.getInt(5), cursor.getInt(6) == 1,
                cursor.getInt(7), cursor.getInt(8) == 1);
    }

    /**
     * Resolves the topic from column 1, then the category from that topic's category id. The topic
     * lookup result is dereferenced, so every unlocked row's topic id must resolve to a topic.
     * Column 14 supplies the days remaining.
     */
    private UnlockedVideo readUnlockedTutVideo(Cursor cursor) {
        TutTopic topic=new TutTopicDao(context).getTutTopic(cursor.getInt(1));
        Category category=new TutCategoryDao(context).getTutCategory(topic.getCategoryId());
        return new UnlockedVideo(cursor.getInt(0), category, topic,
                cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(15), cursor.getInt(5),
                cursor.getInt(6) == 1, cursor.getInt(7),
                cursor.getInt(8) == 1,
                cursor.getInt(14));
    }

    /**
     * Pairs with getDatabase. Each method calls this only after its cursor is closed, so no cursor
     * outlives the connection it was opened on.
     */
    private void closeDatabase(){
        DatabaseManager.getInstance(context).closeDatabase();
    }
}
