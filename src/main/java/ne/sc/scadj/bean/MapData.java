/*
 * Serializable holder for one map record: id, name, ver, text fields, size, cap and three image
 * URLs. Each field has a plain getter and setter with no checks, and Java serialization can write
 * the whole object.
 */
package ne.sc.scadj.bean;

import java.io.Serializable;

public class MapData implements Serializable {
	/**
	 * Every field, id and size included, is a String, so callers must parse any number themselves
	 * and handle null for a field that was never set.
	 */
	private String id;
	private String name;
	private String ver;
	private String miaoshu;
	private String yaodian;
	private String size;
	private String cap;
	private String list_url;
	private String small_url;
	private String big_url;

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

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getMiaoshu() {
		return miaoshu;
	}

	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}

	public String getYaodian() {
		return yaodian;
	}

	public void setYaodian(String yaodian) {
		this.yaodian = yaodian;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public String getList_url() {
		return list_url;
	}

	public void setList_url(String list_url) {
		this.list_url = list_url;
	}

	public String getSmall_url() {
		return small_url;
	}

	public void setSmall_url(String small_url) {
		this.small_url = small_url;
	}

	public String getBig_url() {
		return big_url;
	}

	public void setBig_url(String big_url) {
		this.big_url = big_url;
	}
}
