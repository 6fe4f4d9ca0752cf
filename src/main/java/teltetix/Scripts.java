/*
 * Plain data holder for a record with thirteen fields, four of them int and the rest String, each
 * with one getter and one setter and no other logic. None of the setters checks or converts its
 * argument.
 */
package teltetix;

public class Scripts {
    /**
     * Ints start at 0 and Strings at null until their setters run.
     */
    private int id;
    private String name;
    private String race;
    private int star;
    private String tag;
    private String kezhi;
    private String script;
    /**
     * The field name keeps its underscore, and its accessors follow it as getInsert_time and
     * setInsert_time.
     */
    private String insert_time;
    private String miaoshu;
    private int ver;
    private String ew;
    private String yaodian;
    private int status;
    
    
    /**
     * Getters return the stored values as they are, including null.
     */
    public String getEw() {
		return ew;
	}
	public int getId() {
		return id;
	}
	public String getInsert_time() {
		return insert_time;
	}
	public String getKezhi() {
		return kezhi;
	}
	public String getMiaoshu() {
		return miaoshu;
	}
	public String getName() {
		return name;
	}
	public String getRace() {
		return race;
	}
	public String getScript() {
		return script;
	}
	public int getStar() {
		return star;
	}
	public int getStatus() {
		return status;
	}
	public String getTag() {
		return tag;
	}
	public int getVer() {
		return ver;
	}
	public String getYaodian() {
		return yaodian;
	}
	public void setEw(String ew) {
		this.ew = ew;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}
	public void setKezhi(String kezhi) {
		this.kezhi = kezhi;
	}
	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRace(String race) {
		this.race = race;
	}
	public void setScript(String script) {
		this.script = script;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setVer(int ver) {
		this.ver = ver;
	}
	public void setYaodian(String yaodian) {
		this.yaodian = yaodian;
	}
 
}
