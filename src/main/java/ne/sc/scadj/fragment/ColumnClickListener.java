/*
 * Routes taps on the service centre's fixed entries to activities by view id.
 */
package ne.sc.scadj.fragment;

import android.content.Intent;
import android.view.View;

import ne.sc.scadj.R;
import ne.sc.scadj.login.LoginMainActivity;
import ne.sc.scadj.login.PersonalCenterActivity;
import ne.sc.scadj.shopping.GoShopingActivity;
import ne.sc.scadj.tomodel4.AboutUsActivity;
import ne.sc.scadj.tomodel4.InfoCenterActivity;

/**
 * 服务中心各栏目的点击：已登录打开个人中心，未登录打开登录页（登录后跳到个人中心），
 * 其余栏目打开信息中心、购物中心和关于我们。
 */
class ColumnClickListener implements View.OnClickListener {

	private final ServiceFragment fragment;

	ColumnClickListener(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// ServiceFragment attaches this one listener to all five layouts, so these cases must
		// match the ids it wires.
		switch (v.getId()) {
		case R.id.psInfo_load_r:
			intent = new Intent(fragment.getActivity(), PersonalCenterActivity.class);
			break;
		case R.id.psInfo_unload_r:
			intent = new Intent(fragment.getActivity(), LoginMainActivity.class);
			// Tells the login screen to continue to the personal centre after a successful login.
			intent.putExtra("needJump", true);
			break;
		case R.id.info_center_r:
			intent = new Intent(fragment.getActivity(), InfoCenterActivity.class);
			break;
		case R.id.shop_center_r:
			intent = new Intent(fragment.getActivity(), GoShopingActivity.class);
			break;
		case R.id.about_us_r:
			intent = new Intent(fragment.getActivity(), AboutUsActivity.class);
			break;
		}
		// An id with no case leaves intent null, and the tap does nothing.
		if (intent != null) {
			fragment.startActivity(intent);
		}
	}
}
