/*
 * Downloads one URL into a local file with several threads, each filling its own byte segment, and
 * saves each segment's progress through DownloadInfoDao so a later run can resume. The expected
 * order is getLoadInfo on a background thread, which sizes and splits the file or reloads saved
 * segments, then download, which starts one DownloadThread for each unfinished segment. pause and
 * release only change the shared state, and each thread checks it after every chunk and exits. The
 * run counter stops threads from an earlier run once download is called again.
 */
package ne.sc.scadj.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点续传下载器：每个线程负责文件的一段，进度记在download_info表里，
 * 暂停后再次download()从记录的位置继续。
 * 进度发给handler：what=1 obj={url, 本次增加的字节数, 保存路径, 视频id, 清晰度}；
 * what=2 obj={url, 保存路径, 视频id} 表示下载出错；what=3 表示download()已启动线程。
 */
public class Downloader {

	private static final int INIT = 1; // 未开始或已结束
	private static final int DOWNLOADING = 2; // 下载中
	private static final int PAUSE = 3; // 暂停

	private String url; // 下载地址
	private String localPath; // 保存路径
	private int threadCount; // 线程数
	private Handler handler;
	private String videoType;
	private String videoId;
	private int quality;
	private DownloadInfoDao dao;
	private List<DownloadInfo> infos; // 各线程的下载信息
	/**
	 * Written by download, pause and release, and read by every download thread, hence volatile.
	 */
	private volatile int state = INIT;
	private volatile int run = 0; // 每次download()加一，暂停后旧线程不会跟着新一轮继续

