/*
 * Gives every DAO a single process-wide helper and one shared writable database, and counts how
 * many borrows are open. openDatabase opens the database when the count rises from zero, or when
 * it finds it missing or closed. closeDatabase only lowers the count.
 */
package org.welletra.DurbinStudent.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;

    public static synchronized DatabaseManager getInstance(Context context)
    {
        if (instance == null)
            instance = new DatabaseManager(context);

        return instance;
    }

    private DatabaseHelper helper;
    private SQLiteDatabase database = null;

    private AtomicInteger openCount = new AtomicInteger();

    private DatabaseManager(Context context) {
        // The application context is used so that the singleton does not hold on to an Activity
        // passed in by a caller.
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    // The shared database is kept open; only the open count is lowered.
    public synchronized void closeDatabase() {
        openCount.decrementAndGet();
    }

    public synchronized SQLiteDatabase openDatabase() {
        // A count of 1 means this is the first borrow since the count was zero, so the helper is
        // asked for the writable database.
        if(openCount.incrementAndGet() == 1) {
            // Opening new database
            database =  helper.getWritableDatabase();
        }

        // Also reopens when the stored handle is null or closed, for example after something else
        // closed the connection.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }

        return database;
    }

}
