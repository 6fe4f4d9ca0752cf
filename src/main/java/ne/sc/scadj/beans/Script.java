/*
 * One serializable script step holding time, image, num, name, shortcut key, capacity and a list
 * of sound names. Only time and shortcut_key have setters.
 */
package ne.sc.scadj.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 战术脚本的一个步骤，sound 为 res/raw 里的声音名
 */
public class Script implements Serializable {

	private String time;
	private String img_url;
	private String num;
	private String name;
	private String shortcut_key;
	private String capacity;
	/**
	 * Nothing here creates the list, so it stays null until deserialization or other code fills
	 * it.
	 */
	private List<String> sound;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public String getShortcut_key() {
		return shortcut_key;
	}

	public void setShortcut_key(String shortcut_key) {
		this.shortcut_key = shortcut_key;
	}

	public String getCapacity() {
		return capacity;
	}

	public List<String> getSound() {
		return sound;
	}
}