	public Downloader(String url, String localPath, int threadCount, Context context, Handler handler,
			String videoType, String videoId, int quality) {
		this.url = url;
		this.localPath = localPath;
		this.threadCount = threadCount;
		this.handler = handler;
		this.videoType = videoType;
		this.videoId = videoId;
		this.quality = quality;
		// Only the application context reaches the DAO, so the DAO does not keep the caller's
		// Activity.
		this.dao = DownloadInfoDao.getInstance(context.getApplicationContext());
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	public boolean isRunning() {
		return state == DOWNLOADING;
	}

	/**
	 * 第一次下载时取文件大小、建文件并按线程数分段写库；否则从库里读各段的进度。
	 * 在后台线程调用（会访问网络）。出错时发what=2并返回null。
	 */
	public LoadInfo getLoadInfo() {
		// exists()在没有记录时返回true，即第一次下载
		if (dao.exists(url, videoId)) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				int fileSize = connection.getContentLength();
				connection.disconnect();
				// getContentLength gives -1 when the length is unknown, which would produce
				// negative segments, so that case is treated as an error.
				if (fileSize <= 0) {
					throw new java.io.IOException("no content length: " + url);
				}
				File file = new File(localPath);
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				try {
					// Preallocating the full length lets each thread seek straight to its own
					// offset.
					accessFile.setLength(fileSize);
				} finally {
					accessFile.close();
				}
				// Example: fileSize 10 and threadCount 3 give range 3 and segments 0-2, 3-5 and
				// 6-9, with the last segment taking the remainder. If fileSize is below
				// threadCount, range is 0 and every segment but the last runs 0 to -1, which
				// download never starts.
				int range = fileSize / threadCount;
				infos = new ArrayList<DownloadInfo>();
				for (int i = 0; i < threadCount; i++) {
					int end = i == threadCount - 1 ? fileSize - 1 : (i + 1) * range - 1;
					infos.add(new DownloadInfo(i, i * range, end, 0, url, videoId));
				}
				dao.insertAll(infos);
				return new LoadInfo(fileSize, 0, url, videoId);
			} catch (Exception e) {
				e.printStackTrace();
				sendError();
				return null;
			}
		}
		// On resume the size is rebuilt from the segment lengths. For example, segments 0-4 with 2
		// bytes done and 5-9 with 5 done give a size of 10 and 7 bytes complete.
		infos = dao.queryDownloadInfos(url, videoId);
		int fileSize = 0;
		int complete = 0;
		for (DownloadInfo info : infos) {
			fileSize += info.getEndPos() - info.getStartPos() + 1;
			complete += info.getCompleteSize();
		}
		return new LoadInfo(fileSize, complete, url, videoId);
	}

	/**
	 * 启动各段还没下完的线程；getLoadInfo之后调用
	 */
	public void download() {
		// If getLoadInfo was never called, or release ran, nothing starts, and a second call while
		// downloading is ignored.
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		// Each DownloadThread copies run when it is constructed, after this increment, so threads
		// left over from before a pause see a different value and stop.
		run++;
		boolean started = false;
		for (DownloadInfo info : infos) {
			// The segment still has bytes left while start plus completed is not past its end.
			if (info.getStartPos() + info.getCompleteSize() <= info.getEndPos()) {
				new DownloadThread(info).start();
				started = true;
			}
		}
		if (started) {
			// 线程已启动：让列表刷新，取到这个任务的进度条
			handler.sendEmptyMessage(3);
		} else {
			// 已全部下完：发一个0增量让界面结束这个任务
			state = INIT;
			sendProgress(0);
		}
	}

	public void pause() {
		if (state == DOWNLOADING) {
			state = PAUSE;
		}
	}

	/** 删除下载记录 */
	public void delete(String url, String id) {
		// delete and finish both drop the stored segments for that URL and id, so getLoadInfo then
		// treats the download as new.
		dao.delete(url, id);
	}

	/** 下载完成后删除下载记录 */
	public void finish(String url, String id) {
		dao.delete(url, id);
	}

	/** 停止线程并丢掉分段信息 */
	public void release() {
		// Running threads see INIT after their next chunk and exit, and with infos null, download
		// does nothing until getLoadInfo runs again.
		state = INIT;
		infos = null;
	}

	private void sendProgress(int length) {
		Message message = handler.obtainMessage(1,
				new Object[] { url, Integer.valueOf(length), localPath, videoId, Integer.valueOf(quality) });
		message.sendToTarget();
	}

	private void sendError() {
		handler.obtainMessage(2, new Object[] { url, localPath, videoId }).sendToTarget();
	}

	private class DownloadThread extends Thread {
		private DownloadInfo info;
		private int myRun = run;

		DownloadThread(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile accessFile = null;
			InputStream in = null;
			try {
				int start = info.getStartPos() + info.getCompleteSize();
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestProperty("Range", "bytes=" + start + "-" + info.getEndPos());
				int code = connection.getResponseCode();
				// 服务器不支持Range时只能从头开始写
				if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
					throw new java.io.IOException("HTTP " + code + " for " + url);
				}
				accessFile = new RandomAccessFile(localPath, "rwd");
				accessFile.seek(start);
				in = connection.getInputStream();
				byte[] buffer = new byte[16 * 1024];
				int completeSize = info.getCompleteSize();
				int remaining = info.getEndPos() - start + 1;
				int length;
				// Each read is capped at remaining, so no thread writes into the next segment,
				// even when a 200 reply sends the whole file from offset 0.
				while (remaining > 0 && (length = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
					accessFile.write(buffer, 0, length);
					completeSize += length;
					remaining -= length;
					info.setCompleteSize(completeSize);
					// Progress is stored after every chunk and before the stop check below, so
					// stopping never leaves the file ahead of the saved completeSize.
					dao.updateCompleteSize(info.getThreadId(), completeSize, url, videoId);
					sendProgress(length);
					if (state != DOWNLOADING || myRun != run) {
						return;
					}
				}
				if (remaining > 0) {
					throw new java.io.IOException("stream ended early: " + url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failing thread switches state to PAUSE, which makes the other threads stop
				// after their next chunk and keeps failures after the switch from sending another
				// error.
				if (state == DOWNLOADING) {
					state = PAUSE;
					sendError();
				}
			} finally {
				// Runs on every exit, including the early return on pause, so the streams and the
				// connection are always released.
				try {
					if (in != null) {
						in.close();
					}
					if (accessFile != null) {
						accessFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
