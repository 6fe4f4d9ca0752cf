/*
 * Shows the tactical-training script list inside MainActivity and starts a game with the script
 * text of a tapped row. initList applies the cached list and heart data on a worker thread, or
 * fetches the list from the server when either cache holds "-1". Each worker reports back through
 * myHandler, which toggles MainActivity's loading view, bars and touch state. The handler field is
 * given to the list view and to ListDataLoader; its messages refresh the loader's id list, finish
 * a pull-to-refresh, rebuild the list or react to a mode change. Heart counts from the server are
 * written into a local table keyed by script id, and that table also supplies the script text for
 * the last rows of the list.
 */
package ne.sc.scadj.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import network.NetworkHelper;
import common.app.util.LocalStorage;
import common.app.util.ServerConfig;
import ne.sc.scadj.Mode1ListView;
import ne.sc.scadj.R;
import ne.sc.scadj.SCSList.ComboTable;
import ne.sc.scadj.SCSList.HeartDatabaseHelper;
import ne.sc.scadj.SCSList.ListDataAdapter;
import ne.sc.scadj.SCSList.ListDataLoader;
import ne.sc.scadj.SCSList.PageParams;
import ne.sc.scadj.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class FirstFragment extends Fragment {
	/**
	 * The click handler skips row 0, so row n maps to index n - 1 of both the script id list and
	 * the adapter items.
	 */
	Mode1ListView listView;
	public ListDataLoader listLoader;
	public PageParams parameters;
	/**
	 * Static, so every instance shares it; message 7 of handler reads it: 0 loads the tactical
	 * list from the server, and any other value reshows the list from PageParams.scriptIds.
	 */
	public static int selectedMode = 0;
	public static int refreshCount = 0;
	ImageView lineBackground;
	TextView commentText;
	ComboTable listBuilder;
	long lastRefreshTime;
	SimpleDateFormat dateFormat;
	Button button1, button2, button3, button4, button5, button6, button7,
			button8, button9, button10, button11, button12, button13,
			button14, button15, button16, button17, button18;

	String listKey = "approvelmer";
	String heartKey = "traplemer";
	String dateKey = "datedate";
	String tempX, tempY, tempZ;// 临时变量
	final int delayMillis = 1000;
	Timer refreshTimer;
	TimerTask refreshTask;
	JSONArray heartArray;
	boolean found = false;

	RelativeLayout loadingLayout;
	ImageView loadingTurn;

	/**
	 * Given to the list view and to ListDataLoader, so their messages arrive here, on the thread
	 * that constructed the fragment.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: // 获取列表成功
				// Keeps the loader's id list in step with the ids that parameters now holds.
				listLoader.scriptIdList = parameters.getScriptIdList();
				break;
			case 2:
				listView.onRefreshComplete();
				break;
			case 3: // 获取失败
				// A failed load rebuilds everything through initList, which reads the caches again
				// and registers the list listeners again.
				initList();
				break;
			case 4:
				break;

			case 6:

				break;

			case 7: // 列表属性更改
				if (selectedMode != 0) {
					((MainActivity) getActivity()).isPageOnTouchEnabled = true;
					((MainActivity) getActivity()).actionBar.show();
					((MainActivity) getActivity()).tabHost.show();
					adapter.resetList(PageParams.scriptIds);
				} else {
					((MainActivity) getActivity()).isPageOnTouchEnabled = false;
					((MainActivity) getActivity())
							._loading
							.setVisibility(android.view.View.VISIBLE);

					// The network call runs off the UI thread; the result goes to myHandler as
					// message 1 for success or 0 for failure, and both paths hide the loading
					// view.
					new Thread(new Runnable() {
						public void run() {
							boolean result = false;
							result = loadTacticalList();
							if (result) {

								myHandler.sendEmptyMessage(1);
							} else {
								myHandler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
				break;
			/** 搜索脚本返回 */
			case 9:
				// A search result hides the hint text and refills the adapter from the ids now in
				// PageParams.scriptIds.
				commentText.setVisibility(View.GONE);
				adapter.resetList(PageParams.scriptIds);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the results of the worker threads started in this class: 0 reports a network error,
	 * 1 success, 8 the end of a cache load and 9 the start of a download.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A worker can finish after the fragment has been detached; getActivity() is then null
			// and the MainActivity casts below would fail.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				((MainActivity) getActivity()).mainpage_tv2
						.setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).showNoticeDialog(getActivity()
						.getString(R.string.tips_netmsg),
						getActivity().getString(R.string.tips_neterror));
				((MainActivity) getActivity())._loading
						.setVisibility(android.view.View.GONE);
				break;
			case 1:
				((MainActivity) getActivity()).mainpage_tv2
						.setVisibility(View.GONE);
				((MainActivity) getActivity()).isPageOnTouchEnabled = true;
				((MainActivity) getActivity()).actionBar.show();
				((MainActivity) getActivity()).tabHost.show();
				((MainActivity) getActivity())._loading
						.setVisibility(android.view.View.GONE);
				break;
			case 8: // 刷新列表
				((MainActivity) getActivity())._loading
						.setVisibility(android.view.View.GONE);

				break;
			case 9: // 开始下载脚本
				((MainActivity) getActivity())._loading
						.setVisibility(android.view.View.VISIBLE);
				break;
			}
		}
	};

	private HeartDatabaseHelper database;

	ListDataAdapter adapter;

	public FirstFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.xml_tacticaltraining,
				container, false);

		lineBackground = (ImageView) myFragmentView.findViewById(R.id.linebg);
		commentText = (TextView) myFragmentView.findViewById(R.id.comment_text);
		listView = (Mode1ListView) myFragmentView.findViewById(R.id.scslist);
		listView.setHandler(handler);
		listView.setClickable(true);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				android.R.color.background_dark)));
		listView.setCacheColorHint(getResources().getColor(
				R.color.transparent));

		loadingLayout = (RelativeLayout) myFragmentView
				.findViewById(R.id.add_loading);
		// Stays hidden until initList shows it.
		loadingLayout.setVisibility(View.GONE);
		loadingTurn = (ImageView) myFragmentView
				.findViewById(R.id.add_loading_turn);
		RadioGroup menu_radiogroup = (RadioGroup) myFragmentView
				.findViewById(R.id.menu_zlzx_radiogroup);
		// checkedListener was built at field initialisation, so it already exists when the radio
		// group gets it here.
		menu_radiogroup.setOnCheckedChangeListener(checkedListener);
		maskLayout = (RelativeLayout) myFragmentView.findViewById(R.id.mask_taclics);

		return myFragmentView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 数据库的数据
		database = new HeartDatabaseHelper(getActivity());
		adapter = new ListDataAdapter(database);
		initList();
	}

	/**
	 * 初始化战术训练数据
	 */
	public void initList() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingTurn.startAnimation(MainActivity.loadingAnimation);
		// The loader and parameters are created once and kept when initList runs again through
		// message 3, while listBuilder is replaced on every call.
		if (listLoader == null) {
			listLoader = new ListDataLoader(handler, getActivity(), adapter);
		}

		listBuilder = new ComboTable();

		if (parameters == null) {
			parameters = new PageParams();
		}

		loadCachedData();
		// 脚本列表刷新监听
		listView.setonRefreshListener(new Mode1ListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0) {
					if (parameters.getScriptIdList().size() >= position) {
						if (position > 0 && (position - 1) >= 0) {
							String dateSource = "";
							// 要处理被删除项时,最大值-1
							if (position - 1 >= adapter.items.size() - 1) {
								Cursor cursor = database.queryAll();
								if (cursor != null) {
									// Scanning runs from the last row to the first and stops at
									// the first match, so the last matching row in cursor order
									// wins.
									for (int i = cursor.getCount() - 1; i >= 0; i--) {
										cursor.moveToPosition(i);
										if (cursor.getString(
												cursor.getColumnIndex("id"))
												.equals(parameters.getScriptIdList().get(
														position - 1))) {
											dateSource = cursor.getString(cursor
													.getColumnIndex("txt"));
											break;
										}
									}
									cursor.close();
								}
							} else {
								// 直接获取值
								dateSource = adapter.items.get(position - 1).scriptText;
							}
							Log.d("TAG", " dateSource " + dateSource);
							((MainActivity) getActivity()).startGame(
									dateSource, 0);
						}
					}
				}
			}
		});
	}

	void refreshList() {
		// Sets the list view's shared static state to 3 and redraws its header; Mode1ListView
		// decides what that state shows.
		Mode1ListView.state = 3;
		if (listView != null) {
			listView.updateHeaderByState();
		}
	}

	/**
	 * 默认刷新脚本
	 * */
	boolean loadTacticalList() {
		// Blocks on the network, so in this class it is only called from worker threads. A valid
		// reply is cached under "tracticallist" before parsing; otherwise a valid cached copy is
		// applied, so true means some list was applied, not that the server answered.
		boolean result = false;
		String jsonText = null;
		String url = ServerConfig.baseUrl + "getscript";
		jsonText = NetworkHelper.get(url);
		if (isValidResponse(jsonText)) {
			LocalStorage.put("tracticallist", jsonText);
			applyTacticalList(jsonText);
			result = true;
		} else if (isValidResponse(LocalStorage.get("tracticallist"))) {
			applyScript(LocalStorage.get("tracticallist"));
			result = true;
		}
		return result;
	}

	void applyScript(String jsonText) {
		applyTacticalList(jsonText);
	}

	/**
	 * 解析脚本列表并更新加载器的数据
	 */
	void applyTacticalList(String jsonText) {
		// parseList reads the JSON into the table; the loader's id list is then refreshed from
		// parameters.
		listBuilder.parseList(jsonText);
		// 更新数据量
		listLoader.scriptIdList = parameters.getScriptIdList();
	}

	/**
	 * 获取脚本的踩顶和数量
	 * */
	void fetchHeartData() {
		// Requests heart counts for the ids in PageParams.scriptIds; a valid reply is cached under
		// "heartData" and merged into the table, and an invalid one is dropped.
		String url = ServerConfig.baseUrl + "getpscript?ids="
				+ PageParams.scriptIds;
		String jsonText = NetworkHelper.get(url);
		if (isValidResponse(jsonText)) {
			LocalStorage.put("heartData", jsonText);
			saveHeartData(jsonText);
		}

	}

	void applyHeartScript(String jsonText) {
		saveHeartData(jsonText);
	}

	Boolean isValidResponse(String jsonText) {
		// Rejects null, any text containing "java" and the exact string "-1", which this class
		// also uses as the empty-cache marker. Anything else, including malformed JSON, counts as
		// valid.
		if (null == jsonText
				|| (jsonText != null && jsonText.contains("java"))
				|| jsonText.equals("-1")) {
			return false;
		}
		return true;
	}

	/**
	 * 脚本的踩顶者和顶量加到表中
	 * */
	void saveHeartData(String jsonText) {
		try {
			heartArray = new JSONArray(jsonText);
			for (int i = 0; i < heartArray.length(); i++) {
				found = false;
				// Each entry is text of the form id:num, so "12:30" gives id "12" and count "30".
				// Only JSONException is caught, so an entry without a colon throws out of the
				// loop.
				String[] splitdate = heartArray.get(i).toString().split(":");
				String XId = splitdate[0];
				String XNum = splitdate[1];
				// Scans the whole table for each entry to choose between insert and update; found
				// is a field and is reset for every entry.
				Cursor cursor = database.queryAll();
				if (cursor != null) {
					for (int j = cursor.getCount() - 1; j >= 0; j--) {
						cursor.moveToPosition(j);
						if (cursor.getString(cursor.getColumnIndex("id"))
								.equals(XId)) {
							found = true;
						}
					}
					cursor.close();
				}
				if (!found) {
					// 如果历史表中没有数据,直接添加
					ContentValues values = new ContentValues();
					values.put("id", XId);
					values.put("num", XNum);
					database.insert(values);
				} else {
					// 历史表中已有数据,更新心数
					if (getActivity() != null) {
						ContentValues cv = new ContentValues();
						cv.put("num", XNum);
						database.getDatabase()
								.update("heartnumTbl", cv,
										" id = ? ",
										new String[] { XId });
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取缓存的数据
	 * */
	void loadCachedData() {
		final String jsonOfListCached = LocalStorage.get("tracticallist");
		final String jsonOfHeartCached = LocalStorage.get("heartData");
		// If either cache is missing, the list comes from the server and heart data is left as it
		// is. Otherwise both caches are applied without network, and message 8 hides the loading
		// view.
		if (jsonOfListCached.equals("-1") || jsonOfHeartCached.equals("-1")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 不用添加到数据库的列表
					boolean result = false;
					result = loadTacticalList();

					if (result) {
						myHandler.sendEmptyMessage(1);
					} else {
						myHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		} else {
			// 注意applyTacticalList和applyHeartScript需要区分。
			new Thread(new Runnable() {
				@Override
				public void run() {
					applyTacticalList(jsonOfListCached);
					applyHeartScript(jsonOfHeartCached);
					myHandler.sendEmptyMessage(8);
				}
			}).start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Built during field initialisation, before onCreateView attaches it to the radio group; it
	 * receives this fragment to act on.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new ModeCheckedChangeListener(this);


	/**
	 * 遮罩层
	 */
	RelativeLayout maskLayout;
	final void setupMaskLayer() {
		// 进入模拟训练之前要计算是否是第一次登入
		String firstTime = LocalStorage.get("mask_taclics_Flag");
		// Shows the mask only when the stored flag is missing ("-1") or "false", and stores "true"
		// so later calls hide it; tapping the mask hides it.
		if (firstTime.equals("-1") || firstTime.equals("false")) {
			LocalStorage.put("mask_taclics_Flag", "true");
			maskLayout.setVisibility(View.VISIBLE);

		} else {
			maskLayout.setVisibility(View.GONE);

		}
		maskLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				maskLayout.setVisibility(View.GONE);
			}
		});
	}

}
