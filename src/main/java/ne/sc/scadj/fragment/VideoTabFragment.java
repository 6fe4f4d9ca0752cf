/*
 * Shows video categories as a horizontally scrolling row of tabs kept in step with a ViewPager
 * that has one page per category. onActivityCreated starts a background request that decides
 * whether a live stream exists, then a second request for the category list, and the result is
 * posted to videoHandler on the main thread. A successful fetch replaces the rows of the local
 * video_type table. Either way, loadVideoTypes rebuilds the category list from that table and adds
 * a live entry first or last, then the pager and the tabs are rebuilt in the same order. Tapping a
 * tab moves the pager, and a page change re-highlights and scrolls the tab row.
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
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.adapter.VideoPagerAdapter;
import ne.sc.scadj.bean.VideoType;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.video.MyVideoActivity;
import ne.sc.scadj.video.VideoLiveFragment;
import ne.sc.scadj.video.VideoMovieFragment;
import ne.sc.scadj.view.ColumnHorizontalScrollView;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.TextUtil;
import ne.sc.scadj.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display the video columns and columns of content
 */
public class VideoTabFragment extends Fragment implements View.OnClickListener {
	public static final String VALUE_ZERO = "0";
	public static final String VALUE_ONE = "1";
	public static final int PAGE_LIMIT = 7;
	/**
	 * Id and alias of the live category built in code. It never comes from the table.
	 */
	public static final String LIVE_ID = "-1";
	public static final String LIVE_ALIAS = "live";

	/**
	 * Index of the selected tab
	 */
	private int currentIndex = 0;
	/**
	 * Screen width in pixels
	 */
	private int screenWidth = 0;
    /**
     * Width of each tab
     */
    private int tabWidth = 0;

	private LinearLayout tabContainer;
	private ViewPager viewPager;
	private ColumnHorizontalScrollView columnScrollView;
	private LinearLayout moreColumnsLayout;
    private RelativeLayout columnLayout;
	public ImageView shadeLeft, shadeRight;

	/**
	 * Its index order is the page order of the pager and the index order of tabViews, so all three
	 * must be rebuilt together.
	 */
	private ArrayList<VideoType> videoTypes;
	/**
	 * Only the tab TextViews are kept here. The container also holds dividers, so a child index
	 * there is not a tab index.
	 */
	private ArrayList<TextView> tabViews;
	private VideoPagerAdapter pagerAdapter;

	private RelativeLayout loadingLayout;
	private ImageView loadingIcon;
	/**
	 * Category list endpoint, fetched on the second background thread.
	 */
	private String typesUrl = ApiUrls.sc2Url + "external/article/tag/sub?tagId=46026";
    /**
     * Written by the first background thread before the category request starts. It decides
     * whether the live tab goes first or last.
     */
    private boolean hasLiveStream = false;
	private RelativeLayout maskLayout;

	/**
	 * Shared by saveVideoTypes and loadVideoTypes; the fetched categories are stored here and then
	 * read back.
	 */
	private SQLiteDatabase database;


