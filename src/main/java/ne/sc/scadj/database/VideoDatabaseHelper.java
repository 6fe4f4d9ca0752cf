/*
 * Provides one process-wide writable SQLite database for video records. getDatabase lazily opens
 * it through this helper and caches it in a static field. onCreate defines the single video table,
 * and onUpgrade wipes both that table and the on-disk video cache before recreating the table.
 */
package ne.sc.scadj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.video.VideoCacheUtils;

public class VideoDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "scadj_video_v2.14";
    private static final int DATABASE_VERSION = 1;
    /**
     * volatile so that the unsynchronized first null check in getDatabase sees a fully published
     * instance.
     */
    private static volatile SQLiteDatabase database;

    public VideoDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void deleteFile(String file) {
        FileUtil.deleteRecursively(new File(file));
    }

    /**
     * Only the first call with a non-null context opens the database. Until then, a null context
     * yields null; after that, the context argument is ignored.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            synchronized (SQLiteOpenHelper.class) {
                if (context != null && database == null) {
                    database = new VideoDatabaseHelper(context).getWritableDatabase();
                }
            }
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db
                .execSQL("CREATE TABLE IF NOT EXISTS video ( _id bigint(20) NOT NULL, type char(10), title varchar(64),  label varchar(64), publisher varchar(64),  thumbnailUrl varchar(256), videoUrl varchar(256), videoUrl_middle varchar(256), videoUrl_high varchar(256), publishTime char(19), description text, videoLength varchar(256), columnAlias varchar(256), sort_id int(11), shareUrl varchar(256),  source varchar(64), topIndex varchar(64),  isCollect char(2), isDownload char(2), video_quality char(2), watch_date char(19) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS video");
        // The cache directory is deleted recursively on a separate thread, so onUpgrade does not
        // wait on file I/O. The table is recreated immediately either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFile(VideoCacheUtils.cacheDir);
            }
        }).start();
        onCreate(db);
    }
}
