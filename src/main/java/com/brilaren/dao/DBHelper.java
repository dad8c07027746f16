package com.brilaren.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens one database per logged-in user (the database name is the user id) and keeps one
 * DaoSession for each name, so all screens and services share the same identity scope.
 */
public class DBHelper {

    /**
     * Both maps share the same dbName keys and are touched only inside the synchronized methods.
     */
    private static final Map<String, DaoMaster.OpenHelper> helpers = new HashMap<String, DaoMaster.OpenHelper>();
    private static final Map<String, DaoSession> sessions = new HashMap<String, DaoSession>();
    private static Context appContext;

    private DBHelper() {
    }

    /**
     * Returns the cached session of dbName, opening the database the first time. An empty name
     * (nobody logged in) gets an in-memory database instead of a file. A session whose database
     * was closed, or that belongs to an earlier Application instance, is opened again.
     */
    public static synchronized DaoSession getDaoSession(Context context, String dbName) {
        if (dbName == null) {
            dbName = "";
        }
        // Caching the application context keeps the cached helpers from holding on to an Activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This is a reference comparison: any other Application object drops every cached helper
        // and session.
        if (appContext != app) {
            clearDBConnect();
            appContext = app;
        }
        DaoSession session = sessions.get(dbName);
        if (session != null && session.getDatabase().isOpen()) {
            return session;
        }
        DaoMaster.OpenHelper helper = helpers.get(dbName);
        if (helper == null) {
            // A null name gives an in-memory database, so data under the empty name lasts only as
            // long as this helper stays cached.
            helper = new DaoMaster.DevOpenHelper(app, dbName.length() == 0 ? null : dbName, null);
            helpers.put(dbName, helper);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        session = new DaoMaster(db).newSession();
        sessions.put(dbName, session);
        return session;
    }

    /**
     * Forgets all sessions (used on logout), so the next getDaoSession opens the database of the
     * user then logged in. The databases are not closed: the upload services started by
     * HomeActivity keep running after logout and still use the DAOs they took from the old session.
     */
    public static synchronized void clearDBConnect() {
        sessions.clear();
        helpers.clear();
    }

}
