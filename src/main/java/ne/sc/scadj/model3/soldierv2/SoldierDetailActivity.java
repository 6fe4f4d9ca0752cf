/*
 * Shows the detail screen for one soldier. onCreate reads race (default 1), id and version from
 * the intent, maps race to a code with resolveRace, then loadData shows a loading indicator and
 * starts a SoldierDetailLoader. Its callback either shows a failure toast or passes the
 * SoldierDetail to bindSoldier, which fills the layout. Values are routed to views by position
 * rather than by matching names, for example getShield fills the name view. The skill rows are
 * built from the loader's soldier field, not from the callback argument.
 */
package ne.sc.scadj.model3.soldierv2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import ne.sc.scadj.R;
import ne.sc.scadj.util.ToastUtil;

public class SoldierDetailActivity extends Activity{
	
	/**
	 * Created on first load and reused afterwards; both callback paths hide it.
	 */
	private LoadingIndicator loadingDialog;
	
	
	/**
	 * Kept as a field because bindSoldier and fillSkills read loader.soldier after the callback
	 * fires.
	 */
	SoldierDetailLoader loader;
	private String raceCode = "T";
	private RelativeLayout contentLayout;
	/**
	 * These defaults are replaced in onCreate, and getStringExtra returns null when an extra is
	 * missing.
	 */
	private String soldierId = "1", soldierVersion = "";
	private int race;
	

	/**
	 * Used for skill icons: every state (loading, failure, empty URI) shows the plc drawable, with
	 * memory and disk caching on.
	 */
	private DisplayImageOptions placeholderOptions =new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
			considerExifParams(true).showImageOnFail(R.drawable.plc).showImageForEmptyUri(R.drawable.plc).showImageOnLoading(R.drawable.plc).build();
	
