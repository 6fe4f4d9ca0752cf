/*
 * Shows the data-center screen: a title and five clickable item rows that all share one
 * ThirdItemClickListener built with this fragment. onCreate initialises StatsAgent, and onPause
 * and onResume forward to its shared instance.
 */
package ne.sc.scadj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.stats.StatsAgent;

import ne.common.config.AppConstants;
import ne.sc.scadj.R;
import ne.sc.scadj.util.DeviceUtils;

/**
 * 资料中心页面
 * 
 */
public class ThirdFragment extends Fragment {

	private TextView titleView;
	private RelativeLayout itemBx,itemMap;
	private RelativeLayout itemSoldierList,itemBuildingList,itemTechTree;
	private String title="资料中心";
	Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before onResume calls StatsAgent.getInstance(), using the attached
		// activity for the device id.
		StatsAgent.init(getActivity(), AppConstants.APP_KEY, DeviceUtils.getDeviceId(getActivity()), AppConstants.APP_CHANNEL);
	}

	// 创建资料中心页面的视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.part3_grownupschool, container, false);
		
		titleView = (TextView) _view.findViewById(R.id.ivTitleName);
		// The title comes from the title field rather than a string resource.
		titleView.setText(title);
		itemBx = (RelativeLayout) _view.findViewById(R.id.item_1_bx);
		itemMap = (RelativeLayout) _view.findViewById(R.id.item_2_map);
		itemBx.setOnClickListener(itemClickListener);
		itemMap.setOnClickListener(itemClickListener);
		itemSoldierList = (RelativeLayout) _view.findViewById(R.id.item_4_soldierlist);
		itemSoldierList.setOnClickListener(itemClickListener);
		itemBuildingList = (RelativeLayout) _view.findViewById(R.id.item_5_buildinglist);
		itemBuildingList.setOnClickListener(itemClickListener);
		itemTechTree = (RelativeLayout) _view.findViewById(R.id.item_6_tecetree);
		itemTechTree.setOnClickListener(itemClickListener);
		return _view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsAgent.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsAgent.getInstance().onResume();
	}
	
	/**
	 * 基础项item点击
	 */
	View.OnClickListener itemClickListener=new ThirdItemClickListener(this);
}
