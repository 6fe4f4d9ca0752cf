/*
 * Opens the "download" SQLite database, which holds one download_info row per download chunk:
 * thread id, byte range, bytes done, url and task id.
 */
package ne.sc.scadj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "download";
    private static final int DATABASE_VERSION = 3;
    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column name compelete_size must match the SQL in DownloadInfoDao exactly.
        db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char, id integer )");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all saved chunk progress rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS download_info");
        onCreate(db);
    }

}
