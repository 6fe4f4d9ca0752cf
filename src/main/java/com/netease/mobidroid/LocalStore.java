/*
 * Persists events, upload batches and a single row of app state in the SQLite file
 * mobidroid.sqlite, through one shared instance. Events enter through saveEvent with no batch id.
 * assignMetricsId stamps every unassigned event with a batch id, drainMetrics joins head_metrics
 * rows and events into one string ordered by batch, and clearMetrics deletes whatever was batched.
 * Each drain raises upload_times on batched events, and an event drained three times is deleted at
 * the start of the next drain. Settings such as the app key, user id, activation flags and
 * counters live in the information table, which onCreate fills with exactly one row; each setter
 * updates all of its rows.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * 本地存储
 *
 */
public class LocalStore {
    /**
     * Log tag prefix; logEvents appends a caller-supplied suffix to it.
     */
    private static final String TAG = "DADatabase";
    private static final int VERSION = 3;
    /**
     * volatile so the double-checked read in getInstance sees a fully built store; clearDatabase
     * resets it to null so the next getInstance reopens the file.
     */
    private static volatile LocalStore instance = null;
    private SQLiteDatabase database;

    /**
     * getWritableDatabase runs DatabaseHelper.onCreate or onUpgrade when needed, so the schema is
     * ready before any other method runs.
     */
    private LocalStore(final Context context) {
        final DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Called by drainMetrics after the read, so each drain counts once against every event that
     * already has a batch id; events still waiting for an id keep upload_times at 0.
     */
    private void incrementUploadTimes() {
        database.beginTransaction();

        try {
            // Increment upload times for events already assigned to a metrics batch
            final String sql = "UPDATE events " +
                    "SET upload_times = (upload_times + 1) " +
                    "WHERE metrics_id IS NOT NULL";
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs first in drainMetrics. Trace: an event batched before drain one reaches upload_times 1,
     * 2 and 3 over three drains and is removed here on the fourth, so it is sent at most three
     * times. Events never batched are not touched.
     */
    private void deleteExhaustedEvents() {
        database.beginTransaction();

        try {
            // Delete events with upload time >= 3
            database.delete("events",
                    "metrics_id IS NOT NULL AND upload_times >= 3",
                    null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The unsynchronized check skips the lock once the store is built; the second check inside the
     * lock stops two threads from both creating a store. Only the first caller's context is used,
     * and later contexts are ignored.
     */
    public static LocalStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalStore.class) {
                if (instance == null) {
                    instance = new LocalStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes each event's JSON and upload count to the dump log, two lines per row, under TAG plus
     * the posting suffix.
     */
    private void logEvents(String posting) {
        final Cursor cursor = database.rawQuery("SELECT e.json_str as 'json', " +
                "e.upload_times as times " +
                "FROM events e", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Logger.dump(TAG + posting, "json: " + cursor.getString(0));
                    Logger.dump(TAG + posting, "upload times: " + cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Reads the activated column of the first information row; only the value 1 gives true, and
     * any other number gives false.
     */
    boolean isActivated() {
        boolean retval = false;
        int activated = 0;
        final Cursor cursor = database.query(
                "information",
                new String[]{"activated"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            activated = cursor.getInt(0);
            cursor.close();
        }
        if (activated == 1) {
            retval = true;
        }

        return retval;
    }

    /**
     * Same reading as isActivated, but for the separate app_activated column that setAppActivated
     * sets.
     */
    boolean isAppActivated() {
        boolean retval = false;
        int activated = 0;
        final Cursor cursor = database.query(
                "information",
                new String[]{"app_activated"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            activated = cursor.getInt(0);
            cursor.close();
        }
        if (activated == 1) {
            retval = true;
        }

        return retval;
    }

    /**
     * An update with no where clause sets the flag on every information row, which is the single
     * row onCreate inserts; true means at least one row changed.
     */
    boolean setActivated() {
        boolean retval = false;

        ContentValues cv = new ContentValues();
        cv.put("activated", 1);
        long affectedRows = database.update("information", cv, null, null);
        if (affectedRows > 0) {
            retval = true;
        }

        return retval;
    }

    boolean setAppActivated() {
        boolean retval = false;

        ContentValues cv = new ContentValues();
        cv.put("app_activated", 1);
        long affectedRows = database.update("information", cv, null, null);
        if (affectedRows > 0) {
            retval = true;
        }

        return retval;
    }

    /**
     * Falls back to "{}" when the column is null or empty, so callers always get a JSON object
     * text.
     */
    public String getSuperProperties() {
        String value = "{}";
        Cursor cursor = database.query(
                "information",
                new String[]{"super_properties"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            value = cursor.getString(0);
            cursor.close();
        }
        if (value == null || value.equals("")) {
            value = "{}";
        }
        return value;
    }

    /**
     * Adds one batch header. SQLiteDatabase.insert returns the row id, which here is the new
     * metrics_id because that column is INTEGER PRIMARY KEY, or -1 when the insert fails.
     */
    long insertHeadMetrics(final String json, final long nextAppSeq) {
        final ContentValues cv = new ContentValues();
        cv.put("json_str", json);
        cv.put("upload_num", nextAppSeq);
        return database.insert("head_metrics", null, cv);
    }

    /**
     * Thin wrapper over the connection's transaction calls: a caller must pair it with
     * endTransaction, and without setTransactionSuccessful in between, the work is rolled back.
     */
    void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Stores the session start value as given; getLastSessionStart reads it back.
     */
    boolean setLastSessionStart(final long sessionStartTime) {
        final ContentValues cv = new ContentValues();
        cv.put("last_session_start", sessionStartTime);
        final long affectedRows = database.update("information", cv, null, null);
        return affectedRows > 0;
    }

    /**
     * Same single-row update pattern as setActivated.
     */
    boolean setAppKey(String appKey) {
        boolean retval = false;

        ContentValues cv = new ContentValues();
        cv.put("app_key", appKey);
        long affectedRows = database.update("information", cv, null, null);
        if (affectedRows > 0) {
            retval = true;
        }

        return retval;
    }

    void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Gives every event whose metrics_id is NULL this batch id, which closes the batch: events
     * saved later stay NULL until the next call. The update count is never negative, so this
     * returns true even when no event was waiting.
     */
    boolean assignMetricsId(long metricsId) {
        final ContentValues cv = new ContentValues();
        cv.put("metrics_id", metricsId);
        final long affectedRows = database.update("events", cv, "metrics_id is NULL", null);

        return affectedRows >= 0;
    }

    /**
     * Under the class lock it drops the singleton and closes this connection before deleting the
     * file. This object must not be used afterwards, and the next getInstance creates a fresh
     * database with a new information row. It returns the result of Context.deleteDatabase.
     */
    boolean clearDatabase(Context context) {
        boolean retval = false;

        synchronized (LocalStore.class) {
            instance = null;
            database.close();

            if (context.deleteDatabase("mobidroid.sqlite")) {
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Same pattern; passing null stores SQL NULL, which getUserId returns as null.
     */
    boolean setUserId(String userId) {
        boolean retval = false;

        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        long affectedRows = database.update("information", cv, null, null);
        if (affectedRows > 0) {
            retval = true;
        }

        return retval;
    }

    void endTransaction() {
        database.endTransaction();
    }

    /**
     * Passing null clears the stored JSON; getLastCloseEventJson relies on this so that each
     * stored value can be read only once.
     */
    boolean setLastCloseEventJson(String json) {
        boolean retval = false;

        ContentValues cv = new ContentValues();
        cv.put("last_close_event_json", json);
        long affectedRows = database.update("information", cv, null, null);
        if (affectedRows > 0) {
            retval = true;
        }

        return retval;
    }

    /**
     * Returns null when the information table has no row or the key was never set.
     */
    @Nullable
    String getAppKey() {
        String appKey = null;
        final Cursor cursor = database.query(
                "information",
                new String[]{"app_key"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appKey = cursor.getString(0);
            }
            cursor.close();
        }

        return appKey;
    }

    /**
     * New rows get a NULL metrics_id and upload_times 0 from the schema, so they stay unsent until
     * assignMetricsId runs. insert returns -1 on failure, which gives false.
     */
    boolean saveEvent(String json) {
        Logger.trace("DADatabase", "save to db: " + json);
        final ContentValues cv = new ContentValues();
        cv.put("json_str", json);
        long id = database.insert("events", null, cv);

        return (id != -1L);
    }

    @Nullable
    String getUserId() {
        String userId = null;
        final Cursor cursor = database.query(
                "information",
                new String[]{"user_id"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userId = cursor.getString(0);
            }
            cursor.close();
        }

        return userId;
    }

    /**
     * Stores the JSON as given, without checking it; getSuperProperties turns null or empty back
     * into "{}".
     */
    boolean setSuperProperties(String json) {
        final ContentValues cv = new ContentValues();
        cv.put("super_properties", json);
        final long affectedRows = database.update("information", cv, null, null);
        return affectedRows > 0;
    }

    /**
     * Size in bytes of the main database file only; File.length gives 0 if the file is missing.
     */
    long getDatabaseSize() {
        final File dbFile = new File(database.getPath());
        return dbFile.length();
    }

    /**
     * Reads the stored JSON and then writes null over it, so a second call returns null until
     * setLastCloseEventJson stores a new value.
     */
    @Nullable
    String getLastCloseEventJson() {
        String json = null;
        final Cursor cursor = database.query(
                "information",
                new String[]{"last_close_event_json"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
            cursor.close();
        }
        // 取出的json只能使用一次
        setLastCloseEventJson(null);
        return json;
    }

    /**
     * Counts every row in events, batched or not; getUnuploadedEventCount counts only rows without
     * a batch id.
     */
    long getEventCount() {
        final long count;
        count = DatabaseUtils.queryNumEntries(database, "events");

        return count;
    }

    long getLastSessionStart() {
        long sessionStartTime = 0;
        final Cursor cursor = database.query(
                "information",
                new String[]{"last_session_start"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sessionStartTime = cursor.getLong(0);
            }
            cursor.close();
        }

        return sessionStartTime;
    }

    /**
     * Increments and reads back inside one transaction, so the value returned is the one just
     * written. last_session_num is 0 after onCreate, so the first call returns 1 and the next
     * returns 2. Returns 0 if no row is found.
     */
    long nextSessionNum() {
        long nextSession = 0;

        database.beginTransaction();
        try {
            database.execSQL("UPDATE information " +
                    "SET last_session_num = (last_session_num + 1)");
            final Cursor cursor = database.query(
                    "information",
                    new String[]{"last_session_num"},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nextSession = cursor.getLong(0);
                }
                cursor.close();
            }

            // Reached only if the update and the read did not throw; otherwise endTransaction
            // rolls the increment back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return nextSession;
    }

    /**
     * Rows with a NULL metrics_id are the ones saved since the last assignMetricsId call.
     */
    long getUnuploadedEventCount() {
        long count = 0;

        final String countQuery = "select count(*) from events where metrics_id is NULL"; //events 表中 metrics_id 为 null 的条数
        final Cursor cursor = database.rawQuery(countQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Same increment-then-read pattern as nextSessionNum, on last_upload_num: it is 0 after
     * creation, so the first call returns 1.
     */
    long nextUploadNum() {
        long nextUploadNum = 0;

        database.beginTransaction();
        try {
            database.execSQL("UPDATE information " +
                    "SET last_upload_num = (last_upload_num + 1)");
            final Cursor cursor = database.query(
                    "information",
                    new String[]{"last_upload_num"},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nextUploadNum = cursor.getLong(0);
                }
                cursor.close();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return nextUploadNum;
    }

    /**
     * Seconds since the epoch, stamped by onCreate when the file was created; returns 0 if no row
     * is found.
     */
    long getPersistedTime() {
        long persistedTime = 0;

        final Cursor cursor = database.query(
                "information",
                new String[]{"persisted_time"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                persistedTime = cursor.getLong(0);
            }
            cursor.close();
        }

        return persistedTime;
    }

    /**
     * Builds one upload payload. Exhausted events are purged first so they are not sent again, and
     * upload_times is raised only after reading, so the count matches the drains that included the
     * event.
     */
    String drainMetrics() {
        deleteExhaustedEvents();
        // Merges headers (flag 0) with events (flag 1) and sorts by batch id, then by flag, so
        // each header comes before its own events. Headers with ids 1 and 2 give header 1, the
        // events of batch 1, header 2, then the events of batch 2. Events still without a batch id
        // have NULL, which SQLite sorts before all numbers.
        final Cursor cursor = database.rawQuery(
                "SELECT * " +
                        "FROM (" +
                        "SELECT h.json_str As 'json', h.metrics_id as 'id', 0 " +
                        "FROM head_metrics h " +
                        "UNION ALL " +
                        "SELECT e.json_str as 'json', e.metrics_id as 'id', 1 " +
                        "FROM events e" +
                        ") " +
                        "ORDER BY 2, 3", null);
        final StringBuilder jsonArr = new StringBuilder();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Strings are appended back to back, with no separator or enclosing brackets;
                    // an empty database gives an empty string.
                    jsonArr.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        incrementUploadTimes();

        return jsonArr.toString();
    }

    /**
     * Deletes every batched event and every header in one transaction, leaving unbatched events
     * for the next batch; the result is always true.
     */
    boolean clearMetrics() {
        database.beginTransaction();
        try {
            database.delete("events", "metrics_id IS NOT NULL", null);
            database.delete("head_metrics", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Creates the mobidroid.sqlite schema for a new file and migrates older schemas step by step.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Schema version passed to SQLiteOpenHelper and written into scheme_version; raising it
         * makes onUpgrade run on existing files.
         */
        private static final int DB_VERSION = 5;
        private static final String DB_NAME = "mobidroid.sqlite";
        private static final String TAG = "DA.DatabaseHelper";
        private static final String CREATE_HEAD_METRICS_SQL = "CREATE TABLE head_metrics (" +
                "metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "upload_num INTEGER, " +
                "json_str TEXT" +
                ")";
        private static final String CREATE_EVENTS_SQL = "CREATE TABLE events (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "metrics_id INTEGER, " +
                "json_str TEXT NOT NULL, " +
                "upload_times INTEGER DEFAULT 0" +
                ")";
        /**
         * Single-row table of settings and counters; scheme_version is the key, so the one row
         * onCreate inserts has the key 5.
         */
        private static final String CREATE_INFORMATION_SQL = "CREATE TABLE information (" +
                "scheme_version INTEGER PRIMARY KEY, " +
                "last_upload_num INTEGER, " +
                "last_session_num INTEGER, " +
                "last_session_start INTEGER, " +
                "last_close_event_id INTEGER, " +
                "last_close_event_json TEXT, " +
                "app_key CHAR(64), " +
                "opt_out BOOLEAN, " +
                "persisted_time INTEGER, " +
                "activated BOOLEAN, " +
                "super_properties TEXT , " +
                "user_id TEXT , " +
                "app_activated BOOLEAN" +
                ")";
        /**
         * Seeds the counters, opt_out, persisted_time and both activation flags with 0,
         * super_properties with '{}' and user_id with ''; columns such as app_key and
         * last_session_start stay NULL.
         */
        private static final String INSERT_INFORMATION_SQL = "INSERT INTO information " +
                "(scheme_version, " +
                "last_upload_num, " +
                "last_session_num, " +
                "opt_out, " +
                "persisted_time, " +
                "activated, " +
                "super_properties, " +
                "user_id , " +
                "app_activated)" +
                " values " +
                "(" + DB_VERSION + ", " +
                "0, " +
                "0, " +
                "0, " +
                "0, " +
                "0, " +
                "'{}'," + // '{}' super_properties
                "'', " + // '' user_id
                "0)"; //app_activated

        public DatabaseHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("PRAGMA auto_vacuum = FULL;");
            db.execSQL("PRAGMA foreign_keys = ON;");
            db.execSQL(CREATE_HEAD_METRICS_SQL);
            db.execSQL(CREATE_EVENTS_SQL);
            db.execSQL(CREATE_INFORMATION_SQL);
            db.execSQL(INSERT_INFORMATION_SQL);
            final ContentValues cv = new ContentValues();
            cv.put("persisted_time", System.currentTimeMillis() / 1000);
            db.update("information", cv, null, null);
        }

        /**
         * Each step runs, in order, when oldVersion is below its target, so a version-1 file gets
         * all four steps and a version-4 file gets only the upload_times column. Steps 3 to 5
         * catch and log errors: their transaction then ends without success and rolls back, and
         * the later steps still run. Step 2 has no catch, so its error leaves onUpgrade after the
         * rollback.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug(DatabaseHelper.class.getName(),
                    "Upgrading database from version " +
                            oldVersion + " to " + newVersion + "...");

            if (oldVersion < 2) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                    db.execSQL("UPDATE information set activated = 0");
                    db.execSQL("UPDATE information set scheme_version = 2");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 3) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD super_properties TEXT");
                    db.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
                    db.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
                    db.execSQL("UPDATE information set scheme_version = 3");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 4) {
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD user_id TEXT");
                    db.execSQL("UPDATE information set user_id=''");
                    db.execSQL("UPDATE information set scheme_version = 4");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 5) {
                try {
                    db.beginTransaction();
                    // Existing event rows get 0 from the DEFAULT clause, so no drains are counted
                    // for them yet.
                    db.execSQL("ALTER TABLE events ADD upload_times INTEGER DEFAULT 0");
                    db.execSQL("UPDATE information set scheme_version = 5");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug(TAG, "Upgrading abort: " + e.getLocalizedMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
