/*
 * Plain data holder for a message record with two int fields and four String fields; setters store
 * values unchecked, so ints stay 0 and Strings null until set.
 */
package teltetix;

public class Pushchat {

	private int id;
	private String bk;
	private String date;
	private String title;
	private String msg;
	private int push;
	
	public String getBk() {
		return bk;
	}
	public String getDate() {
		return date;
	}
	public int getId() {
		return id;
	}
	public String getMsg() {
		return msg;
	}
	public int getPush() {
		return push;
	}
	public String getTitle() {
		return title;
	}
	public void setBk(String bk) {
		this.bk = bk;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setPush(int push) {
		this.push = push;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
