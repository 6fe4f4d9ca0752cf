/*
 * Builds the video section: a horizontal row of column tabs over a ViewPager with one fragment per
 * column. showVideoPage must run first; it inflates the layout, binds views, opens the database,
 * creates the lists and fetches the column JSON on a background thread. The main-thread handler
 * either stores fresh columns in the video_type table (what 0) or falls back to the stored rows
 * (what 1). loadColumnsFromDb then appends a fixed live column, and refreshViews builds the
 * fragments and tabs. Tab clicks and page changes keep selectedIndex, the tabs' selected state and
 * the pager position in step.
 */
package ne.sc.scadj.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import ne.sc.scadj.GameActivity;
import ne.sc.scadj.R;
import ne.sc.scadj.bean.VideoType;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.ViewUtil;
import ne.sc.scadj.view.ColumnHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoColumnPage implements View.OnClickListener{

	public static final int COLUMN_LIMIT = 7;
	public static final String TYPE_ID_1 = "1";
	public static final String TYPE_ID_3 = "3";
	public static final String TYPE_ID_100 = "100";
	public static final String TYPE_ID_101 = "101";
	/**
	 * Id and alias of the live column, which loadColumnsFromDb appends after the stored columns;
	 * it is never written to the table.
	 */
	public static final String LIVE_TYPE_ID = "-1";
	public static final String LIVE_ALIAS = "live";

	// 当前选中栏目索引值
	private int selectedIndex = 0;
	/**
	 * Screen width is used by selectTab to centre the chosen tab; every tab gets the same fixed
	 * width of 80dp.
	 */
	private int screenWidth = 0;
	private int tabWidth = 0;
	/**
	 * The response must hold a "columns" array whose objects each have id, name and columnAlias
	 * strings.
	 */
	private String columnUrl = "http://www.game-portal.example/external/article/column/sub?columnAlias=app_video";

	private ColumnHorizontalScrollView columnScrollView;
	private LinearLayout columnContainer;
	private ArrayList<VideoType> videoTypes;
	private ArrayList<TextView> tabViews;
	private ArrayList<Fragment> fragments;
	private RelativeLayout loadingLayout;
	private ImageView loadingIcon;
	private LinearLayout moreColumnsLayout;
	private RelativeLayout columnLayout;
	private ViewPager viewPager;
	private Activity activity;
	private SQLiteDatabase database;
	public ImageView shadeLeft;
	public ImageView shadeRight;

	/**
	 * Leaves activity null, so showVideoPage returns at once for a page built this way.
	 */
	public VideoColumnPage(){

	}

	public VideoColumnPage(Activity activity) {
		this.activity = activity;
	}

	public void release(){
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Sent only for a non-empty response; if parsing fails before the table is cleared,
			// the previously stored columns are loaded unchanged.
			case 0:
				// 接收获取的视频栏目json数据
				String response = (String)msg.obj;
				// 更新本地栏目数据库
				saveColumns(response);
				loadColumnsFromDb();
				if(loadingLayout != null){
					loadingLayout.setVisibility(View.GONE);
				}
				if(loadingIcon != null){
					loadingIcon.clearAnimation();
				}
				break;
			case 1:
				// 断网数据
				loadColumnsFromDb();
				if(loadingLayout != null){
					loadingLayout.setVisibility(View.GONE);
				}
				if(loadingIcon != null){
					loadingIcon.clearAnimation();
				}
				break;
			}
		}
	};

	/**
	 * 页面切换时同步选中栏目
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionperset,
				int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Appends to videoTypes without clearing it, relying on saveColumns or showVideoPage for a
	 * fresh list; rows come in the table's query order. With three stored rows the list ends with
	 * four entries, the live column at index 3.
	 */
	private void loadColumnsFromDb() {
		Cursor cursor = database.query("video_type", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String columnAlias = cursor.getString(cursor.getColumnIndex("columnAlias"));
			VideoType videoType = new VideoType();
			videoType.setId(id);
			videoType.setName(name);
			videoType.setColumnAlias(columnAlias);
			videoTypes.add(videoType);;
		}
		cursor.close();
		VideoType videoType = new VideoType();
		videoType.setId(LIVE_TYPE_ID);
		videoType.setName(ResourceUtils.getString(activity, R.string.menu_video_title_live));
		videoType.setColumnAlias(LIVE_ALIAS);
		videoTypes.add(videoType);

		refreshViews();
	}

	/** 初始化ViewPager */
	private void setupPager() {
		// The last entry always becomes a VideoLiveFragment, which holds only because
		// loadColumnsFromDb appends the live column last; with four types, indices 0 to 2 get
		// movie fragments and 3 the live one.
		for (int i = 0; i < videoTypes.size(); i++) {
			if(i == videoTypes.size() -1){
				VideoLiveFragment liveFragment = new VideoLiveFragment();
				fragments.add(liveFragment);
			}else{
				VideoMovieFragment movieFragment = new VideoMovieFragment();
				fragments.add(movieFragment);
			}
			// 用来区分栏目类别
			Bundle b = new Bundle();
			// Each fragment learns its column through the serialized VideoType under the
			// "videoType" key.
			b.putSerializable("videoType", videoTypes.get(i));
			fragments.get(i).setArguments(b);
		}
		// Requires the activity to be a GameActivity for its support fragment manager.
		VideoPagerAdapter videoPagerAdapter = new VideoPagerAdapter(((GameActivity)activity).getSupportFragmentManager());
		viewPager.setAdapter(videoPagerAdapter);
		// 缓存页数
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Replaces all stored columns with those in the response; the delete and inserts run without a
	 * transaction.
	 */
	private void saveColumns(String response) {
		try {
			// 保存到数据库
			JSONObject responseObj = new JSONObject(response);
			JSONArray columnArray = responseObj.getJSONArray("columns");
			database.delete("video_type", null, null);
			// Cleared here so the append in loadColumnsFromDb starts from an empty list.
			videoTypes.clear();
			for(int i=0;i<columnArray.length();i++){
				JSONObject columnObject = (JSONObject)columnArray.opt(i);
				String id = columnObject.getString("id");
				String name = columnObject.getString("name");
				String columnAlias = columnObject.getString("columnAlias");

				ContentValues values = new ContentValues();
				values.put("_id", id);
				values.put("name", name);
				values.put("columnAlias", columnAlias);
				database.insert("video_type", null, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the tab strip from videoTypes; each tab's view id equals its index.
	 */
	private void buildTabs() {
		columnContainer.removeAllViews();
		tabViews.clear();

		int count = videoTypes.size();
		columnScrollView.setup(activity, screenWidth, columnContainer, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);

		int i = 0;
		for (VideoType item : videoTypes) {
			VideoType column = item;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tab = new TextView(activity);
			tab.setBackgroundResource(R.drawable.menu_video_title_bg_new_selector);
			tab.setGravity(Gravity.CENTER);
			tab.setId(i);
			tab.setText(column.getName());
			tab.setTag(column);
			tab.setTextSize(14.0F);
			tab.setTextColor(activity.getResources().getColor(R.color.deftTxtColor));
			tabViews.add(tab);
			// Only the tab matching selectedIndex starts selected.
			if (selectedIndex == i)
				tab.setSelected(true);

			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Compares by identity and moves the pager to the clicked tab's index; a
					// changed page then reaches pageChangeListener, which scrolls the strip.
					for (int i = 0; i < tabViews.size(); i++) {
						TextView localView = (TextView) tabViews.get(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
			columnContainer.addView(tab, params);

			// 分隔竖线
			if (i < count-1) {
				ImageView view = new ImageView(activity);
				view.setBackgroundResource(R.drawable.main_divider_stackedtab_xxhdpi);
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(24.0F));
				columnContainer.addView(view, linearLayoutParams);
			}

			i++;
		}
	}

	private void refreshViews(){
		setupPager();
		buildTabs();
	}

	/**
	 * Scroll target = tab left + half tab width − half screen width, which centres the tab: left
	 * 400, width 240, screen 1080 gives 400 + 120 − 540 = −20, so a tab near the start stays at
	 * the left edge.
	 */
	private void selectTab(int position) {
		selectedIndex = position;
		for (int i = 0; i < tabViews.size(); i++) {
			View tabView = tabViews.get(position);
			int tabWidth = tabView.getMeasuredWidth();
			int j = tabView.getLeft() + tabWidth / 2 - screenWidth / 2;
			this.columnScrollView.smoothScrollTo(j, 0);
		}
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setSelected(i==position);
		}
	}

	@Override
	public void onClick(View v) {
		// Left title button closes the activity; the right one opens MyVideoActivity.
		switch(v.getId()){
		case R.id.ivTitleBtnLeft:
			activity.finish();
			break;
		case R.id.ivTitleBtnRight:
			Intent intent = new Intent(activity, MyVideoActivity.class);
			activity.startActivity(intent);
			break;
		}
	}

	public void showVideoPage(){
		if(activity == null){
			return;
		}
		activity.setContentView(R.layout.menu_video_new);

		((GameActivity)activity).handleStatus(2);
		((GameActivity)activity).clearState();

		// Reset on every call so the first tab is selected whenever the page is shown again.
		selectedIndex = 0;

		columnScrollView = (ColumnHorizontalScrollView)activity.findViewById(R.id.mColumnHorizontalScrollView);
		columnContainer = (LinearLayout)activity.findViewById(R.id.mRadioGroup_content);
		moreColumnsLayout = (LinearLayout)activity.findViewById(R.id.ll_more_columns);
		columnLayout = (RelativeLayout)activity.findViewById(R.id.rl_column);
		shadeLeft = (ImageView)activity.findViewById(R.id.shade_left);
		shadeRight = (ImageView)activity.findViewById(R.id.shade_right);
		viewPager = (ViewPager)activity.findViewById(R.id.mViewPager);

		// 设置Button监听
		TextView btnLeft = (TextView)activity.findViewById(R.id.ivTitleBtnLeft);
		btnLeft.setOnClickListener(this);

		TextView btnRight = (TextView)activity.findViewById(R.id.ivTitleBtnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("我的视频");
		btnRight.setOnClickListener(this);

		TextView ivTitleName = (TextView)activity.findViewById(R.id.ivTitleName);
		ivTitleName.setText(ResourceUtils.getString(activity, R.string.menu_video_name));

		loadingLayout = (RelativeLayout)activity.findViewById(R.id.add_loading);
		loadingLayout.setVisibility(View.GONE);
		loadingIcon = (ImageView)activity.findViewById(R.id.add_loading_turn);

		// The database must be open before the handler's messages arrive, since both message paths
		// read from it.
		database = VideoDatabaseHelper.getDatabase(activity);

		// Fresh lists on every call, so showing the page again does not stack old columns, tabs or
		// fragments.
		videoTypes = new ArrayList<VideoType>();
		tabViews = new ArrayList<TextView>();
		fragments = new ArrayList<Fragment>();

		DisplayMetrics dm = ViewUtil.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		tabWidth = ViewUtil.dpToPx(80.0F);

		// The spinner stays up until either handler case hides it and clears its animation.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(BaseApplication.loadingAnimation);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The request runs off the main thread; an empty result takes the offline path,
				// message 1.
				String response = NetworkUtils.httpGet(columnUrl);
				if(NetworkUtils.isNotEmpty(response)){
					Message message = handler.obtainMessage(0);
					message.obj = response;
					handler.sendMessage(message);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/** Pager适配器 */
	private class VideoPagerAdapter extends FragmentPagerAdapter {
		public VideoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}
	}
}
