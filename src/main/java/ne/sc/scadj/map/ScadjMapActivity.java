/*
 * Shows a pull-to-refresh list of maps and opens a detail screen for the tapped one, passing its
 * work through numbered messages on the handler field. initViews builds the views and, when
 * online, shows a loading overlay and sends message 1. Message 1 starts a worker thread that
 * fetches the map list, saves the fetch time in preferences and arms a one-second timer. The
 * worker hands the JSON text back as message 2, which refills mapAdapter.items. The timer sends
 * message 3 to reset the list header unless resetList already ran, and a row tap sends message 4
 * with its position.
 */
package ne.sc.scadj.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ApiUrls;
import app.common.PreferenceStore;

import com.netease.mobidroid.DATracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ne.sc.scadj.Mode1ListView;
import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.NetworkUtils;

import org.json.JSONArray;

public class ScadjMapActivity extends Activity {
	String savedDay;
	String currentDay;
	String unusedDate;
	public static int unusedCounter;
	Mode1ListView listView;
	public MapItemAdapter mapAdapter;
	/**
	 * Last tapped position exactly as the ListView reports it, stored before message 4 carries the
	 * same value.
	 */
	public static int selectedPosition;
	SimpleDateFormat dateFormat;
	SimpleDateFormat unusedDateFormat;
	/**
	 * Counts resetList calls since message 1 set it to 0; the timer task posts message 3 only
	 * while it is still 0.
	 */
	int tickCount;
	Timer refreshTimer;
	TimerTask refreshTask;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;

	TextView leftButton;
	TextView titleView;

	String approveTag = "approvelmer";
	String trapTag = "traplemer";
	String dateTag = "datedate";

	// 自带缩略图的地图类型，下标对应适配器中的图片资源
	String[] mapTypes = { "city_ruins", "jungle", "mystery", "snow", "space_station", "volcano",
			"wasteland", "world_ship" };

	ScadjMapActivity selfActivity;

	/**
	 * Exact, case-sensitive match against mapTypes; type must not be null, since equals is called
	 * on it.
	 */
	protected boolean isKnownMapType(String type) {
		for (int i = 0; i < mapTypes.length; i++) {
			if (type.equals(mapTypes[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the type is absent, which is also the index of "city_ruins", so message 2
	 * checks isKnownMapType first to keep an unknown type from taking the first picture.
	 */
	protected int indexOfMapType(String type) {
		for (int i = 0; i < mapTypes.length; i++) {
			if (type.equals(mapTypes[i])) {
				return i;
			}
		}
		return 0;
	}

	/** Posted by the worker threads when the map list request brings nothing. */
	private final Runnable hideLoading = new Runnable() {
		@Override
		public void run() {
			loadingLayout.setVisibility(View.GONE);
			loadingImage.clearAnimation();
		}
	};

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread, and each case below may touch views.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case 1:
				// In this pattern the year, 年, month and 月 fill indices 0 to 7, so substring(8,
				// 10) below picks out the two-digit day of the month.
				dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
				if (!PreferenceStore.getStoredValue("savedate").equals("-1")) {
					savedDay = PreferenceStore.getStoredValue("savedate").substring(
							8, 10);
					currentDay = dateFormat.format(new Date()).substring(8, 10);
					// The network call runs off the main thread. A null or empty response only
					// hides the loading overlay, so message 2 never arrives for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String result = NetworkUtils
									.httpGet(ApiUrls.mapUrl);
							if (result != null && !result.equals("")) {
								Message msg = handler
										.obtainMessage();
								msg.what = 2;
								msg.obj = result;
								handler.sendMessage(msg);
							} else {
								handler.post(hideLoading);
							}
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String result = NetworkUtils
									.httpGet(ApiUrls.mapUrl);
							if (result != null && !result.equals("")) {
								Message msg = handler
										.obtainMessage();
								msg.what = 2;
								msg.obj = result;
								handler.sendMessage(msg);
							} else {
								handler.post(hideLoading);
							}
						}
					}).start();
				}
				// Saved right after the thread starts rather than when it finishes, so the stored
				// time marks the request, not a successful load.
				PreferenceStore.putValue("savedate",
						dateFormat.format(new Date()));
				if (listView != null) {
					listView.setAdapter(mapAdapter);
				}
				tickCount = 0;
				// 1秒后若列表尚未复位，则发送消息3复位列表状态
				refreshTimer = new Timer();
				refreshTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's own thread, so it only posts message 3 and leaves
						// the view work to the handler.
						if (tickCount == 0) {
							Message msg = handler
									.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
						// Cancelling from inside the task ends this timer after its one run; each
						// message 1 creates a fresh Timer.
						refreshTimer.cancel();
					}
				};
				refreshTimer.schedule(refreshTask, 1000);
				break;
			case 2:
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}

