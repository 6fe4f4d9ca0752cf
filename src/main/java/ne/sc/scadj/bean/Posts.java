/*
 * One comment as JsonParser builds it: id, poster name, content, two counters and pfId. Values are
 * set only through the six-argument constructor and read through getters.
 */
package ne.sc.scadj.bean;

/**
 * 一条评论
 */
public class Posts {

	private int id;
	private String poster_name;
	private String cont;
	private int ding;
	private int cai;
	private String pfId;

	/**
	 * Leaves the ints at 0 and the strings null, and there are no setters to fill them afterwards.
	 */
	public Posts() {
	}

	public Posts(int id, String poster_name, String cont, int ding, int cai, String pfId) {
		this.id = id;
		this.poster_name = poster_name;
		this.cont = cont;
		this.ding = ding;
		this.cai = cai;
		this.pfId = pfId;
	}

	public int getId() {
		return id;
	}

	public String getPoster_name() {
		return poster_name;
	}

	public String getCont() {
		return cont;
	}

	public int getDing() {
		return ding;
	}

	public int getCai() {
		return cai;
	}

	public String getpfId() {
		return pfId;
	}
}
