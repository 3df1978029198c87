/*
 * Opens the single SQLite file used by the DAO classes and handles version changes. onCreate does
 * nothing, and onUpgrade drops the listed tables. Each DAO recreates its own table with CREATE
 * TABLE IF NOT EXISTS the first time it is built after an upgrade.
 */
package org.welletra.DurbinStudent.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "durbin_student.db";

    /**
     * If the stored database version is lower than this number, SQLiteOpenHelper calls onUpgrade
     * when the database is next opened.
     */
    private static final int DATABASE_VERSION = 61;

    public DatabaseHelper (Context context) {
        super(context , DATABASE_NAME , null , DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /*tables should be created in corresponding DAO classes*/
    }

    @Override
    public void onUpgrade(SQLiteDatabase db , int oldVersion , int newVersion) {
        // Every listed table is dropped on any upgrade, whatever oldVersion is, so all stored rows
        // are lost. Tables not on this list keep their data.
        db.execSQL("DROP TABLE IF EXISTS career_table");
        db.execSQL("DROP TABLE IF EXISTS career_req_table");
        db.execSQL("DROP TABLE IF EXISTS career_degrees_table");
        db.execSQL("DROP TABLE IF EXISTS dept_table");
        db.execSQL("DROP TABLE IF EXISTS uni_dept_table");
        db.execSQL("DROP TABLE IF EXISTS universities_table");
        db.execSQL("DROP TABLE IF EXISTS sg_post_table");
        db.execSQL("DROP TABLE IF EXISTS sg_reply_table");
        db.execSQL("DROP TABLE IF EXISTS sg_voter_table");
        db.execSQL("DROP TABLE IF EXISTS fav_posts_table");
        db.execSQL("DROP TABLE IF EXISTS notifs_table");
        db.execSQL("DROP TABLE IF EXISTS rules_table");
        db.execSQL("DROP TABLE IF EXISTS gallery_table");
        db.execSQL("DROP TABLE IF EXISTS tut_category_table");
        db.execSQL("DROP TABLE IF EXISTS tut_topics_table");
        db.execSQL("DROP TABLE IF EXISTS tut_videos_table");
        db.execSQL("DROP TABLE IF EXISTS news_table");
        db.execSQL("DROP TABLE IF EXISTS subject_table");
        db.execSQL("DROP TABLE IF EXISTS chapter_table");

        onCreate(db);
    }
}
