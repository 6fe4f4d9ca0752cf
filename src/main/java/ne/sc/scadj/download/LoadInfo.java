/*
 * A plain holder for a download's overall state: total file size, bytes completed, url string and
 * task id. fileSize is public and also has a getter and setter.
 */
package ne.sc.scadj.download;

public class LoadInfo {
	public int fileSize; // 文件大小
	private int completeSize; // 完成度
	private String urlString; // 下载器网络标识
	private String taskId;
	/**
	 * Arguments are stored as given, with no check that complete stays within fileSize.
	 */
	public LoadInfo(int fileSize, int complete, String urlstring, String id) {
		this.fileSize = fileSize;
		this.completeSize = complete;
		this.urlString = urlstring;
		this.taskId = id;
	}

	public LoadInfo() {
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setTaskId(String id) {
		this.taskId = id;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + fileSize + ", complete=" + completeSize
				+ ", urlstring=" + urlString + ", id=" + taskId + "]";
	}

}
