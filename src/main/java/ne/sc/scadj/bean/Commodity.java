package ne.sc.scadj.bean;

/**
 * One shop item from goodsUrl; id is the "goods" value the payment page takes.
 */
public class Commodity {

	private String img_url;
	private String name;
	private String price;
	private String id;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}
}
