/*
 * Persists per-chunk download progress in the download_info table. A single lazily created
 * instance keeps the context it was first given. Each data method opens a fresh database through
 * DownloadDatabaseHelper, runs one statement or query, and closes it again. Every method except
 * openDatabase is synchronized on that instance. Any failure, including a null database from
 * openDatabase, is printed and swallowed, leaving the caller with no effect or an empty or default
 * result.
 */
package ne.sc.scadj.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.database.DownloadDatabaseHelper;

public class DownloadInfoDao {
    private Context context;
    private static DownloadInfoDao instance;

    private DownloadInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static DownloadInfoDao getInstance(Context context) {
        if (instance == null)
            instance = new DownloadInfoDao(context);
        return instance;
    }

    /**
     * 将多个DownloadInfo对象插入到数据库中
     * 
     * @param downloadInfos
     */
    public synchronized void insertAll(List<DownloadInfo> downloadInfos) {
        SQLiteDatabase db = openDatabase();
        try {
            // Each row is a separate statement with no transaction. An exception partway through
            // keeps the rows already inserted and skips the rest.
            for (DownloadInfo downloadInfo : downloadInfos)
                db.execSQL(
                        "insert into download_info(thread_id, start_pos, end_pos, compelete_size, url, id) values (?,?,?,?,?,?)",
                        new Object[] { downloadInfo.getThreadId(), downloadInfo.getStartPos(),
                                downloadInfo.getEndPos(), downloadInfo.getCompleteSize(), downloadInfo.getUrl(),
                                downloadInfo.getTaskId() });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * getReadableDatabase normally returns a writable database, which the insert, update and
     * delete paths rely on. On failure this returns null, and the caller's next call throws into
     * its own catch block.
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase database = null;
        try {
            database = new DownloadDatabaseHelper(context).getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

    /**
     * 更新数据库中的下载信息
     * 
     * @param threadId
     * @param completeSize
     * @param url
     * @param id
     */
    public synchronized void updateCompleteSize(int threadId, int completeSize, String url, String id) {
        SQLiteDatabase db = openDatabase();
        try {
            // A chunk is addressed by the triple of thread id, url and task id; rows that differ
            // in any of them are untouched.
            db.execSQL("update download_info set compelete_size=? where thread_id=? and url=? and id=? ", new Object[] {
                    completeSize, threadId, url, id });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * 查询文件的下载信息
     * 
     * @param url
     * @param id
     * 
     * @return
     */
    public synchronized List<DownloadInfo> queryDownloadInfos(String url, String id) {
        List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery(
                            "select thread_id, start_pos, end_pos,compelete_size,url,id from download_info where url=? and id=? ",
                            new String[] { url, id });
            // Rows come back in whatever order SQLite yields. On an error the list is empty or
            // holds only the rows read before the failure.
            while (cursor.moveToNext())
                downloadInfos.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getString(5)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();
        }
        return downloadInfos;
    }

    /**
     * 查询url和id对应的下载记录数量
     * 
     * @param url
     * @param id
     * 
     * @return 记录数量为0时返回true
     */
    public synchronized boolean exists(String url, String id) {
        // -1 means no count was read. If the query fails the method returns false, the same as
        // when matching rows exist. true comes back only for a successful count of zero.
        int count = -1;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*)  from download_info where url=? and id=?", new String[] { url, id });
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (cursor != null)
                cursor.close();
        }
        return count == 0;
    }

    /**
     * 删除数据库中url和id对应的下载信息
     * 
     * @param url
     * @param id
     */
    public synchronized void delete(String url, String id) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("download_info", "url=? and id=?", new String[] { url, id });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
