/*
 * Serializable training entry holding strings id, race, label, name, hard, tag, type, hot,
 * description and point, plus a list of Restraint and a list of Script steps. Every field has a
 * plain getter and setter.
 */
package ne.sc.scadj.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 战术训练
 */
public class TrainingBean implements Serializable {

	private String id;
	private String race;
	private String label;
	private String name;
	private String hard;
	private String tag;
	private String type;
	private String hot;
	private String description;
	private String point;
	/**
	 * Restraint and Script are both Serializable, so a TrainingBean serializes together with its
	 * lists; either list is null until set.
	 */
	private List<Restraint> restraint;
	private List<Script> script;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHard() {
		return hard;
	}

	public void setHard(String hard) {
		this.hard = hard;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public List<Restraint> getRestraint() {
		return restraint;
	}

	public void setRestraint(List<Restraint> restraint) {
		this.restraint = restraint;
	}

	public List<Script> getScript() {
		return script;
	}

	/**
	 * Keeps the given list itself, so later changes made through that reference show in getScript.
	 */
	public void setScript(List<Script> script) {
		this.script = script;
	}
}
