/*
 * Holds version strings for six data sets. save writes each one to PreferenceStore under a key
 * identical to its field name, skipping any that is null or empty, so a missing field keeps the
 * version already stored.
 */
package ne.sc.scadj.beans;

import app.common.PreferenceStore;

public class VersionAllBean {

	private boolean checkString(String str) {
		return str != null && !str.equals("");
	}
	
	String map_version;
	String tree_version;
	String training_version;
	String restraint_version;
	String unit_list_version;
	String building_list_version;//建筑
	/**
	 * Example: if only map_version is "2", only the map_version key is written and the other five
	 * keys keep their old values.
	 */
	public void save() {
		if (checkString(map_version)) 
			PreferenceStore.putValue("map_version", map_version);
		if (checkString(tree_version)) 
			PreferenceStore.putValue("tree_version", tree_version);
		if (checkString(training_version)) 
			PreferenceStore.putValue("training_version", training_version);
		if (checkString(restraint_version)) 
			PreferenceStore.putValue("restraint_version", restraint_version);
		if (checkString(unit_list_version)) 
			PreferenceStore.putValue("unit_list_version", unit_list_version);
		if (checkString(building_list_version)) 
			PreferenceStore.putValue("building_list_version", building_list_version);
	}
	
}
