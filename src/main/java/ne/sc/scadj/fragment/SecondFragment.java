/*
 * Shows a video screen: a horizontally scrolling bar of column tabs above a ViewPager with one
 * page per column. onActivityCreated opens the database, sizes the tabs, shows a loading animation
 * and starts a ColumnLoaderTask thread. buildColumns then reads the cached video_type rows, adds a
 * live column first or last depending on showLiveTab, and calls refreshView, which builds the
 * pager and then the tab views. cacheVideoTypes replaces the video_type table from a JSON "tags"
 * array. videoTypes, columnViews and the pager pages share one index, so position i means the same
 * column in all three.
 */
package ne.sc.scadj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import common.data.prefs.PreferenceUtils;
import ne.sc.scadj.R;
import ne.sc.scadj.adapter.MyViewPagerAdapter;
import ne.sc.scadj.bean.VideoType;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.db.DatabaseHelper;
import ne.sc.scadj.util.DensityUtil;
import ne.sc.scadj.util.StatsUtils;
import ne.sc.scadj.util.StringUtils;
import ne.sc.scadj.video.FragmentMenuVideoLive;
import ne.sc.scadj.video.FragmentMenuVideoMovie;
import ne.sc.scadj.video.MyVideoActivity;
import ne.sc.scadj.view.ColumnHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the title-bar button; tab clicks, page changes, mask clicks and
 * loader results go through separate helper classes that each receive this fragment.
 */
public class SecondFragment extends Fragment implements View.OnClickListener {

	public ImageView shadeLeft;
	public ImageView shadeRight;
	private ColumnHorizontalScrollView columnScrollView;	//第一层，标题栏滑动布局
	private LinearLayout radioGroupContent;	//第二层，标题栏布局
	private LinearLayout moreColumnsLayout;	// 第二层，右侧「更多」按钮布局
	private RelativeLayout columnLayout;	// 最外层标题栏的布局
	ViewPager viewPager; // viewPager
	private ArrayList<VideoType> videoTypes; // 视频存储类
	ArrayList<TextView> columnViews; // 栏目
	private SQLiteDatabase database;
	RelativeLayout loadingLayout;
	ImageView loadingIcon;
	private MyViewPagerAdapter pagerAdapter;
	/**
	 * Index into videoTypes and columnViews; populateColumnTabs resets it to 0 and selectColumn
	 * updates it.
	 */
	private int selectedIndex = 0; // 当前选中的栏目
	private int screenWidth = 0; // 屏幕宽度
	/**
	 * Every tab gets this same fixed width, set once in onActivityCreated from 80dp.
	 */
	private int columnWidth = 0; // Item宽度
	RelativeLayout maskLayout;

	// 视频栏目列表URL
	String tagUrl = "http://video.example/external/article/tag/sub?tagId=46026";

	/**
	 * 为true时直播栏目排在第一项，否则排在最后一项
	 */
	boolean showLiveTab=false;

	public static final String LIVE_ALIAS="live";
	public static final String LIVE_TYPE_ID="-1";
	public static final String FLAG_FALSE="0";
	public static final String FLAG_TRUE="1";
	public static final int COLUMN_LIMIT=7;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// If the activity is gone, the fragment has no view, and onActivityCreated returns early
		// too, so the view fields stay null.
		if (getActivity()==null || getActivity().isFinishing() ){
			return v;
		}
		v = inflater.inflate(R.layout.menu_video_new, container, false);
		columnScrollView = (ColumnHorizontalScrollView) v.findViewById(R.id.mColumnHorizontalScrollView);
		radioGroupContent = (LinearLayout) v.findViewById(R.id.mRadioGroup_content);
		moreColumnsLayout = (LinearLayout) v.findViewById(R.id.ll_more_columns);
		columnLayout = (RelativeLayout) v.findViewById(R.id.rl_column);
		shadeLeft = (ImageView) v.findViewById(R.id.shade_left);
		shadeRight = (ImageView) v.findViewById(R.id.shade_right);
		viewPager = (ViewPager) v.findViewById(R.id.mViewPager);

		// --我的视频
		TextView myVideo = (TextView) v.findViewById(R.id.ivTitleBtnRight);
		myVideo.setVisibility(View.VISIBLE);
		myVideo.setText(R.string.menu_video_title_myvideo);
		myVideo.setOnClickListener(this);

