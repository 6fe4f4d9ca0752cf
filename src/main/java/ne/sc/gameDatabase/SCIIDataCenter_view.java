/*
 * Builds a data-center screen: a titled layout with a radio group, a ViewPager paging a soldier
 * list frame, a building list frame and a tech-tree image, and two animated arrow buttons.
 * onCreate passes the app key, version name and channel to a_2.a and then calls initViews, which
 * inflates and wires everything. Most views, adapters and animations are created only while their
 * field is null, so a repeated call reuses them, but the content view and the tech-tree page are
 * rebuilt. Clicks and radio changes go to listener classes that receive this activity, and
 * MyListener stores the selected page in pageIndex.
 */
package ne.sc.gameDatabase;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.a.a_2;
import ne.stats.config.SdkConfig;
import ne.sc.scadj.AppConfig;
import ne.sc.scadj.GameDataStore;
import ne.sc.scadj.R;
import ne.sc.scadj.util.ActivityUtil;

public class SCIIDataCenter_view extends Activity {
	LayoutInflater inflater;
	Animation shineAnimation;
	Animation fadeAnimation;
	PageViews pageHolder;
	GameDataStore dataStore;
	View rootView, dataFrame, buildingFrame, techTreeView,middleLayout;
	View datacenterView;
	ListView soldierList, buildingList;
	SoldierListAdapter soldierAdapter;
	BuildingListAdapter buildingAdapter;
	PageHolder tabHelper;
	GameDatabasePagerAdper pagerAdapter;
	ViewPager viewPager,secondaryPager;
	int selectedPage = 0;
	ImageView techTreeImage;
	Button leftButton, rightButton,fourthButton,fifthButton,sixthButton;
	TextView noticeText,statusText,summaryText,labelText,infoText;
	public static int currentTab;
	RelativeLayout soldierPageLayout, buildingPageLayout;
	/**
	 * Built with this activity at construction, so the same listener instance is reattached on
	 * every initViews call.
	 */
	private RadioGroup.OnCheckedChangeListener radioListener = new RadioChangeListener(this);
	public Resources resources;
	AppConfig appConfig;
	/**
	 * raceIndex picks the tech-tree drawable in initViews; pageIndex holds the last page
	 * MyListener saw selected.
	 */
	int raceIndex,pageIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a_2.a(this, SdkConfig.APP_KEY, ActivityUtil.getVersionName(this), SdkConfig.CHANNEL);
		initViews();
	}

	public void initViews() {
		try {
			if (inflater == null) {
				inflater = LayoutInflater.from(this);
			}
			if (fadeAnimation == null) {
				fadeAnimation = AnimationUtils.loadAnimation(this,
						R.anim.transparent_view);
			}
			if (shineAnimation == null) {
				shineAnimation = AnimationUtils.loadAnimation(this,
						R.anim.transparent_shaning);
			}
			if (dataStore == null) {
				dataStore = new GameDataStore();
			}
			setContentView(R.layout.xml_datacenter);
			TextView backText = (TextView) findViewById(R.id.ivTitleBtnLeft);
			backText.setVisibility(View.VISIBLE);
			backText.setOnClickListener(new BackClickListener(this));
			TextView textView = (TextView) findViewById(R.id.ivTitleName);
			textView.setText("资料中心");

			((RadioGroup) findViewById(R.id.menu_zlzx_radiogroup))
					.setOnCheckedChangeListener(radioListener);
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			// Unlike the other pages this one is inflated on every call, so techTreeImage always
			// points into the newest copy.
			techTreeView = inflater.inflate(R.layout.xml_tecotree, null);
			if (dataFrame == null) {
				dataFrame = inflater.inflate(R.layout.xml_dataframe, null);
			}
			if (buildingFrame == null) {
				buildingFrame = inflater.inflate(R.layout.xml_buildingframe,
						null);
			}
			if (datacenterView == null) {
				datacenterView = inflater.inflate(R.layout.xml_datacenter,
						null);
			}
			noticeText = (TextView) findViewById(R.id.notice);

			datacenterView.startAnimation(fadeAnimation);
			middleLayout = (RelativeLayout) findViewById(R.id.middlemiddle);
			middleLayout.startAnimation(fadeAnimation);
			techTreeImage = (ImageView) techTreeView.findViewById(R.id.tecot);
			pageHolder = new PageViews();
			// Page order handed to the adapter is soldier frame, building frame, tech tree.
			pageHolder.setPages(dataFrame, buildingFrame, techTreeView);
			if (pagerAdapter == null) {
				pagerAdapter = new GameDatabasePagerAdper(pageHolder);
			}
			// raceIndex 0, 1 and 2 choose the _t, _p and _z drawables; any other value leaves the
			// image without a background.
			switch (raceIndex) {
			case 0:
				techTreeImage.setBackgroundResource(R.drawable.tecotree_t);
				break;
			case 1:
				techTreeImage.setBackgroundResource(R.drawable.tecotree_p);
				break;
			case 2:
				techTreeImage.setBackgroundResource(R.drawable.tecotree_z);
				break;
			default:
				break;
			}
			if (soldierPageLayout == null) {
				soldierPageLayout = ((RelativeLayout) dataFrame
						.findViewById(R.id.database11));
			}
			if (buildingPageLayout == null) {
				buildingPageLayout = ((RelativeLayout) buildingFrame
						.findViewById(R.id.database_building));
			}
			if (soldierAdapter == null) {
				soldierAdapter = new SoldierListAdapter(this);
			}
			if (buildingAdapter == null) {
				buildingAdapter = new BuildingListAdapter(this);
			}
			// The list is set up only once; on later calls the else branch hides the notice and
			// drops its reference so it is not touched again.
			if (soldierList == null) {
				soldierList = ((ListView) soldierPageLayout
						.findViewById(R.id.solder_list));
				soldierList.setAdapter(soldierAdapter);
				// A cache color hint of 0 is transparent, so the list keeps its background while
				// scrolling.
				soldierList.setCacheColorHint(0);
				soldierList.setDivider(new ColorDrawable(
						getResources().getColor(android.R.color.background_dark)));
				
			} else if (null != noticeText) {
				noticeText.setVisibility(View.GONE);
				noticeText = null;
			}
			if (buildingList == null) {
				buildingList = ((ListView) buildingPageLayout
						.findViewById(R.id.building_list));
				buildingList.setAdapter(buildingAdapter);
				buildingList.setCacheColorHint(0);
				buildingList.setDivider(new ColorDrawable(
						getResources().getColor(android.R.color.background_dark)));
			}

			leftButton = (Button) findViewById(R.id.btn_left);
			rightButton = (Button) findViewById(R.id.btn_right);
			leftButton.startAnimation(shineAnimation);
			rightButton.startAnimation(shineAnimation);
			if (null != viewPager) {
				// Keeps one page on each side of the current one attached, so a single swipe does
				// not rebuild the neighbouring page.
				viewPager.setOffscreenPageLimit(1);
				
			}
			// On the first call the else branch above was skipped, so the notice is hidden here;
			// afterwards the field is null and both checks pass over it.
			if(null != noticeText){
				noticeText.setVisibility(View.GONE);
				noticeText = null;
			}
			viewPager.setAdapter(pagerAdapter);
			// selectedPage starts at 0, so the soldier frame is shown first unless the field
			// changed before this call.
			viewPager.setCurrentItem(selectedPage);
			
			viewPager.setOnPageChangeListener(new MyListener());
			rightButton.setOnClickListener(new RightClickListener(this));
			leftButton.setOnClickListener(new LeftClickListener(this));
			soldierList.setOnItemClickListener(new SoldierItemClickListener(this));
			      
			buildingList.setOnItemClickListener(new BuildingItemClickListener(this));
		} catch (Exception e) {
			// Any exception during setup, such as a missing view id, stops the remaining wiring
			// and goes to a_2.b().a instead of propagating.
			a_2.b().a(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b().c();
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.b().d();
	}

	public class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only the selected position is kept; the scroll callbacks do nothing.
			pageIndex = position;
		}

	}

}