	@SuppressLint("HandlerLeak")
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// A fetch with content: the JSON is stored first and then read back from the
				// table, so both cases build tabs from the same source.
				case 0:
					String json = (String)msg.obj;
					saveVideoTypes(json);
					loadVideoTypes();
					if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
					if (loadingIcon != null) loadingIcon.clearAnimation();
					break;
				// An empty fetch: the tabs come from rows stored by an earlier successful fetch,
				// or from the live entry alone if there are none.
				case 1:
					loadVideoTypes();
					if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
					if (loadingIcon != null) loadingIcon.clearAnimation();
					break;
			}
		}
	};

	/**
	 * Expects an object with a "tags" array of objects that have "id" and "name". The id is also
	 * stored as the column alias.
	 */
	private void saveVideoTypes(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			JSONArray tages = obj.getJSONArray("tags");
			// Old rows are deleted only after the "tags" array has parsed. If a later tag lacks a
			// field, the rows inserted before it stay.
			database.delete("video_type", null, null);
			videoTypes.clear();
			for (int i = 0; i < tages.length(); i++) {
				JSONObject tag = (JSONObject) tages.opt(i);
				String id = tag.getString("id");
				ContentValues values = new ContentValues();
				values.put("_id", id);
				values.put("name", tag.getString("name"));
                values.put("columnAlias", id);
				database.insert("video_type", null, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
	 * Tab button labeled Build
	 */
	private void buildTabs() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
		// Removes the previous tabs and dividers so a rebuild does not add duplicates.
		tabContainer.removeAllViews();
		viewPager.setCurrentItem(0);// The default first TAB selected
		currentIndex = 0;
		tabViews.clear();

		int count = videoTypes.size();
		columnScrollView.setup(getActivity(), screenWidth, tabContainer, shadeLeft, shadeRight, moreColumnsLayout, columnLayout);

		for (int i = 0; i < count; i++) {
			final VideoType videoType = videoTypes.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tv = new TextView(getActivity());
			tv.setBackgroundResource(R.drawable.menu_video_title_bg_new_selector);
			tv.setGravity(Gravity.CENTER);
			// The tab's id is its index, and its tag is the VideoType it shows.
			tv.setId(i);
			tv.setText(videoType.getName());
			tv.setTag(videoType);

			tv.setTextSize(16);
            tv.setTextColor(getActivity().getResources().getColorStateList(R.color.video_type_text_selector));
			tabViews.add(tv);
			// The default is checked on a
			if (currentIndex == i) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the tapped tab by identity, selects it and moves the pager to its
					// index. The page change listener then calls selectTab for the same index.
					for (int i = 0; i < tabViews.size(); i++) {
						View tab = tabViews.get(i);
						if (tab != v) {
							tab.setSelected(false);
						} else {
							tab.setSelected(true);
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
			tabContainer.addView(tv, params);
			// Dividers go only between tabs: 6 tabs get 5 dividers.
			if (i < count - 1) {
				ImageView divider = new ImageView(getActivity());
                divider.setBackgroundResource(R.drawable.main_divider_stackedtab_xxhdpi);
                tabContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(24)));
			}
		}
	}

	/**
	 * The pager is set up first because buildTabs resets it to page 0. Any exception here is only
	 * logged.
	 */
	private void rebuildTabs(){
		try {
			setupPager();
			buildTabs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the overlay once. When the stored flag is "-1" or "false", it is set to "true" and the
	 * overlay appears, and a tap on the overlay hides it.
	 */
	private void initMaskLayer() {
		if (PreferenceStore.getStoredValue("mask_video_Flag").equals("-1") || PreferenceStore.getStoredValue("mask_video_Flag").equals("false") ) {
			PreferenceStore.putValue("mask_video_Flag", "true");
			maskLayout.setVisibility(View.VISIBLE);
		}else {
			maskLayout.setVisibility(View.GONE);
		}
		maskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maskLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Selected a Tab display
	 *
	 * @param position
	 */
	private void selectTab(int position) {
        // May be called after the host is gone, so it returns before touching views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
		currentIndex = position;

		/** Select the tab to be flexibly updated display location */
		for (int i = 0; i < tabViews.size(); i++) {
			// Centers the chosen tab: with left 400, width 240 and screen 1080, the target is 400
			// + 120 − 540 = −20.
			View checkView = tabViews.get(position);
			int itemWidth = checkView.getMeasuredWidth();
			int scrollPos = checkView.getLeft() + itemWidth / 2 - screenWidth / 2;
			columnScrollView.smoothScrollTo(scrollPos, 0);
		}
		/** Reset the color of other buttons, set the color of the current selected button*/
		for (int j = 0; j < tabViews.size(); j++) {
			boolean checked = (j == position);
			tabViews.get(j).setSelected(checked);
		}
	}


	/**
	 * Get the value of the column
	 *
	 */
	private void loadVideoTypes() {
        // Appends to videoTypes. In the shown paths, the list is either new or cleared by
        // saveVideoTypes before this runs.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

		// The live column goes first when a live stream exists, otherwise last

        if (hasLiveStream) {
            // The live entry's name is set only when the application instance exists.
            VideoType live = new VideoType();
            live.setId(LIVE_ID);
            if (BaseApplication.getInstance() != null)
                live.setName(ResourceUtils.getString(BaseApplication.getInstance(), R.string.menu_video_title_live));
            live.setColumnAlias(LIVE_ALIAS);
            videoTypes.add(live);

            // Rows are read in the order the query returns them, since it has no sort order.
            Cursor c = database.query("video_type", null, null, null, null, null, null);
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String alias = c.getString(c.getColumnIndex("columnAlias"));

                VideoType type = new VideoType();
                type.setId(id);
                type.setName(name);
                type.setColumnAlias(alias);
                videoTypes.add(type);
            }
            c.close();
        } else {
            Cursor c = database.query("video_type", null, null, null, null, null, null);
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("_id"));
                String name = c.getString(c.getColumnIndex("name"));
                String alias = c.getString(c.getColumnIndex("columnAlias"));

                VideoType type = new VideoType();
                type.setId(id);
                type.setName(name);
                type.setColumnAlias(alias);
                videoTypes.add(type);
            }
            c.close();

            VideoType live = new VideoType();
            live.setId(LIVE_ID);
            if (BaseApplication.getInstance() != null)
                live.setName(ResourceUtils.getString(BaseApplication.getInstance(), R.string.menu_video_title_live));
            live.setColumnAlias(LIVE_ALIAS);
            videoTypes.add(live);
        }

        // Rebuilds the pages and tabs from the list just filled.
        rebuildTabs();
	}


	/**
	 * Initialize Viewpager page and add content
	 */
	private void setupPager() {
        // Builds one page per category. The page type depends on position, not on the entry, so it
        // must follow the order used in loadVideoTypes.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        if (hasLiveStream) {
            for (int i = 0; i < videoTypes.size(); i++) {
                // With a live stream, index 0 is the live entry, so that page is the live
                // fragment.
                if (i == 0) {
                    Fragment fragment = new VideoLiveFragment();
                    fragments.add(fragment);
                } else {
                    Fragment fragment = new VideoMovieFragment();
                    fragments.add(fragment);
                }
                Bundle b = new Bundle();
                // Each page gets its category under the key "videoType".
                b.putSerializable("videoType", videoTypes.get(i));
                fragments.get(i).setArguments(b);
            }
        } else {
            for (int i = 0; i < videoTypes.size(); i++) {
                // Without a live stream, the live entry is last, so the last page is the live
                // fragment.
                if (i == videoTypes.size() - 1) {
                    Fragment fragment = new VideoLiveFragment();
                    fragments.add(fragment);
                } else {
                    Fragment fragment = new VideoMovieFragment();
                    fragments.add(fragment);
                }
                Bundle b = new Bundle();
                b.putSerializable("videoType", videoTypes.get(i));
                fragments.get(i).setArguments(b);

            }
        }

		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new VideoPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab row in step when the user swipes between pages.
			viewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public VideoTabFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a host, no views are bound. The onActivityCreated body below returns on the same check before
        // touching them.
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
		View rootView = inflater.inflate(R.layout.menu_video_new, container, false);

		columnScrollView = (ColumnHorizontalScrollView) rootView.findViewById(R.id.mColumnHorizontalScrollView);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
        moreColumnsLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column);
        shadeLeft = (ImageView) rootView.findViewById(R.id.shade_left);
        shadeRight = (ImageView) rootView.findViewById(R.id.shade_right);

		viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		TextView myVideoBtn = (TextView)rootView.findViewById(R.id.ivTitleBtnRight);
		myVideoBtn.setVisibility(View.VISIBLE);
		myVideoBtn.setText("我的");
		myVideoBtn.setOnClickListener(this);
		TextView title = (TextView)rootView.findViewById(R.id.ivTitleName);
		// The title string is read through the application instance.
		title.setText(ResourceUtils.getString(BaseApplication.getInstance(), R.string.menu_video_name));

		// The loading overlay is started and stopped by onActivityCreated and videoHandler.
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.add_loading);
		// Stays hidden until the fetch starts in onActivityCreated.
		loadingLayout.setVisibility(View.GONE);
		loadingIcon = (ImageView) rootView.findViewById(R.id.add_loading_turn);

		maskLayout = (RelativeLayout) rootView.findViewById(R.id.mask_video);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Lists, database and sizes are set only here, after the views are bound in onCreateView.
		// videoHandler relies on them.
		super.onActivityCreated(savedInstanceState);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
		database = VideoDatabaseHelper.getDatabase(getActivity());
		videoTypes = new ArrayList<VideoType>();
		tabViews = new ArrayList<TextView>();
		DisplayMetrics dm = ViewUtil.getDisplayMetrics();
		screenWidth = dm.widthPixels;
        // Each tab is a fixed 80 dp wide, whatever its text.
        tabWidth = ViewUtil.dpToPx(80);

		loadingLayout.setVisibility(View.VISIBLE);// Set the loading view visible
		loadingIcon.startAnimation(BaseApplication.loadingAnimation);

		// Network calls run off the main thread. Results come back only through videoHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String liveUrl = "http://static.cdn.example/2/cms/common.json";
				String liveStr = NetworkUtils.httpGet(liveUrl);
				// A blank reply, or JSON without a "live_stream" array, leaves hasLiveStream
				// false. Only a non-empty array sets it true.
				if (!TextUtil.isBlank(liveStr)) {
					try {
						JSONObject liveObj = new JSONObject(liveStr);
						JSONArray liveArray = liveObj.getJSONArray("live_stream");
						if (liveArray != null && liveArray.length() > 0) hasLiveStream = true;
					} catch (JSONException e) {
						e.printStackTrace();
						hasLiveStream = false;
					}
				} else {
					hasLiveStream = false;
				}
				// Started only after hasLiveStream is decided, so the handler always sees the
				// final value.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String typesJson = NetworkUtils.httpGet(typesUrl);
						// A non-empty reply is sent as message 0 carrying the JSON; otherwise
						// message 1 falls back to stored rows.
						if (NetworkUtils.isNotEmpty(typesJson)) {
							Message msg = videoHandler.obtainMessage(0);
							msg.obj = typesJson;
							videoHandler.sendMessage(msg);
						} else {
							videoHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// The right title button opens the user's own video list and records an analytics
			// event.
			case R.id.ivTitleBtnRight :
				// Open my videos
				AnalyticsHelper.trackEvent("我的视频");
				Intent videoListIntent = new Intent(getActivity(), MyVideoActivity.class);
				startActivity(videoListIntent);
				break;

		}
	}

	@Override
	public void onDestroy() {
		// Drops the adapter and the pager's child views when the fragment is destroyed.
		pagerAdapter = null;
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
