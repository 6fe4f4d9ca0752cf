/*
 * Holds the progress of one download chunk and mirrors a download_info row: byte range
 * startPos..endPos, bytes completed, source url and the task id that groups the chunks of one
 * download. DownloadInfoDao builds these from query rows and writes them with insertAll.
 */
package ne.sc.scadj.download;

public class DownloadInfo {

	private int threadId; // 线程chunk的Id
	private int startPos; // chunk的起始位置
	private int endPos; // chunk的终止位置
	private int completeSize; // 完成的大小
	private String url; // 下载路径
	private String taskId; // 标识号

	/**
	 * The argument order matches the column order selected in DownloadInfoDao.queryDownloadInfos:
	 * thread_id, start_pos, end_pos, compelete_size, url, id.
	 */
	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url, String id) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = compeleteSize;
		this.url = url;
		this.taskId = id;
	}

	public DownloadInfo() {
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public int getEndPos() {
		return endPos;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getThreadId() {
		return threadId;
	}

	public String getUrl() {
		return url;
	}

	public void setCompleteSize(int compeleteSize) {
		this.completeSize = compeleteSize;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public void setTaskId(String id) {
		this.taskId = id;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// url is left out of this string.
		return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos
				+ ", endPos=" + endPos + ", compeleteSize=" + completeSize
				+ ", id=" + taskId + "]";
	}

}