				if (loadingImage != null) {
					loadingImage.clearAnimation();
				}
				// 将远程获取的字符串解析成地图数据
				result = (String) msg.obj;
				// The list is cleared before parsing. If parsing throws partway, the items added
				// so far stay and the exception is reported to the tracker.
				mapAdapter.items.clear();
				try {
					JSONArray items = new JSONArray(result);
					for (int i = 0; i < items.length(); i++) {
						// Each getString throws a JSONException when its key is missing, which
						// sends control to the catch below.
						if (items.getJSONObject(i).getString("id").equals("0")) {
							continue;
						}
						String id = items.getJSONObject(i).getString("id");
						String name = items.getJSONObject(i).getString("name");
						String ver = items.getJSONObject(i).getString("ver");
						String miaoshu = items.getJSONObject(i).getString(
								"miaoshu");
						String yaodian = items.getJSONObject(i).getString(
								"yaodian");
						String insert_time = items.getJSONObject(i).getString(
								"insert_time");
						String tag = items.getJSONObject(i).getString("tag");
						String status = items.getJSONObject(i).getString(
								"status");
						String size = items.getJSONObject(i).getString("size");
						String cap = items.getJSONObject(i).getString("cap");
						// Text before the first colon picks the picture: tag "snow:x" gives type
						// "snow", index 3, so _pic becomes picIds[3] as a string when picIds has
						// at least four entries; a tag with no colon is used whole.
						String type = tag.split(":")[0];
						Map<String, String> map = new HashMap<String, String>();
						map.put("_id", id);
						map.put("_name", name);
						map.put("_ver", ver);
						map.put("_miaoshu", miaoshu);
						map.put("_yaodian", yaodian);
						map.put("_tag", tag);
						map.put("_insert_time", insert_time);
						map.put("_status", status);
						map.put("_size", size);
						map.put("_cap", cap);
						// Known types that have a bundled image store its resource id as a string.
						// Any other type stores a remote URL of the form mapTUrl + type + ".jpg".
						if (isKnownMapType(type) && indexOfMapType(type) < mapAdapter.picIds.length) {
							map.put("_pic",
									""
											+ mapAdapter.picIds[indexOfMapType(type)]);
						} else {
							map.put("_pic", ApiUrls.mapTUrl + type + ".jpg");
						}
						mapAdapter.items.add(map);
						// Called after every added row, so the list redraws as it grows.
						mapAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					DATracker.getTrackerInstance().trackException(e);
				}
				break;
			case 3:
				// 定时结束，复位列表状态
				resetList();
				break;
			case 4:// 列表项点击
				// The ListView position is shifted down by one before indexing items, so position
				// 1 opens items[0].
				int position = ((Integer) msg.obj).intValue() - 1;
				AnalyticsHelper.trackEvent((String) mapAdapter.items.get(position).get("_name")
						+ "地图");
				Intent intent = new Intent(ScadjMapActivity.this,
						ScadjMapDetailActivity.class);
				intent.putExtra("mapname", (String) mapAdapter.items.get(position).get("_name"));
				intent.putExtra("maptag", (String) mapAdapter.items.get(position).get("_tag"));
				intent.putExtra("mapsize", (String) mapAdapter.items.get(position).get("_size"));
				intent.putExtra("mapcap", (String) mapAdapter.items.get(position).get("_cap"));
				intent.putExtra("mapmiaoshu",
						(String) mapAdapter.items.get(position).get("_miaoshu"));
				intent.putExtra("mapyaodian",
						(String) mapAdapter.items.get(position).get("_yaodian"));
				startActivity(intent);
			}
		}
	};

	/**
	 * Sets the list's shared static state to 3 and refreshes the header to match, then bumps
	 * tickCount so a still-pending timer task skips message 3; when message 3 itself calls this,
	 * tickCount ends at 1.
	 */
	void resetList() {
		Mode1ListView.state = 3;
		if(listView!=null){
			listView.updateHeaderState();
		}
		tickCount++;
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				ScadjMapActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Must run after setContentView, because every findViewById here looks in the map_list layout;
	 * an exception at any step is reported to the tracker and the steps after it are skipped.
	 */
	public void initViews() {
		try {
			// Created only once, so calling initViews again keeps the adapter and its current
			// items.
			if (null == mapAdapter) {
				mapAdapter = new MapItemAdapter(handler, this);
			}
			leftButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
			leftButton.setVisibility(View.VISIBLE);
			titleView = (TextView) findViewById(R.id.ivTitleName);
			leftButton.setOnClickListener(backClickListener);
			titleView.setText("地图分析");

			loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
			// A clickable overlay consumes taps, so the list beneath cannot be used while loading
			// shows.
			loadingLayout.setClickable(true);
			loadingLayout.setVisibility(View.GONE);
			loadingImage = (ImageView) findViewById(R.id.add_loading_turn);

			listView = (Mode1ListView) findViewById(R.id.maplist);
			listView.setHandler(handler);
			listView.setDivider(new ColorDrawable(getResources().getColor(
					android.R.color.background_dark)));
			listView.setSelector(R.color.transparent);
			listView.setClickable(true);
			listView.setCacheColorHint(getResources().getColor(
					R.color.transparent));
			listView.setAdapter(mapAdapter);

			// Fetches nothing: the task waits one second off the main thread, then on the main
			// thread rebinds the same adapter and its current items and calls setDoneState to end
			// the refreshing header.
			listView.setonRefreshListener(new Mode1ListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// 执行刷新
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								// 这里模拟网络来获取数据
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							listView.setAdapter(mapAdapter);
							mapAdapter.notifyDataSetChanged();
							listView.setDoneState();
						}
					}.execute();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 交由handler打开对应地图的详情页
					selectedPosition = position;
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = selectedPosition;
					handler.sendMessage(msg);
				}
			});

			// Only the online branch sends message 1, so offline there is no fetch, no saved time
			// and no header timer.
			if (NetworkUtils.isNetworkConnected(this)) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(BaseApplication.loadingAnimation);
				// 更新最后一次读取的时间戳
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				// Offline, the list comes from the adapter's own buildItems instead of the
				// network.
				mapAdapter.items = mapAdapter.buildItems();
			}
		} catch (Exception e) {
			DATracker.getTrackerInstance().trackException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_list);
		selfActivity = this;
		initViews();
	}
}
