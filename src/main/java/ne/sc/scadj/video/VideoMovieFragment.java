/*
 * Shows a paged list of video articles for the column alias in the VideoType argument, and caches
 * every page in the SQLite "video" table. Worker threads fetch pages and post the replies to
 * messageHandler. The handler parses them with saveArticles, which stores each new article, then
 * binds or refreshes the adapter. A pull-down or the first load fetches page 1 and replaces this
 * column's cached rows; a pull-up fetches the next page until currentPage reaches totalPages. When
 * a page-1 request returns nothing, the list is rebuilt from the cached rows instead.
 */
package ne.sc.scadj.video;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import java.util.Date;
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
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ToastUtil;
import ne.sc.scadj.util.ViewUtil;
import app.common.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频Fragment
 */
public class VideoMovieFragment extends Fragment {
	public static final String VIDEO_MOVIE_KEY = "videoMovie";
	/**
	 * 标题 列表
	 */
	private List<VideoMovieNew> videoList = new ArrayList<VideoMovieNew>();
	private ListView listView;
	private ne.sc.scadj.adapter.VideoMovieAdapter adapter;
	private VideoType videoType;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;
	private PullToRefreshListView pullRefreshListView;
	private SQLiteDatabase database;
	/**
	 * Set from the totalPage field of the latest parsed reply; while it is 0, pull-up never sends
	 * a request.
	 */
	private int totalPages = 0;
	/**
	 * 1-based number of the last page asked for; raised before a pull-up request and lowered again
	 * when that request or its parse fails.
	 */
	private int currentPage = 1;
	private int pageSize = 8;
	/**
	 * The "*" is replaced by the column alias and the page number appended, e.g. alias "abc" and
	 * page 2 end in "tagId=abc&pageSize=8&p=2"; pageSize is baked in when the fragment is built.
	 */
	private String urlTemplate = ApiUrls.sc2Url+"external/article/list?tagId=*&pageSize="
			+ pageSize + "&p=";

