/*
 * Opens the detail page for a tapped campus-hire row.
 */
package ne.sc.scadj.fragment;

import android.content.Intent;
import android.view.View;

import ne.sc.scadj.activity.CampusHireActivity;

/**
 * 校园招聘的一行：行的 id 是序号加 1，打开该条的页面。
 */
class ThirdItemClickListener implements View.OnClickListener {

	private final ServiceFragment fragment;

	ThirdItemClickListener(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), CampusHireActivity.class);
		// The row id is its index plus 1, so this reads the entry the row was built from. That
		// holds only while campusHires is unchanged since the rows were drawn.
		intent.putExtra("campushire", fragment.campusHires.get(v.getId() - 1));
		fragment.startActivity(intent);
	}
}
