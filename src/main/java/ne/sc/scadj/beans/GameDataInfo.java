/*
 * One page of training data: total and the TrainingBean list for this page, where total can be
 * read but has no setter.
 */
package ne.sc.scadj.beans;

import java.util.List;

/**
 * 战术训练分页数据：total 为总页数，content 为本页的训练
 */
public class GameDataInfo {

	private int total;
	private List<TrainingBean> content;

	public int getTotal() {
		return total;
	}

	public List<TrainingBean> getContent() {
		return content;
	}

	public void setContent(List<TrainingBean> content) {
		this.content = content;
	}
}
