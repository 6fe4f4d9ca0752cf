/*
 * Keeps a comma-separated list of praised training ids in one preference entry, so each id's
 * praise state lasts between runs.
 */
package ne.sc.scadj.training;

import app.common.PreferenceStore;

/**
 * 存储点赞过的训练id
 */

public class PressedIdStore {

	public static PressedIdStore instance = null;
	private String keyName = "pressedIds";

	public static PressedIdStore getInstance() {

		if (instance == null) {
			instance = new PressedIdStore();
		}

		return instance;
	}

	// 判断是否已经点过了
	public boolean isPressed(String id) {
		// A null id counts as pressed, so markPressed(null) stores nothing.
		if (id == null) {
			return true;
		}
		String pressedStr = PreferenceStore.getStoredValue(keyName);
		if (pressedStr.equals("-1")) { // 如果提取不到值，则认为没有被点过
			return false;
		} else {
			String[] ss = pressedStr.split(",");
			for (int i = 0; i < ss.length; i++) {
				if (ss[i].equals(id)) {
					return true;
				}
			}
			return false;
		}
	}

	public void markPressed(String id) {
		if (!isPressed(id)) {
			String pressedStr = PreferenceStore.getStoredValue(keyName);
			// Appends ",id". If the stored value was "-1", id 5 gives "-1,5", and isPressed still
			// finds "5" after the split.
			pressedStr += ("," + id);
			PreferenceStore.putValue(keyName, pressedStr);
		}
	}

}
