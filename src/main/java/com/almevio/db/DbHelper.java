/*
 * Keeps a process-wide DbHelper whose DaoSession sits on a writable greenDAO database file,
 * resources.db. getInstance returns null until init has run, and each init call replaces the
 * instance and opens a new session.
 */
package com.almevio.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Holds the one session on the app's database of installed packs. init opens it, once at start.
 */
public class DbHelper {
    private static final String DB_NAME = "resources.db";
    private static final int SCHEMA_VERSION = 1;

    private static DbHelper instance;
    private DaoSession daoSession;

    public static synchronized DbHelper getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        instance = new DbHelper();
        // The application context is used so the helper does not hold on to the caller's context.
        Database db = new OpenHelper(context.getApplicationContext()).getWritableDb();
        instance.daoSession = new DaoSession(db);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private static class OpenHelper extends DatabaseOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // This runs only when the database file has no schema yet, so the tables are created
            // without IF NOT EXISTS.
            StickerDao.createTable(db, false);
            FilterDao.createTable(db, false);
            TemplateDao.createTable(db, false);
        }
    }
}
