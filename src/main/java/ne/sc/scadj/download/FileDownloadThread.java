/*
 * Downloads one URL into a file on its own thread and reports the outcome to a Handler. run opens
 * an HTTP connection and streams a 200 response into a .tmp file beside the target, then renames
 * that file into place. Afterwards it removes any leftover temp file and clears the downloading
 * flag. Only then does it send 2 if the rename succeeded, or 4 for a non-200 status, an exception
 * or a failed rename.
 */
package ne.sc.scadj.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件的下载线程：把url下载到dirPath+fileName，成功向管理器发送2，失败发送4
 */
public class FileDownloadThread extends Thread {

	private URL url;
	private String dirPath;
	private String fileName;
	private Handler managerHandler;
	/**
	 * Volatile because the download thread writes it while callers of isDownloading read it from
	 * other threads.
	 */
	private volatile boolean downloading = false;

	public FileDownloadThread(URL url, String dirPath, String fileName, Handler managerHandler) {
		this.url = url;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.managerHandler = managerHandler;
	}

	public boolean isDownloading() {
		return downloading;
	}

	@Override
	public synchronized void start() {
		// Set before super.start, so isDownloading already returns true when start returns, even
		// before run has begun.
		downloading = true;
		super.start();
	}

	@Override
	public void run() {
		File dir = new File(dirPath);
		File file = new File(dir, fileName);
		// 先写临时文件，完成后改名，半个文件不会被当成图片
		File temp = new File(dir, fileName + ".tmp");
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Any other status skips the write and leaves ok false, so the handler receives 4.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				try {
					OutputStream out = new FileOutputStream(temp);
					try {
						byte[] buf = new byte[8192];
						// read returns -1 at end of stream, which ends the loop.
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				// Runs only after both streams are closed, so the target name appears only for a
				// complete body. If renameTo fails, ok stays false.
				ok = temp.renameTo(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temp name no longer exists, so this only clears a
			// partial or failed download.
			temp.delete();
			downloading = false;
		}
		// Sent after the finally block, so isDownloading is already false when the manager handles
		// this message.
		managerHandler.sendEmptyMessage(ok ? 2 : 4);
	}
}