	/**
	 * Parses one page of articles and updates totalPages. Each article not yet stored is inserted
	 * into the "video" table with type "100" and the current column alias, then appended to
	 * videoList. An article already stored under the same _id, type and alias is left out of both
	 * the table and the list. Returns false when the reply cannot be parsed.
	 */
	private boolean saveArticles(String articles) {
		VideoMovieNew vId;
		try {
			JSONObject jsonObj = new JSONObject(articles);
			totalPages = jsonObj.getInt("totalPage");
			JSONArray array = jsonObj.getJSONArray("articles");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);
				String id = obj.getString("id");
				// 数据库操作

				Cursor cursor = database.query("video", null,
						" _id = ? and type = ? and columnAlias = ? ",
						new String[]{id, "100",
								videoType.getColumnAlias()}, null, null, null);
				// The cursor is closed as soon as its count is read, before any field is parsed.
				boolean stored = cursor.getCount() > 0;
				cursor.close();
				if (stored) {
					continue;
				}

				// All fields are read before insert and add, so a JSONException on any key leaves
				// this article out of both table and list; articles handled earlier in the page
				// stay stored and listed.
				ContentValues values = new ContentValues();
				values.put("_id", id);

				String title = obj.getString("title");
				values.put("title", title);
				String type = obj.getString("label");
				values.put("label", type);
				// publishTime arrives as a numeric string, is read as epoch milliseconds through
				// java.util.Date, and is stored already formatted as yyyy-MM-dd.
				String publishTime = DateUtils.formatDate(new Date(Long.valueOf(obj
						.getString("publishTime"))), "yyyy-MM-dd");
				values.put("publishTime", publishTime);
				String videoUrl = obj.getString("videoUrl");
				values.put("videoUrl", videoUrl);
				String description = obj.getString("description");
				values.put("description", description);
				String thumbnailUrl = obj.getString("thumbnailUrl");
				values.put("thumbnailUrl",
						thumbnailUrl);
				String columnAlias = videoType.getColumnAlias();
				values.put("columnAlias", columnAlias);
				String source = obj.getString("source");
				values.put("publisher", source);

				String videoLength = obj.getString("videoLength");
				values.put("videoLength", videoLength);

				String videoUrl_middle = obj.getString("highVideoUrl");
				values.put("videoUrl_middle", videoUrl_middle);

				String videoUrl_high = obj.getString("superVideoUrl");
				values.put("videoUrl_high", videoUrl_high);


				values.put("type", "100");

				String shareUrl = obj.getString("shareUrl");
				values.put("shareUrl", shareUrl);

				// 视频列表
				vId = new VideoMovieNew();
				vId.setId(id);
				vId.setTitle(title);
				vId.setPublishTime(publishTime);
				vId.setVideoUrl(videoUrl);
				vId.setDescription(description);
				vId.setThumbnailUrl(thumbnailUrl);
				vId.setLabel(type);
				vId.setColumnAlias(columnAlias);
				vId.setPublisher(source);

				vId.setVideoLength(videoLength);
				vId.setType("100");
				vId.setVideoUrl_middle(videoUrl_middle);
				vId.setVideoUrl_high(videoUrl_high);
				vId.setShareUrl(shareUrl);

				database.insert("video", null, values);

				videoList.add(vId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		// Handler built with the no-argument constructor, so this runs on the looper of the thread
		// that constructed the fragment and all list, adapter and view changes happen here. what 0
		// appends a page, 1 falls back to the cache, 2 clears the cache then re-sends as 0, 3
		// undoes a page increment, and 4 replaces everything with page 1.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 加载更多视频
					// what 0 is sent only by pull-up and by case 2; the indicators are reset and
					// more data assumed here, and the pull-up guard sets it false once the last
					// page is reached.
					if (pullRefreshListView != null) {
						pullRefreshListView.onPullDownRefreshComplete();
						pullRefreshListView.onPullUpRefreshComplete();
						pullRefreshListView.setHasMoreData(true);
					}
					String result = (String) msg.obj;
					// a reply that cannot be parsed is asked for again on the next pull
					if (!saveArticles(result)) {
						currentPage--;
					}
					// The adapter is created only if none exists yet and the fragment is still
					// attached; otherwise the existing one is notified of the appended rows.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else if (getActivity() != null) {
						adapter = new ne.sc.scadj.adapter.VideoMovieAdapter(videoList, getActivity());
						listView.setAdapter(adapter);
					}
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
					if (loadingImage != null) {
						loadingImage.clearAnimation();
					}
					break;
				case 1:// 无法获取数据
					// Scroll loading stays off until a pull-down turns it back on.
					pullRefreshListView.setScrollLoadEnabled(false);
					videoList.clear();
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
					if (loadingImage != null) {
						loadingImage.clearAnimation();
					}
					// Rebuilds the list from every cached row of type "100" for this alias, which
					// holds the pages saved since the last successful refresh.
					Cursor cursor = database
							.query("video",
									null,
									" type = ? and columnAlias = ?",
									new String[]{"100",
											videoType.getColumnAlias()}, null, null,
									null);
					while (cursor.moveToNext()) {
						String id = cursor.getString(cursor
								.getColumnIndex("_id"));
						String title = cursor.getString(cursor
								.getColumnIndex("title"));
						String publishTime = cursor.getString(cursor
								.getColumnIndex("publishTime"));
						String description = cursor.getString(cursor
								.getColumnIndex("description"));
						String videoUrl = cursor.getString(cursor
								.getColumnIndex("videoUrl"));
						String thumbnailUrl = cursor.getString(cursor
								.getColumnIndex("thumbnailUrl"));
						String type = cursor.getString(cursor
								.getColumnIndex("label"));
						String columnAlias = cursor.getString(cursor
								.getColumnIndex("columnAlias"));
						String source = cursor.getString(cursor
								.getColumnIndex("publisher"));

						String videoLength = cursor.getString(cursor
								.getColumnIndex("videoLength"));

						String videoUrl_middle = cursor.getString(cursor
								.getColumnIndex("videoUrl_middle"));

						String videoUrl_high = cursor.getString(cursor
								.getColumnIndex("videoUrl_high"));

						String cur_type = cursor.getString(cursor
								.getColumnIndex("type"));

						String shareUrl = cursor.getString(cursor
								.getColumnIndex("shareUrl"));

						VideoMovieNew vId = new VideoMovieNew();
						vId.setId(id);
						vId.setTitle(title);
						vId.setPublishTime(publishTime);
						vId.setVideoUrl(videoUrl);
						vId.setDescription(description);
						vId.setThumbnailUrl(thumbnailUrl);
						vId.setLabel(type);
						vId.setColumnAlias(columnAlias);
						vId.setPublisher(source);

						vId.setVideoLength(videoLength);
						vId.setVideoUrl_middle(videoUrl_middle);
						vId.setVideoUrl_high(videoUrl_high);
						vId.setType(cur_type);

						vId.setShareUrl(shareUrl);

						videoList.add(vId);
					}

					cursor.close();

					// A new adapter is bound here even when one already exists.
					adapter = new ne.sc.scadj.adapter.VideoMovieAdapter(videoList, getActivity());
					listView.setAdapter(adapter);
					break;
				case 2:// 获取数据成功
					// 删除老数据
					videoList.clear();
					// Deleting this column's cached rows first keeps the duplicate check in
					// saveArticles from dropping the page when case 0 parses it.
					database.delete("video",
							"type = ? and columnAlias = ?",
							new String[]{"100",
									videoType.getColumnAlias()});
					Message temp = messageHandler.obtainMessage(0);
					temp.obj = msg.obj;
					messageHandler.sendMessage(temp);
					break;
				case 3:// 加载更多视频失败
					// Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for
					// the same page again; the pull-up indicator is not reset here.
					currentPage--;
					break;
				case 4:// 刷新状态
					// The cache is cleared first so saveArticles stores and lists the whole of
					// page 1 instead of skipping articles cached by earlier loads. Its result is
					// not checked, so a parse failure leaves only the articles read before it.
					database.delete("video",
							"type = ? and columnAlias = ?",
							new String[]{"100",
									videoType.getColumnAlias()});
					if (pullRefreshListView != null) {//停止刷新操作
						pullRefreshListView.onPullDownRefreshComplete();
						pullRefreshListView.onPullUpRefreshComplete();
						pullRefreshListView.setHasMoreData(true);
					}
					videoList.clear();
					result = (String) msg.obj;
					saveArticles(result);
					if (getActivity() != null) {
						// A fresh adapter is bound even when one exists; if the fragment is
						// detached this is skipped and the old adapter keeps the cleared list.
						adapter = null;
						adapter = new ne.sc.scadj.adapter.VideoMovieAdapter(videoList, getActivity());
						listView.setAdapter(adapter);
					}
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
					if (loadingImage != null) {
						loadingImage.clearAnimation();
					}
					break;

			}
		}
	};

	/**
	 * 设置Listview属性
	 */
	private void setupListView(ListView listView) {
		// The second setDivider call, with the one-pixel line drawable, overrides the null set
		// above; padding is 12 dp on the left only.
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(true);
		listView.setPadding(ViewUtil.dpToPx(12.0F), 0, 0, 0);
		listView.setSelector(R.color.transparent);
		listView.setDivider(getResources().getDrawable(
				R.drawable.main_line_1px_nohdpi));
	}

	/**
	 * 创建视图
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.menu_video_movie, container, false);
		pullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_menu_video_movie);
		// 下拉 Loading
		loadingLayout = (RelativeLayout) v.findViewById(R.id.add_loading);
		loadingLayout.setClickable(true);
		loadingLayout.setVisibility(View.GONE);
		loadingImage = (ImageView) v.findViewById(R.id.add_loading_turn);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void setUserVisibleHint(boolean flag) {
		super.setUserVisibleHint(flag);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pullRefreshListView.setPullRefreshEnabled(true);
		pullRefreshListView.setPullLoadEnabled(false);
		pullRefreshListView.setScrollLoadEnabled(true);
		listView = pullRefreshListView.getRefreshableView();
		setupListView(listView);
		// Opened before any request thread below is started, since every reply handled by
		// messageHandler queries, inserts into or deletes from it.
		database = VideoDatabaseHelper.getDatabase(getActivity());

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When getNetworkType returns 0 a toast is shown, but the detail screen still
				// opens; the analytics event is named after the item's label.
				if (NetworkUtils.getNetworkType(view.getContext()) == 0) {
					ToastUtil.showResToast(view.getContext(), R.string.is_watch);
				}
				// 记录事件
				VideoMovieNew videoMovie = videoList.get(position);
				AnalyticsHelper.trackEvent("'" + videoMovie.getLabel() + "'内视频点击");
				Intent intent = new Intent(view.getContext(),
						VideoDetailActivity.class);
				intent.putExtra(VIDEO_MOVIE_KEY, videoMovie);
				startActivity(intent);

			}

		});

		pullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts paging at page 1 and zeroes totalPages until the
						// reply sets it again.
						currentPage = 1;
						totalPages = 0;
						pullRefreshListView.setScrollLoadEnabled(true);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								String ariticlesStr = NetworkUtils.httpGet(urlTemplate
										.replace("*", videoType.getColumnAlias())
										+ currentPage);
								if (NetworkUtils.isNotEmpty(ariticlesStr)) {
									Message message = messageHandler
											.obtainMessage(4);
									message.obj = ariticlesStr;
									messageHandler.sendMessage(message);
								} else {
									// On an empty reply the header is closed and then what 1 is
									// handled, both queued on the handler in that order, so the
									// cached rows are shown.
									messageHandler.post(new Runnable() {
										@Override
										public void run() {
											pullRefreshListView.onPullDownRefreshComplete();
										}
									});
									messageHandler.sendEmptyMessage(1);
								}
							}
						});
						thread.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after a reply with totalPage 3, two pull-ups fetch pages 2 and
						// 3; the third finds 3 >= 3, closes the indicator and reports no more data
						// without a request.
						if (currentPage >= totalPages) {
							adapter.notifyDataSetChanged();
							pullRefreshListView.onPullUpRefreshComplete();
							pullRefreshListView.setHasMoreData(false);
							return;
						}
						// The page number is incremented on the main thread before the
						// request. Message 3 decrements it again if the request fails.
						currentPage += 1;
						// Copied on the calling thread, so the URL uses the number chosen by this
						// pull even if currentPage changes before the worker runs.
						final int page = currentPage;
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Waits half a second before the request; an interrupt only
									// cuts the wait short.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								String articlesUrl = urlTemplate
										.replace("*", videoType.getColumnAlias())
										+ page;
								String ariticlesStr = NetworkUtils.httpGet(articlesUrl);
								if (NetworkUtils.isNotEmpty(ariticlesStr)) {
									Message message = messageHandler
											.obtainMessage(0);
									message.obj = ariticlesStr;
									messageHandler.sendMessage(message);
								} else {
									messageHandler.sendEmptyMessage(3);
								}
							}
						});
						thread.start();
					}
				});

		// On first creation the spinner shows and page 1 is fetched as a what 4 refresh; when only
		// the view was recreated, the kept adapter is reattached without a request.
		if (adapter == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(BaseApplication.loadingAnimation);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String ariticlesStr = NetworkUtils.httpGet(urlTemplate
							.replace("*", videoType.getColumnAlias())
							+ currentPage);
					if (NetworkUtils.isNotEmpty(ariticlesStr)) {
						Message message = messageHandler
								.obtainMessage(4);
						message.obj = ariticlesStr;
						messageHandler.sendMessage(message);
					} else {
						messageHandler.sendEmptyMessage(1);
					}
				}
			});
			thread.start();
		} else {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a VideoType under "videoType"; its column alias goes into every
		// URL and cache query, so it must be non-null before any load.
		videoType = (VideoType) getArguments()
				.getSerializable("videoType");
	}
}
