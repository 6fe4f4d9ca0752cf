/*
 * Lists soldiers for the race picked in a radio group and opens a detail screen when a row is
 * tapped. onCreate calls initViews, then loadData. loadData builds a SoldierListLoader and an
 * adapter that share the loader, attaches the adapter, and refreshes it when the lists arrive.
 * Switching races stores 0, 1 or 2 in race, notifies the adapter and animates the list. A tap
 * passes race, id and version from the loader's list for that race to SoldierDetailActivity.
 */
package ne.sc.scadj.model3.soldierv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ne.sc.scadj.ShowHideAnimator;
import ne.sc.scadj.R;
import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.util.ToastUtil;

public class SoldierListActivity extends Activity {
	private ListView soldierList;
	private ShowHideAnimator animator;
	private LoadingIndicator loadingDialog;

	RadioGroup categoryGroup;
	SoldierListLoader loader;
	SoldierListAdapter adapter;
	/**
	 * 0 is terran, 1 protoss and 2 zerg, as the item click handler reads it; the value is also
	 * forwarded in the detail intent.
	 */
	public int race = 0;
	
	/**
	 * Does nothing when the race is unchanged, so re-checking the same button neither refreshes
	 * nor animates. It relies on adapter already existing, which loadData guarantees during
	 * onCreate.
	 */
	private void setRace(int race){
		if(this.race != race){
			this.race = race;
			adapter.notifyDataSetChanged();
			if(animator == null){
				animator = new ShowHideAnimator();
			}
			animator.slideFadeIn(soldierList, 500L, 0L);
		}
	}
	/**
	 * 单选按钮监听器
	 */
	private RadioGroup.OnCheckedChangeListener categoryListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checked ids outside the three race buttons are ignored.
			switch (checkedId) {
			case R.id.menu_humand_first: {
				setRace(0);
				break;
			}
			case R.id.menu_stard_second: {
				setRace(1);
				break;
			}
			case R.id.menu_bugd_third: {
				setRace(2);
				break;
			}
			
			}
		}
	};
	private void loadData() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingIndicator(this);
		}
		loadingDialog.show();
		
		// The adapter is attached before data arrives, then notifyDataSetChanged refreshes it once
		// the loader reports the three lists.
		loader = new SoldierListLoader(this);
		adapter = new SoldierListAdapter(loader,this);
		soldierList.setAdapter(adapter);

		loader.loadSoldiers(new SoldierListCallback() {

			@Override
			public void onEmpty() {
				loadingDialog.hide();
				ToastUtil.showTextToastWithDuration(SoldierListActivity.this,
						"获取网络数据失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onListsLoaded(ArrayList<SoldierBean> terran,
					ArrayList<SoldierBean> protoss, ArrayList<SoldierBean> zerg) {
				adapter.notifyDataSetChanged();
				loadingDialog.hide();
			}
		});
	}

	private void initViews() {
		soldierList = (ListView) findViewById(R.id.soldier_list);
		categoryGroup = (RadioGroup) findViewById(R.id.radiogroup);
		categoryGroup.setOnCheckedChangeListener(categoryListener);

		TextView backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoldierListActivity.this.finish();
			}
		});

		TextView titleView = (TextView) findViewById(R.id.ivTitleName);
		titleView.setText("兵种资料");
		soldierList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position,
					long id) {
				Intent i = new Intent(SoldierListActivity.this,
						SoldierDetailActivity.class);
				i.putExtra("race", race);
				// position indexes straight into the current race's loader list, so the rows shown
				// must follow that list's order; any race other than 0 or 1 reads the zerg list.
				if(race ==0){
					i.putExtra("id",loader.terranSoldiers.get(position).getId());
					i.putExtra("version",loader.terranSoldiers.get(position).getVersion());
				}else if(race ==1){
					i.putExtra("id",loader.protossSoldiers.get(position).getId());
					i.putExtra("version",loader.protossSoldiers.get(position).getVersion());
				}else{
					i.putExtra("id",loader.zergSoldiers.get(position).getId());
					i.putExtra("version",loader.zergSoldiers.get(position).getVersion());
				}
				SoldierListActivity.this.startActivity(i);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_soldier_and_buildinglist_v2);
		initViews();
		loadData();
	}
}
