/*
 * Shows one race's tactical-training list, loading pages from the network on worker threads and
 * posting the results to a main-thread handler that updates the adapter. A first-page load
 * replaces the list and caches it in the local database; when offline it reads that cache instead.
 * Scroll loading appends further pages under listLock, and a generation counter drops pages that
 * finish after a newer first-page load. Praise taps arrive from the adapter as messages and go to
 * the server on a worker thread. On success they update the adapter, the database and the stored
 * pressed ids.
 */
package ne.sc.scadj.training;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import api.PraiseApi;
import ne.sc.scadj.R;
import ne.sc.scadj.beans.GameDataInfo;
import ne.sc.scadj.beans.TrainingBean;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.model1.activity.ContentV2Activity;
import ne.sc.scadj.model1.activity.SCSListDetailV2;
import ne.sc.scadj.game.data.GameDataApi;
import ne.sc.scadj.game.data.TrainingDao;
import ne.sc.scadj.pullrefresh.PullToRefreshBase;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class TrainingListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private TrainingListAdapter adapter;

	private PullToRefreshListView refreshList;
	private ListView listView;
	private TextView emptyView;
	private RelativeLayout loadingLayout;
	private ImageView imageView;

	/**
	 * Replaced in onCreate by the "type" argument; categoryCode maps "terran", "protoss" and
	 * "zerg" to database codes.
	 */
	private String category = "terran";

	/**
	 * Next page to fetch; loadFirstPage sets it to 2 once page 1 arrives. totalPages starts large
	 * so that a next-page check passes before any total is known.
	 */
	private int page = 1;
	private int totalPages = 10000;

	/**
	 * Last tag seen by message 2, 3 or 4. The praise reply carries its own tag in message 4.
	 */
	private TrainingTag t;

	private List<TrainingBean> list = new ArrayList<TrainingBean>();

	/**
	 * Guards list, page and totalPages writes. loadGeneration changes on each first-page load so
	 * older next-page results are dropped.
	 */
	private final Object listLock = new Object();
	private volatile int loadGeneration;

	/**
	 * 点赞
	 */
	private void praise(int id, int hot) {
		TrainingDao.getInstance(getActivity()).updateHot(getActivity(), id, hot);
	}

	/*
	 * 数据加载完成后隐藏loading框
	 */
	private void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}

		if (imageView != null) {
			imageView.clearAnimation();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Workers post 1 for a list to
	 * show, 10 for the offline list, 11 for no more pages, 12 for a failed next page, 2 to open
	 * details, 3 to request a praise, 4 for a praise success and 41 for a praise failure.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // the screen was left while a load ran
			switch (msg.what) {
			case 1: // 初次加载完成
				hideLoading();
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				if (msg.obj == null) {// 如果因网络等异常没加载到数据
					ToastUtil.showResToast(getActivity(), R.string.net_error);
					emptyView.setVisibility(View.VISIBLE);
				} else if (((List) msg.obj).size() <= 0) {
					adapter.setItems((List) msg.obj);
					adapter.notifyDataSetChanged();
					ToastUtil.showResToast(getActivity(), R.string.net_error);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					adapter.setItems((List) msg.obj);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				}
				break;
			case 11:
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshList.setHasMoreData(false);
				break;
			case 12:
				ToastUtil.showResToast(getActivity(), R.string.net_error);
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				break;

			// The offline result always toasts. A null list, meaning no cached table, adds a
			// second toast and shows the empty view.
			case 10:
				ToastUtil.showResToast(getActivity(), R.string.net_error);
				hideLoading();
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				if (msg.obj == null) {// 如果因网络等异常没加载到数据
					ToastUtil.showResToast(getActivity(), R.string.net_error);
					emptyView.setVisibility(View.VISIBLE);
				} else if (((List) msg.obj).size() <= 0) {
					adapter.setItems((List) msg.obj);
					adapter.notifyDataSetChanged();
					ToastUtil.showResToast(getActivity(), R.string.net_error);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					adapter.setItems((List) msg.obj);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				}
				break;

			case 2:
				openDetail(msg);
				break;
			case 3:
				handlePraiseRequest(msg);
				break;
			case 4:
				handlePraiseSuccess(msg);
				break;

			case 41:
				showPraiseFail();
				break;
			}
		}
	};

	private void loadFirstPage(){
		// Incremented on the UI thread before the worker starts, so any next-page worker that
		// captured the old value discards its result.
		loadGeneration++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtils.isNetworkConnected(getActivity())) {
					GameDataInfo gameDataInfo = fetchData(category, 1);
					if (gameDataInfo != null
							&& gameDataInfo.getContent() != null) {
						synchronized (listLock) {
							list = gameDataInfo.getContent();
							// The cache key is the race of the first item, so an empty page is not
							// cached.
							cacheList(list, list.isEmpty() ? null : list.get(0).getRace());
							// page and totalPages are written on the worker thread before the
							// message is posted.
							page = 2;
							totalPages = gameDataInfo.getTotal();
							sendMessage(list, 1);
						}
					} else {
						// A failed fetch posts an empty list, which shows the error toast and the
						// empty view.
						synchronized (listLock) {
							list = new ArrayList<TrainingBean>();
							sendMessage(list, 1);
						}
					}
				} else {
					// Offline, the cached rows for this race are shown through message 10, and
					// page and totalPages stay unchanged.
					List<TrainingBean> dbList = loadLocalList(categoryCode(category));
					sendMessage(dbList, 10);
				}
			}
		}).start();
	}

	/**
	 * Fetches a page, then asks for the hot counts of its ids and writes them into the beans
	 * before returning.
	 */
	private GameDataInfo fetchData(String tag, int page){
		GameDataInfo gameDataInfo = GameDataApi.fetchGameData(tag, page);
		if (gameDataInfo != null) {
			applyHotValues(gameDataInfo, GameDataApi.fetchScripts(buildIdString(gameDataInfo.getContent())));
		}
		return gameDataInfo;
	}

	private List<TrainingBean> loadLocalList(String tag){
		// Returns null when the table does not exist yet, which message 10 then shows as the empty
		// view.
		if (TrainingDao.getInstance(getActivity()).tableExists(getActivity())) {
			return TrainingDao.getInstance(getActivity()).getTrainingsByRace(getActivity(), tag);
		}
		return null;
	}

	/**
	 * Any other category gives "".
	 */
	private String categoryCode(String category){
		String categoryCode = "";
		switch (category) {
			case "terran":
				categoryCode = "terr";
				break;
			case "protoss":
				categoryCode = "prot";
				break;
			case "zerg":
				categoryCode = "zerg";
				break;
		}
		return categoryCode;
	}

	private void initViews(View frontView){
		emptyView = (TextView) frontView.findViewById(R.id.tv_error);

		loadingLayout = (RelativeLayout) frontView
				.findViewById(R.id.add_loading);
		loadingLayout.setVisibility(View.GONE); // 默认不显示
		imageView = (ImageView) frontView.findViewById(R.id.add_loading_turn);

		adapter = new TrainingListAdapter(getActivity(), list, handler);

		refreshList = (PullToRefreshListView) frontView
				.findViewById(R.id.scslistv2);
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);

		listView = refreshList.getRefreshableView();
		styleListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						loadNextPage();
					}

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Clears the end-of-data state set by message 11 before page 1 is fetched
						// again.
						refreshList.setHasMoreData(true); // 重新从第1页开始
						loadFirstPage();
					}

				});

		// The first load starts as soon as the views exist; message 1 or 10 hides the loading
		// layout.
		showLoading();
		loadFirstPage();
	}



	private void loadNextPage() {
		// Captures the generation at start; a first-page load in between makes this result stale.
		final int gen = loadGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Read without the lock. For example, with totalPages 3 and page 4, nothing is
				// fetched and message 11 marks the end.
				if (page <= totalPages) {
					GameDataInfo gameDataInfo = fetchData(category, page);

					synchronized (listLock) {
						if (gen != loadGeneration) {
							return;
						}
						// page advances only on a successful fetch, so after a failure the next
						// attempt asks for the same page.
						if (gameDataInfo != null
								&& gameDataInfo.getContent() != null) {
							page++;
						}

						if (gameDataInfo != null
								&& gameDataInfo.getContent() != null
								&& gameDataInfo.getTotal() != 0) {
							// A total of 0 keeps the old totalPages.
							totalPages = gameDataInfo.getTotal();
						}
						if (gameDataInfo != null
								&& gameDataInfo.getContent() != null) {
							// Appends to a copy of the current list and reposts it as message 1 so the
							// adapter shows every page so far.
							list = new ArrayList<TrainingBean>(list);
							list.addAll(gameDataInfo.getContent());
							sendMessage(list, 1);
						} else {
							sendMessage(null, 12);
						}
					}
				} else {
					sendMessage(null, 11);
				}
			}
		}).start();
	}

	// 显示点赞失败
	private void showPraiseFail() {
		Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_LONG)
				.show();
	}

	private void handlePraiseRequest(Message msg) {
		// Kept in t, but the worker uses its own final copy.
		t = (TrainingTag) msg.obj;

		// 进行统计
		AnalyticsHelper.trackEvent("战术点赞数");
		AnalyticsHelper.trackEvent(t.name + "点赞数");

		final TrainingTag tag = t;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String jsonStr = PraiseApi.praise(tag.id + "");
				// Success is any reply containing "ok"; a null reply counts as failure.
				if (jsonStr != null && jsonStr.contains("ok")) { // 点赞请求成功
					Message msg = handler
							.obtainMessage(4, tag);
					handler.sendMessage(msg);
				} else { // 点赞请求失败
					Message msg = handler
							.obtainMessage(41);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Updates the adapter, then the database (with the raised count), then the pressed ids.
	 */
	private void handlePraiseSuccess(Message msg) {
		// For example, with hot 7 the row shows 8 and the database stores 8, because updateHot
		// adds one by itself.
		t = (TrainingTag) msg.obj;
		// 从源头更新热度
		adapter.updateHot(t.position, t.hot);
		// 更新本地数据库
		praise(t.id, t.hot + 1);
		// 更新本地的点赞列表ID
		PressedIdStore.getInstance().markPressed(t.id + "");
		Toast.makeText(getActivity(), "点赞成功",
				Toast.LENGTH_LONG).show();
	}

	// 将数据缓存到数据库
	private void cacheList(List<TrainingBean> mlist, String category) {
		// Nothing is cached without a race, as with an empty first page.
		if (mlist == null || category == null) {
			return;
		}
		TrainingDao.getInstance(getActivity()).saveTrainings(getActivity(), mlist, category);
	}

	/**
	 * Posting through the handler keeps all view changes on its looper thread.
	 */
	private void sendMessage(Object obj, int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private void applyHotValues(GameDataInfo gameDataInfo, String hotStr) {

		// A missing, blank or "java"-containing reply keeps the hot values from the page fetch and
		// only toasts. runOnUiThread is used because this runs on a worker thread.
		if (hotStr == null || hotStr.trim().equals("")
				|| hotStr.contains("java")) {

			final FragmentActivity activity = getActivity();
			if (activity != null) activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "网络异常，请重试",
							Toast.LENGTH_SHORT).show();

				}
			});
			return;
		}
		List<TrainingBean> content = gameDataInfo.getContent();
		try {
			JSONArray json = new JSONArray(hotStr);
			// Reply entries line up by index, as "id:count", with the entries that have an id, the
			// same entries buildIdString sends; for example, "12:35" sets hot to "35", and a "null"
			// count becomes "0".
			int j = 0;
			for (int i = 0; i < content.size(); i++) {
				String id = content.get(i).getId();
				if (id == null || id.equals("")) {
					continue;
				}
				String[] kv = json.getString(j++).split(":");
				String v = kv[1];
				if (v == null || v.equals("null")) {
					v = "0";
				}
				TrainingBean bean = content.get(i);
				bean.setHot(v);
			}
		} catch (JSONException e) {
			// A malformed reply stops the loop; beans already handled keep their new values.
			e.printStackTrace();
		}

	}

	private void styleListView(ListView listView) {
		// The divider is cleared and later set to the one-pixel line; the last call is the one
		// that applies.
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDivider(null); // 单独处理
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setSelector(R.color.transparent);
		listView.setDivider(getResources().getDrawable(
				R.drawable.main_line_1px_nohdpi));
	}

	private void openDetail(Message msg) {
		// position, name and tag travel to the detail screen as extras, with position turned into
		// a string.
		t = (TrainingTag) msg.obj;

		Intent intent = new Intent(getActivity(),
				ContentV2Activity.class);
		intent.putExtra("position", t.position + "");
		intent.putExtra("name", t.name);
		intent.putExtra("tag", t.tag);
		startActivity(intent);
	}

	/**
	 * 显示加载进度框
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Clickable so the overlay takes taps meant for the list below while loading.
		loadingLayout.setClickable(true);
		imageView.startAnimation(BaseApplication.loadingAnimation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frontView = inflater.inflate(
				R.layout.zhanshu_xml, container, false);
		initViews(frontView);
		return frontView;
	}

	/**
	 * For ids "12", "" and "35" this gives "12,35,". Empty ids are skipped, matching the index
	 * walk in applyHotValues.
	 */
	protected String buildIdString(List<TrainingBean> list) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).getId();
			if (id != null && !id.equals("")) {
				sb.append(id + ",");
			}
		}
		return sb.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the bean that getView stored under the about_0 key.
		TrainingBean bean = (TrainingBean) view.getTag(R.drawable.about_0);
		if (bean == null) return; // 底部加载条

		// 进行统计
		AnalyticsHelper.trackEvent("战术查看数");
		AnalyticsHelper.trackEvent(bean.getName() + "查看数");

		Intent i = new Intent(getActivity(),
				SCSListDetailV2.class);
		i.putExtra("trainingBean", bean);

		startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument comes from TrainingTabFragment.createArgs. It must be present, since
		// getArguments() is used directly and category drives every load.
		category = (String) getArguments().getSerializable("type");
	}
}
