/*
 * Helpers that map rows of the "video" table onto VideoMovieNew objects and undo downloads.
 * removeDownload reads the stored quality to choose which URL the active Downloader deletes. It
 * then resets the row's download flags and removes cached files for all three quality URLs on a
 * background thread. Finally it stops and drops the entry in VideoDetailActivity's shared
 * downloaders and progressBars maps. clearTasks pauses every downloader and empties both maps;
 * file paths are resolved against the static cacheDir.
 */
package ne.sc.scadj.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.download.Downloader;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;

public class VideoCacheUtils {
	/**
	 * Prefix joined directly to the file name in deleteCachedFile, so it should end with a path
	 * separator; while it stays empty, paths resolve relative to the process working directory.
	 */
	public static String cacheDir = "";

	/**
	 * Copies the cursor's current row into vmn, so the caller must already have moved the cursor
	 * onto a row, and every listed column must exist, since a missing one gives index -1.
	 */
	public static void fillMovieFromCursor(Cursor cursor, VideoMovieNew vmn) {
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
		String thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
		String label = cursor.getString(cursor.getColumnIndex("label"));
		String columnAlias = cursor.getString(cursor.getColumnIndex("columnAlias"));
		String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
		String videoLength = cursor.getString(cursor.getColumnIndex("videoLength"));
		String videoUrl_middle = cursor.getString(cursor.getColumnIndex("videoUrl_middle"));
		String videoUrl_high = cursor.getString(cursor.getColumnIndex("videoUrl_high"));
		String shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
		String source = cursor.getString(cursor.getColumnIndex("source"));
		int topIndex = cursor.getInt(cursor.getColumnIndex("topIndex"));

		vmn.setId(id);
		vmn.setType(type);
		vmn.setTitle(title);
		vmn.setPublishTime(publishTime);
		vmn.setVideoUrl(videoUrl);
		vmn.setDescription(description);
		vmn.setThumbnailUrl(thumbnailUrl);
		vmn.setLabel(label);
		vmn.setColumnAlias(columnAlias);
		vmn.setPublisher(publisher);
		vmn.setVideoLength(videoLength);
		vmn.setVideoUrl_middle(videoUrl_middle);
		vmn.setVideoUrl_high(videoUrl_high);
		vmn.setShareUrl(shareUrl);
		vmn.setSource(source);
		vmn.setTopIndex(topIndex);
	}

	/**
	 * Removes vmn from the caller's list and clears its download state in both the database and
	 * the shared downloader maps; db must be open and usable from the calling thread.
	 */
	public static void removeDownload(List<VideoMovieNew> list, VideoMovieNew vmn, SQLiteDatabase db) {
		list.remove(vmn);
		final String id = vmn.getId();
		String type = vmn.getType();
		String support_url = vmn.getVideoUrl();
		// Stays 0, meaning the standard URL, when no row matches the id.
		int video_quality = 0;
		// 读取下载时选择的清晰度
		Cursor cursor = db.query("video", null, " _id = ? ", new String[] { id }, null, null, null);
		if (cursor.moveToNext()) {
			video_quality = cursor.getInt(cursor.getColumnIndex("video_quality"));
		}
		cursor.close();

		// Maps the stored quality to a URL: 0 gives the standard URL, 1 the middle one, 2 the high
		// one; any other value keeps the standard URL.
		if (video_quality == 0) {
			support_url = vmn.getVideoUrl();
		} else if (video_quality == 1) {
			support_url = vmn.getVideoUrl_middle();
		} else if (video_quality == 2) {
			support_url = vmn.getVideoUrl_high();
		}

		// Both flags are reset so the row reads as not downloaded with default quality if it is
		// downloaded again.
		ContentValues cv = new ContentValues();
		cv.put("isDownload", 0);
		cv.put("video_quality", 0);
		db.update("video", cv, " _id = ? ", new String[] { vmn.getId() });

		final String url = vmn.getVideoUrl();
		final String middleUrl = vmn.getVideoUrl_middle();
		final String highUrl = vmn.getVideoUrl_high();
		// Files for every quality are deleted, not just the chosen one, off the calling thread; a
		// quality with no URL is skipped by deleteCachedFile.
		new Thread(new Runnable() {
			public void run() {
				deleteCachedFile(url);
				deleteCachedFile(middleUrl);
				deleteCachedFile(highUrl);
			}
		}).start();

		if (VideoDetailActivity.progressBars != null) {
			VideoDetailActivity.progressBars.remove(id);
		}
		// Order matters: the task is paused before its partial file is deleted with the URL of the
		// quality chosen at download time, then released and dropped from the map.
		if (VideoDetailActivity.downloaders != null && VideoDetailActivity.downloaders.get(id) != null) {
			VideoDetailActivity.downloaders.get(id).pause();
			VideoDetailActivity.downloaders.get(id).delete(support_url, id);
			VideoDetailActivity.downloaders.get(id).release();
			VideoDetailActivity.downloaders.remove(id);
		}
	}

	// 删除已缓存文件（没有这个清晰度的地址时跳过）
	public static void deleteCachedFile(String url) {
		if (url == null) return;
		// The cache file name comes from the URL alone, so one URL always maps to the same file
		// under cacheDir.
		String fileName = NetworkUtils.getFileNameFromUrl(url);
		String filePath = cacheDir + fileName;
		File videoFile = new File(filePath);
		FileUtil.deleteRecursively(videoFile);
	}

	/**
	 * Pauses each task without deleting or releasing it, so partial files stay on disk; the maps
	 * are then emptied so no screen keeps references to old tasks.
	 */
	public static void clearTasks(){
		// 暂停下载任务
		if (VideoDetailActivity.downloaders != null) {
			Set<Entry<String, Downloader>> s = VideoDetailActivity.downloaders.entrySet();
			Iterator<Entry<String, Downloader>> it = s.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Downloader> e = (Map.Entry<String, Downloader>) it.next();
				Downloader dt = e.getValue();
				if (dt != null) {
					dt.pause();
				}
			}
			VideoDetailActivity.downloaders.clear();
		}

		if (VideoDetailActivity.progressBars != null) {
			VideoDetailActivity.progressBars.clear();
		}
	}
}