		TextView title = (TextView)v.findViewById(R.id.ivTitleName);
		title.setText(StringUtils.getString(BaseApplication.getContext(), R.string.menu_video_name));
		loadingLayout = (RelativeLayout) v.findViewById(R.id.add_loading);
		// Hidden here and shown again in onActivityCreated while the columns load.
		loadingLayout.setVisibility(View.GONE);
		loadingIcon = (ImageView) v.findViewById(R.id.add_loading_turn);
		maskLayout = (RelativeLayout) v.findViewById(R.id.mask_video);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity()==null || getActivity().isFinishing() ){
			return;
		}
		// buildColumns and cacheVideoTypes use this database, so it must be set before the loader
		// thread starts below.
		database = DatabaseHelper.getDatabase(getActivity());
		videoTypes = new ArrayList<VideoType>();
		columnViews = new ArrayList<TextView>();
		DisplayMetrics dm =DensityUtil.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		
		columnWidth = DensityUtil.dip2px(80.0F);

		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(BaseApplication.loadingAnimation);
		// 开一个线程去加载栏目
		Thread columnLoaderThread = new Thread(new ColumnLoaderTask(this));
		columnLoaderThread.start();
	}
	
	
	/**
	 * 组装栏目列表（含直播栏目）并刷新视图
	 */
	final void buildColumns(){
		if (getActivity()==null || getActivity().isFinishing() ){
			return;
		}
		if(showLiveTab)
		{
			VideoType liveType=new VideoType();
			liveType.setId("-1");
			if (BaseApplication.getContext() != null) {
				liveType.setName(StringUtils.getString(BaseApplication.getContext(), R.string.menu_video_title_live));
			}
			liveType.setColumnAlias(LIVE_ALIAS);
			videoTypes.add(liveType);
			// No selection or ordering is given, so all rows come back in the table's own order.
			Cursor resultSet = database.query("video_type", null, null, null,
					null, null, null);
			while (resultSet.moveToNext()) {
				String id = resultSet.getString(resultSet
						.getColumnIndex("_id"));
				String name = resultSet.getString(resultSet
						.getColumnIndex("name"));
				String alias = resultSet.getString(resultSet
						.getColumnIndex("columnAlias"));
				VideoType type = new VideoType();
				type.setId(id);
				type.setName(name);
				type.setColumnAlias(alias);
				videoTypes.add(type);
			}
			resultSet.close();
		}else
		{
			Cursor resultSet2 = database.query("video_type", null,
					null, null, null, null, null);
			while (resultSet2.moveToNext()) {
				String id = resultSet2.getString(resultSet2
						.getColumnIndex("_id"));
				String name = resultSet2.getString(resultSet2
						.getColumnIndex("name"));
				String alias = resultSet2.getString(resultSet2
						.getColumnIndex("columnAlias"));
				VideoType type = new VideoType();
				type.setId(id);
				type.setName(name);
				type.setColumnAlias(alias);
				videoTypes.add(type);
			}
			resultSet2.close();
			// 直播栏目
			VideoType liveType=new VideoType();
			liveType.setId("-1");
			if (BaseApplication.getContext() != null) {
				liveType.setName(StringUtils.getString(BaseApplication.getContext(), R.string.menu_video_title_live));
			}
			liveType.setColumnAlias(LIVE_ALIAS);
			videoTypes.add(liveType);
		}
		refreshView();
	}

	/**
	 * 供同包的回调类调用，缓存栏目数据
	 */
	static void onVideoTypesLoaded(SecondFragment fragment, String result) {
		// Same-package callback classes cannot reach the private method directly, so they go
		// through this static bridge.
		fragment.cacheVideoTypes(result);
	}

	/**
	 * 将获取到的新闻提示类别加入SQLite缓存
	 */
	private void cacheVideoTypes(String result) {
		try {
			JSONObject root = new JSONObject(result);
			JSONArray tags = root.getJSONArray("tags");
			// Old rows are deleted only after "tags" parses; a JSONException on a later tag leaves
			// the rows inserted before it.
			database.delete("video_type", null, null);
			videoTypes.clear();
			for (int i = 0; i < tags.length(); i++) {
				JSONObject obj = (JSONObject) tags.opt(i);
				String newsId = obj.getString("id");
				ContentValues values = new ContentValues();
				values.put("_id", newsId);
				values.put("name", obj.getString("name"));
				// The tag id is stored as both the row key and the column alias.
				values.put("columnAlias", newsId);
				database.insert("video_type", null, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新栏目和ViewPager视图
	 */
	private void refreshView(){
		// The pager is set up before the tabs because populateColumnTabs calls
		// viewPager.setCurrentItem(0); any exception from either step is only printed.
		try{
			// 初始化ViewPager
			setupPager();
			// 初始化所有的栏目
			populateColumnTabs();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 动态生成栏目
	 */
	private void populateColumnTabs() {
		if (getActivity()==null || getActivity().isFinishing() ){
			return;
		}
		// Clearing first keeps a rebuild from duplicating tabs and dividers.
		radioGroupContent.removeAllViews();
		// 初始化位置
		viewPager.setCurrentItem(0);
		selectedIndex = 0;
		columnViews.clear();
		int videoTypeCount=videoTypes.size();
		columnScrollView.setParam(getActivity(), screenWidth, radioGroupContent,
				shadeLeft, shadeRight, moreColumnsLayout, columnLayout);
		for (int i = 0; i < videoTypeCount; i++) {
			VideoType videoType=videoTypes.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					columnWidth, RadioGroup.LayoutParams.MATCH_PARENT);
			TextView columnTextView= new TextView(getActivity());
			columnTextView.setBackgroundResource(R.drawable.menu_video_title_bg_new_selector);
			columnTextView.setGravity(Gravity.CENTER);
			// The view id equals the column index, which is also the pager page index.
			columnTextView.setId(i);
			columnTextView.setText(videoType.getName());
			columnTextView.setTag(videoType);
			columnTextView.setTextSize(16);
			columnTextView.setTextColor(getActivity().getResources().getColorStateList(R.color.video_type_text_selector));
			columnViews.add(columnTextView);
			if (selectedIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new ColumnClickListener(this));
			// 栏目之间设置分割线
			radioGroupContent.addView(columnTextView, params);
			// Dividers go only between tabs, so n tabs give 2n-1 children (4 tabs give 7), while
			// columnViews holds only the n tabs.
			if(i < videoTypeCount - 1){
				ImageView imageView=new ImageView(getActivity());
				imageView.setBackgroundResource(R.drawable.main_divider_stackedtab_xxhdpi);
				int divierHeight=DensityUtil.dip2px(24.0F);
				radioGroupContent.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, divierHeight));
			}
		} 
	}

	/**
	 * 为栏目设置ViewPager
	 */
	private void setupPager() {
		// Page i gets videoTypes.get(i) as its "videoType" argument. The live page sits at index 0
		// when showLiveTab is true and at the last index otherwise, matching where buildColumns
		// placed the live entry.
		if (getActivity()==null || getActivity().isFinishing() ){
			return;
		}
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		if(showLiveTab)
		{
			for (int i = 0; i < videoTypes.size(); i++) {
				// 初始化各个不同的Fragment
				if(i==0){
					fragmentList.add(new FragmentMenuVideoLive());
				}
				else{
					fragmentList.add(new FragmentMenuVideoMovie());
				}
				// 传参
				Bundle data = new Bundle();
				data.putSerializable("videoType", videoTypes.get(i));
				fragmentList.get(i).setArguments(data); //setArguments只能作用于还没有被Attach到Activity上的Fragment。
			}
		}
		else // 如果是正常面板，则需要把直播tab加上
		{
			for (int i = 0; i < videoTypes.size(); i++) {
				// 初始化各个不同的Fragment列表
				if (i==videoTypes.size()-1){
					fragmentList.add(new FragmentMenuVideoLive());
				}
				else{
					fragmentList.add(new FragmentMenuVideoMovie());
				}
				// 传参
				Bundle data = new Bundle();
				data.putSerializable("videoType", videoTypes.get(i));
				fragmentList.get(i).setArguments(data); //setArguments只能作用于还没有被Attach到Activity上的Fragment。
			}
		}
		pagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(),
				fragmentList);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1); //提前加载的屏幕数目。
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * ViewPager切换监听器
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ColumnPageChangeListener(this);

	/**
	 * 供同包的回调类调用，选中指定的栏目
	 */
	static void onColumnSelected(SecondFragment fragment, int index) {
		fragment.selectColumn(index);
	}
	
	/**
	 * 选中指定的栏目
	 * 
	 */
	private void selectColumn(int index) {
		// Marks the tab at index as selected and scrolls the tab bar to centre it. The scroll
		// target is the tab's left edge plus half its width minus half the screen width. For
		// example, left 480, width 240 and screen 1080 give 480 + 120 - 540 = 60.
		if (getActivity()==null || getActivity().isFinishing() ){
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < columnViews.size(); i++) {
			View tempView = columnViews.get(index);
			int left = tempView.getMeasuredWidth() ;
			left = tempView.getLeft() + left / 2 - screenWidth / 2; 
			columnScrollView.smoothScrollTo(left, 0);
		}

		// After this loop, only the tab at index is selected.
		for (int i = 0; i < columnViews.size(); i++) {
			columnViews.get(i).setSelected(i == index);
		}
	}
	/**
	 * 点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only the "my video" title button is handled; it logs a stats event and opens
		// MyVideoActivity.
		switch (v.getId()) {
		case R.id.ivTitleBtnRight: // 我的视频
			StatsUtils.onEvent("我的视频");
			Intent mVideoIntent = new Intent(getActivity(), MyVideoActivity.class);
			startActivity(mVideoIntent);
			break;
		}
	}

	/**
	 * 视图销毁
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 销毁一个页面
	 */
	@Override
	public void onDestroy() {
		// Drops the adapter reference and detaches the pager's page views before the fragment is
		// destroyed.
		pagerAdapter = null;
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		super.onDestroy();
	}

	/**
	 * 第一次进入直播时提示滑动
	 */
	private void setupMaskLayer() {
		// The mask is shown only when the stored flag is "-1" or "false"; it is then set to
		// "true", so later calls hide it.
		if (!PreferenceUtils.getString("mask_video_Flag").equals("-1") && !PreferenceUtils.getString("mask_video_Flag").equals("false")) {
			maskLayout.setVisibility(View.GONE);
		} else {
			PreferenceUtils.putString("mask_video_Flag", "true");
			maskLayout.setVisibility(View.VISIBLE);
		}

		maskLayout.setOnClickListener(new MaskClickListener(this));
	}

	/**handler**/
	@SuppressLint("HandlerLeak")
	Handler handler = new VideoTypeHandler(this);
}
