/*
 * Plain holder for one unit, with the same string fields as BuildingBean plus capacity, each with
 * an unchecked getter and setter.
 */
package ne.sc.scadj.beans;

public class SoldierBean {
	private String id;
	private String race;
	private String name;
	/**
	 * ore and gas are kept as text, so comparing costs means parsing them first.
	 */
	private String ore;
	private String gas;
	/**
	 * capacity is a string like the costs, and it stays null if never set.
	 */
	private String capacity;
	private String build_time;
	private String imgurl;
	private String version;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOre() {
		return ore;
	}

	public void setOre(String ore) {
		this.ore = ore;
	}

	public String getGas() {
		return gas;
	}

	public void setGas(String gas) {
		this.gas = gas;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getBuild_time() {
		return build_time;
	}

	public void setBuild_time(String build_time) {
		this.build_time = build_time;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
