package ne.sc.scadj.bean;

import java.io.Serializable;

/**
 * One campus-hire entry of the service tab: the row icon and the page it opens.
 */
public class CampusHire implements Serializable {

	private String title;
	private String url;
	private String icon;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}
}
