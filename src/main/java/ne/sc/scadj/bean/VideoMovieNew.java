/*
 * Gson-mapped video or news item holding identity, text, thumbnail, share data and three playback
 * URLs, with a getter and setter for each field. It is Serializable, so the whole object can go
 * through Java serialization.
 */
package ne.sc.scadj.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 视频/资讯条目，字段名即列表接口的JSON键
 */
public class VideoMovieNew implements Serializable {

	/**
	 * Every field except topIndex and checked is a String, so times and lengths arrive as raw
	 * text.
	 */
	private String id;
	private String type;
	private String title;
	private String label;
	private String publishTime;
	private String videoUrl;
	/**
	 * Gson fills this field from the highVideoUrl key, so renaming the field is harmless but
	 * changing the annotation breaks parsing.
	 */
	@SerializedName("highVideoUrl")
	private String videoUrl_middle;
	/**
	 * Likewise filled from superVideoUrl, while videoUrl uses its own name as the key.
	 */
	@SerializedName("superVideoUrl")
	private String videoUrl_high;
	private String description;
	private String thumbnailUrl;
	private String columnAlias;
	private String publisher;
	private String videoLength;
	private String shareUrl;
	private String source;
	/**
	 * An int, so a missing key leaves it at 0.
	 */
	private int topIndex;
	// 仅界面勾选状态，不序列化
	private transient boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoUrl_middle() {
		return videoUrl_middle;
	}

	public void setVideoUrl_middle(String videoUrl_middle) {
		this.videoUrl_middle = videoUrl_middle;
	}

	public String getVideoUrl_high() {
		return videoUrl_high;
	}

	public void setVideoUrl_high(String videoUrl_high) {
		this.videoUrl_high = videoUrl_high;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getTopIndex() {
		return topIndex;
	}

	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}

	/**
	 * checked is transient, so Gson skips it and Java serialization drops it, and a deserialized
	 * copy always comes back unchecked.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
