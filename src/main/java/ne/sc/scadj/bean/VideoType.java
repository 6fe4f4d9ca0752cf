/*
 * Serializable video column with id, name and columnAlias, each with a plain getter and setter.
 */
package ne.sc.scadj.bean;

import java.io.Serializable;

/**
 * 视频栏目：id、名称、栏目别名（列表接口的tagId）
 */
public class VideoType implements Serializable {

	private String id;
	private String name;
	private String columnAlias;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}
}
