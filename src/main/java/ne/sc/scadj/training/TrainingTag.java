/*
 * Per-row values the list adapter attaches to its clickable views.
 */
package ne.sc.scadj.training;

/**
 * 战术训练中某一项的标识，包括位于ListView中第几位、id号、名称等信息。
 */

public class TrainingTag {

	public int position;
	public int id;
	public String name;
	public String tag;
	public int hot;

}