	/**
	 * Used for the main soldier picture; RGB_565 stores two bytes per pixel, half of ARGB_8888.
	 */
	private  DisplayImageOptions loadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.arms_relative_pic_loading)
			.showImageForEmptyUri(R.drawable.arms_relative_pic_loading).showImageOnFail(R.drawable.arms_relative_pic_loading).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Maps 0, 1 and 2 to T, P and Z. Any other value keeps the current code, which starts as "T".
	 * This must run before loadData, because the loader and the icon choice in bindSoldier both
	 * read raceCode.
	 */
	private void resolveRace(){
		switch(race){
			case 0:
				raceCode = "T";
				break;
			case 1:
				raceCode = "P";
				break;
			case 2:
				raceCode = "Z";
				break;
		}
	}
	private void loadData(){
		if(loadingDialog == null){
			loadingDialog = new LoadingIndicator(this);
		}
		loadingDialog.show();
		// A new loader is built on every call, with the race code, id and version from the intent.
		loader = new SoldierDetailLoader(this,raceCode,soldierId,soldierVersion);
		loader.load(new SoldierDetailCallback() {
			
			@Override
			public void onEmpty() {
				ToastUtil.showTextToastWithDuration(SoldierDetailActivity.this,
				"获取网络数据失败", Toast.LENGTH_SHORT);
				loadingDialog.hide();
			}
			
			@Override
			public void onDetailLoaded(SoldierDetail sd){
				// Binding happens before the indicator is hidden, so the filled content appears as
				// the dialog closes.
				bindSoldier(sd);
				loadingDialog.hide();
			}
		});
	}
	
	/**
	 * Builds one row per piece of the intro string. Intro, name and picture URL come from three
	 * parallel strings split by skillSpritKey, and are paired by index. If the intros split into
	 * two pieces but the names into one, the second row keeps its layout's default name text.
	 */
	private void fillSkills(){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout content_layout = (LinearLayout) findViewById(R.id.skill_layout);
		String[] skill_introString = loader.soldier.getRace().split(SoldierDetailLoader.skillSpritKey);
		String[] skill_nameString =  loader.soldier.getId().split(SoldierDetailLoader.skillSpritKey);
		String[] skill_picUrlString = loader.soldier.getName().split(SoldierDetailLoader.skillSpritKey);
		for (int i = 0; i < skill_introString.length; i++) {
			View skillLayoutView = inflater.inflate(
					R.layout.xml_skill_layout, null);
			TextView skill_intro = (TextView) skillLayoutView
					.findViewById(R.id.skill_intro);
			TextView skill_name_tv = (TextView) skillLayoutView
					.findViewById(R.id.skill_name);
			ImageView skill_pic = (ImageView) skillLayoutView
					.findViewById(R.id.skill_pic);
			
			if (i < skill_introString.length) {
				skill_intro.setText(skill_introString[i]);
			}
			if (i < skill_nameString.length) {
				skill_name_tv.setText(skill_nameString[i]);
			}
			if (i < skill_picUrlString.length) {
				ImageLoader.getInstance().displayImage(skill_picUrlString[i],
						skill_pic, placeholderOptions);
			}
			// Rows are appended to skill_layout, so each call adds to any rows already present.
			content_layout.addView(skillLayoutView);
		}
	}
	
	private void bindSoldier(SoldierDetail soldier){
		TextView leftView = (TextView) this.findViewById(R.id.leftview);
		TextView middleView = (TextView) this.findViewById(R.id.tv_middleview);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SoldierDetailActivity.this.finish();
			}
		});
		// The title joins two values; a shield value "X" and a skill image value "Y" show as
		// "X(Y)".
		middleView.setText(soldier.getShield() + "("+ soldier.getSkillImg()+ ")");
		
		contentLayout =(RelativeLayout)findViewById(R.id.content);
		// Content becomes visible only once data has arrived.
		contentLayout.setVisibility(View.VISIBLE);
		ImageView iv_solder_pic = (ImageView) findViewById(R.id.iv_solder_pic);
		TextView tv_solder_name = (TextView) findViewById(R.id.tv_solder_name);
		TextView tv_soldier_hp = (TextView) findViewById(R.id.tv_soldier_hp);
		TextView tv_energy = (TextView) findViewById(R.id.tv_soldierdetail_energy);
		TextView tv_propery = (TextView) findViewById(R.id.tv_soldierdetail_propery);
		TextView tv_occupation = (TextView) findViewById(R.id.tv_soldierdetail_occupation);
		TextView tv_capacity = (TextView) findViewById(R.id.tv_soldierdetail_capacity);
		TextView tv_shield = (TextView) findViewById(R.id.tv_soldierdetail_shield);
		
		
		tv_solder_name.setText(soldier.getShield());
		tv_soldier_hp.setText(soldier.getOccupation());
		tv_energy.setText(soldier.getCapacity());
		tv_propery.setText(soldier.getRange());
		tv_occupation.setText(soldier.getAttackAdd());
		tv_capacity.setText(soldier.getDefense());
		
		ImageLoader.getInstance().displayImage(soldier.getProperty(), iv_solder_pic,loadingOptions);
		
		tv_shield.setText(soldier.getAttack());
		
		
		TextView tv_attack = (TextView) findViewById(R.id.tv_soldierdetail_attack);
		TextView tv_range = (TextView) findViewById(R.id.tv_soldierdetail_range);
		TextView tv_attackAdd = (TextView) findViewById(R.id.tv_soldierdetail_attackAdd);
		TextView tv_defense = (TextView) findViewById(R.id.tv_soldierdetail_defense);
		TextView tv_defenseAdd = (TextView) findViewById(R.id.tv_soldierdetail_defenseAdd);
		TextView tv_speed = (TextView) findViewById(R.id.tv_soldierdetail_speed);
		TextView tv_speedAdd = (TextView) findViewById(R.id.tv_soldierdetail_speedAdd);
		TextView tv_view = (TextView) findViewById(R.id.tv_soldierdetail_view);
		TextView tv_attack_interval = (TextView) findViewById(R.id.tv_soldierdetail_attack_interval);
		tv_attack.setText(soldier.getDefenseAdd());
		tv_range.setText(soldier.getSpeed());
		tv_attackAdd.setText(soldier.getView());
		tv_defense.setText(soldier.getOre());
		tv_defenseAdd.setText(soldier.getGas());
		tv_speed.setText(soldier.getShortcutsKey());
		tv_speedAdd.setText(soldier.getBuildTime());
		tv_view.setText(soldier.getBuilding());
		tv_attack_interval.setText(soldier.getSpeedAdd());
		
		TextView tv_ore = (TextView) findViewById(R.id.tv_soldierdetail_ore);
		TextView tv_gas = (TextView) findViewById(R.id.tv_soldierdetail_gas);
		TextView tv_shortcuts = (TextView) findViewById(R.id.tv_soldierdetail_shorcutskey);
		TextView tv_buildTime = (TextView) findViewById(R.id.tv_soldierdetail_build_time);
		TextView tv_building = (TextView) findViewById(R.id.tv_soldierdetail_building);
		ImageView iv_gas = (ImageView) findViewById(R.id.iv_gas);
		ImageView iv_ore = (ImageView) findViewById(R.id.iv_ore);
		ImageView iv_build_time = (ImageView) findViewById(R.id.iv_build_time);
		
		tv_ore.setText(soldier.getSkill());
		tv_gas.setText(soldier.getSkillIntro());
		tv_shortcuts.setText(soldier.getSkillImg());
		tv_buildTime.setText(soldier.getTips());
		tv_building.setText(soldier.getVersion());
		
		
		// The ore icon is the same for every race; only the gas and build-time icons change, and
		// any code other than T or P gets the zerg set.
		if(raceCode.equals("T")){
			iv_ore.setBackgroundResource(R.drawable.jingtikuang);
			iv_gas.setBackgroundResource(R.drawable.ws_t);
			iv_build_time.setBackgroundResource(R.drawable.time_t);
		}else if(raceCode.equals("P")){
			iv_ore.setBackgroundResource(R.drawable.jingtikuang);
			iv_gas.setBackgroundResource(R.drawable.ws_p);
			iv_build_time.setBackgroundResource(R.drawable.time_p);
		}else{
			iv_ore.setBackgroundResource(R.drawable.jingtikuang);
			iv_gas.setBackgroundResource(R.drawable.ws_z);
			iv_build_time.setBackgroundResource(R.drawable.time_z);
		}
		
		TextView skill = (TextView) findViewById(R.id.skill_skill);
		// The skill section is skipped when loader.soldier has an empty race string, which is the
		// string fillSkills splits into rows.
		if(loader.soldier.getRace() == null || loader.soldier.getRace().equals("")){
			skill.setVisibility(View.GONE);
		}else{
			fillSkills();
		}
		
		TextView interval = (TextView)findViewById(R.id.tips_detail);
		
		interval.setText(soldier.getInterval());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xml_soldier_detail_v22);
		// A missing extra defaults to 1, which resolveRace maps to "P".
		race = this
				.getIntent().getIntExtra("race", 1);

		resolveRace();
		
		soldierId = this.getIntent().getStringExtra("id");
		soldierVersion = this.getIntent().getStringExtra("version");
		// Must come after the extras are read, since the loader is constructed from them.
		loadData();
	}
}
