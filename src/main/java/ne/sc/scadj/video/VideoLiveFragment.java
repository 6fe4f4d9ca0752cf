package ne.sc.scadj.video;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.bean.VideoType;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.pullrefresh.PullToRefreshBase;
import ne.sc.scadj.pullrefresh.PullToRefreshBase.OnRefreshListener;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.ToastUtil;
import ne.sc.scadj.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频Fragment
 */
public class VideoLiveFragment extends Fragment {
	/**
	 * 标题 列表
	 */
	private List<VideoMovieNew> videos = new ArrayList<VideoMovieNew>();
	private ListView listView;
	private ne.sc.scadj.adapter.VideoListAdapter adapter;
	private VideoType videoType;
	private RelativeLayout loadingLayout;
	private ImageView loadingImg;
	private PullToRefreshListView pullRefreshListView;
	private SQLiteDatabase database;
	public static final String url = "http://static.example/2/cms/common.json";

	/**
	 * 获取数据
	 */
	private void loadData() {
		// Fetches the live feed on a background thread and hands the outcome to messageHandler.
		// All list and view changes happen in handleMessage.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = NetworkUtils.httpGet(url);
				// A null or empty body counts as failure and is sent as what 1. Any other text
				// goes out as what 2 with the body in msg.obj, even if it is not valid JSON.
				if (msg != null && !msg.equals("")) {
					Message message = messageHandler.obtainMessage(2, msg);
					messageHandler.sendMessage(message);
				} else {
					messageHandler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 means the fetch failed and what 2 carries a body to parse. Both paths hide
			// the loading overlay, stop its animation and end the pull-refresh state.
			switch (msg.what) {
				case 1:// 获取数据失败
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
					if (loadingImg != null) {
						loadingImg.clearAnimation();
					}
					pullRefreshListView.onPullDownRefreshComplete();

					break;
				case 2:
					String result = (String) msg.obj;
					// The list is cleared before parsing. A body that cannot be parsed leaves it
					// empty, or holding only the entries read before the failing one.
					videos.clear();
					try {
						JSONObject json = new JSONObject(result);
						JSONArray data = json.getJSONArray("live_stream");
						for (int i = 0; i < data.length(); i++) {
							// Each entry needs all seven string keys. A missing key throws
							// JSONException, which ends the loop and keeps the entries already
							// added.
							JSONObject obj = (JSONObject) data.opt(i);
							String id = obj.getString("id");
							String videoUrl = obj.getString("videoUrl");
							String source = obj.getString("source");
							String thumbnailUrl = obj.getString("thumbnailUrl");
							String publishTime = obj.getString("publishTime");
							String title = obj.getString("title");
							String description = obj.getString("description");
							VideoMovieNew vId = new VideoMovieNew();
							vId.setId(id);
							vId.setTitle(title);
							vId.setPublishTime(publishTime);
							vId.setVideoUrl(videoUrl);
							vId.setDescription(description);
							vId.setThumbnailUrl(thumbnailUrl);
							vId.setLabel(ResourceUtils.getString3(l(), R.string.menu_video_title_live));
							vId.setPublisher(source);
							// Live items are marked with column alias "live" and type "101"; the
							// movie list marks its items with type "100".
							vId.setColumnAlias("live");
							vId.setType("101");
							videos.add(vId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The adapter wraps this same videos list object, so later refreshes only need
					// notifyDataSetChanged.
					if (adapter == null) {
						adapter = new ne.sc.scadj.adapter.VideoListAdapter(videos, l());
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					pullRefreshListView.onPullDownRefreshComplete();
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
					if (loadingImg != null) {
						loadingImg.clearAnimation();
					}
					break;
			}
		}
	};

	/**
	 * 设置ListView的属性
	 */
	private void setupListView(ListView listView) {
		listView.setCacheColorHint(I().getColor(R.color.transparent));
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(true);
		listView.setPadding(ViewUtil.dpToPx(12.0F), 0, 0, 0);
		listView.setSelector(R.color.transparent);
		listView.setDivider(I().getDrawable(
				R.drawable.main_line_1px_nohdpi));
	}

	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_video_live, container, false);
		pullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_menu_video_movie);
		loadingLayout = (RelativeLayout) v.findViewById(R.id.add_loading);
		// A clickable overlay takes the taps itself, so the list underneath cannot be tapped while
		// loading shows.
		loadingLayout.setClickable(true);
		loadingLayout.setVisibility(View.GONE);
		loadingImg = (ImageView) v.findViewById(R.id.add_loading_turn);
		return v;
	}

	@Override
	public void q0(Bundle savedInstanceState) {
		super.q0(savedInstanceState);
		database = VideoDatabaseHelper.getDatabase(l());
		// Only pull-down refresh is enabled. The live list has no paging.
		pullRefreshListView.setPullRefreshEnabled(true);
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(false);

		listView = pullRefreshListView.getRefreshableView();
		setupListView(listView);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// Network type 0 only shows a toast and does not stop the click. The position
				// indexes videos directly, so the adapter must show that same list.
				if(NetworkUtils.getNetworkType(view.getContext()) == 0){
					ToastUtil.showResToast(view.getContext(), R.string.is_watch);
				}
				// 记录事件
				VideoMovieNew videoMovie = videos.get(position);
				AnalyticsHelper.trackEvent("'" + ResourceUtils.getString3(l(), R.string.menu_video_title_live) + "'内视频点击");
				Intent intent = new Intent(l(),
						VideoDetailActivity.class);
				intent.putExtra("videoMovie", videoMovie);
				startActivity(intent);

			}
		});
		// 设置刷新监听
		pullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// This thread only calls loadData, which starts its own thread. The
						// request runs on that inner one.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								loadData();
							}
						});
						thread.start();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		// The adapter is a field, so it outlives a recreated view. When it already exists, the old
		// list is reattached with no fetch and no loading animation.
		if (adapter == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImg.startAnimation(BaseApplication.loadingAnimation);
			loadData();
		} else {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void w0(Bundle savedInstanceState) {
		super.w0(savedInstanceState);
		videoType = (VideoType) q()
				.getSerializable("videoType");
	}

}
