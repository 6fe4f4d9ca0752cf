/*
 * Shows training entries split by race into three lists, with a radio group choosing which list is
 * on screen. setup shows the loading spinner, creates empty lists, binds the adapter to the "T"
 * list and starts a background load. loadGameData fetches fresh data from TrainingApi only when
 * the stored version mark is "-1" or differs from the app version. Otherwise, or when the fetch
 * returns nothing, it falls back to TrainingDao, then fills in hot values and saves. gameData,
 * mapData, raceKey and item are shared between the loading code, the handler-driven callbacks and
 * the click handlers.
 */
package ne.sc.scadj.model1.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import base.app.util.AppInfo;
import base.app.util.PreferenceUtils;
import ne.sc.scadj.Mode1ListView;
import ne.sc.scadj.R;
import ne.sc.scadj.beans.GameDataInfo;
import ne.sc.scadj.beans.TrainingBean;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.model1.activity.ContentV2Activity;
import ne.sc.scadj.model1.activity.SCSListDetailV2;
import ne.sc.scadj.model1.data.TrainingApi;
import ne.sc.scadj.model1.data.TrainingDao;
import ne.sc.scadj.util.StatsUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class FirstFragmentV2 extends Fragment implements AdapterView.OnItemClickListener, Mode1ListView.OnRefreshListener {
	private GameDataInfo gameData;
	/**
	 * Key into mapData for the list on screen; reload reads it, so a refresh keeps the race last
	 * picked. It starts at "T" to match the list setup binds.
	 */
	private String raceKey = "T";
	public TrainingAdapter adapter;
	private Mode1ListView listView;
	/**
	 * Last LikeItem taken from a handler message, set by openContent and onLikeClick.
	 * onLikeSuccess reads it, so a success always applies to the most recently stored item.
	 */
	LikeItem item;
	private ImageView loadingIcon;
	private RelativeLayout lodingLayout;
	/**
	 * Insertion-ordered map holding one list per race key "T", "P" and "Z".
	 */
	private Map<String, List<TrainingBean>> mapData = new LinkedHashMap<String, List<TrainingBean>>();

	/**
	 * The same handler is given to the list view and the adapter, so their messages come back to
	 * this fragment.
	 */
	public final Handler handler = new TrainingHandler(this);

	private RadioGroup.OnCheckedChangeListener checkedForRadioGroup = new RaceCheckedListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xml_tacticaltraining_v2, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setup uses the views bound in initView, which onCreateView has already run by this
		// point.
		setup();
	}

	private void initView(View view) {
		TextView tView = (TextView) view.findViewById(R.id.tacticaltraining_titlemain).findViewById(R.id.ivTitleName);
		tView.setText("战术训练");
		listView = (Mode1ListView) view.findViewById(R.id.scslist);
		listView.setHandler(handler);
		listView.setClickable(true);
		listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.background_dark)));
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		lodingLayout = (RelativeLayout) view.findViewById(R.id.add_loading);
		lodingLayout.setVisibility(View.GONE);
		loadingIcon = (ImageView) view.findViewById(R.id.add_loading_turn);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.radiogroup);
		rg.setOnCheckedChangeListener(checkedForRadioGroup);
	}

	public void setup() {
		showLoading();
		// The lists must exist before the adapter is built, or mapData.get("T") would be null.
		initMapKey();
		adapter = new TrainingAdapter(getActivity(), this.mapData.get("T"), handler);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(this);
		listView.setOnItemClickListener(this);
		loadData();
	}

	/**
	 * Rebuilds the race lists from gameData, which must be non-null. A bean with race "terr" goes
	 * to T, "prot" to P and "zerg" to Z, and any other race is dropped. Fresh lists mean a second
	 * call does not duplicate entries, but the adapter keeps the old list until reload rebinds it.
	 */
	final void initmap() {
		initMapKey();
		final List<TrainingBean> contents = this.gameData.getContent();
		final List<TrainingBean> tList = mapData.get("T");
		final List<TrainingBean> pList = mapData.get("P");
		final List<TrainingBean> zList = mapData.get("Z");
		for (int i = 0; i < contents.size(); i++) {
			final TrainingBean _bean = contents.get(i);
			final String race = _bean.getRace();
			if ("terr".equals(race)) {
				tList.add(_bean);
			} else if ("prot".equals(race)) {
				pList.add(_bean);
			} else if ("zerg".equals(race)) {
				zList.add(_bean);
			}
		}
	}

	/**
	 * Replaces each list with a new empty one instead of clearing it, so any list the adapter
	 * still holds is left unchanged.
	 */
	private void initMapKey() {
		final List<TrainingBean> tList = new ArrayList<TrainingBean>();
		final List<TrainingBean> pList = new ArrayList<TrainingBean>();
		final List<TrainingBean> zList = new ArrayList<TrainingBean>();
		mapData.put("T", tList);
		mapData.put("P", pList);
		mapData.put("Z", zList);
	}

	@Override
	public void onRefresh() {
		new RefreshTask(this);
	}

	final void loadData() {
		new Thread(new LoadDataRunnable(this)).start();
	}

	final void loadGameData() {
		boolean hasUpdate = false;
		final String lastVersion = PreferenceUtils.get("MyTrainningVersion");
		// For example, a stored mark of "1.2" with app version "1.3" gives a nonzero compareTo, so
		// the network is tried.
		if (lastVersion.equals("-1") || AppInfo.getVersionName().compareTo(lastVersion) != 0) {
			gameData = TrainingApi.fetchGameData();
			if (gameData != null) {
				hasUpdate = true;
			}
		}
		if (gameData == null) {
			ensureGameData();
		} else {
			// The mark is written only when data is at hand. If the fetch failed and the database
			// was used instead, the mark is not updated, so the next load tries the network again.
			PreferenceUtils.put("MyTrainningVersion", AppInfo.getVersionName());
		}
		if (gameData != null) {
			final String likesCount = TrainingApi.fetchHotValues(buildIdList());
			applyHotValues(likesCount);
			// hasUpdate is true only when this call got data from the network.
			saveGameData(hasUpdate);
		}
	}

	/**
	 * Fills gameData from the local database, creating the holder if needed. With an empty
	 * database gameData stays null and a toast is shown.
	 */
	private void ensureGameData() {
		final boolean hasDataInDB = TrainingDao.getInstance(getActivity()).hasData();
		if (hasDataInDB) {
			final List<TrainingBean> dbData = TrainingDao.getInstance(getActivity()).getAll();
			if (gameData == null) {
				gameData = new GameDataInfo();
			}
			gameData.setContent(dbData);
		} else {
			Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_LONG).show();
		}
	}

	private void saveGameData(boolean hasUpdate) {
		if (gameData != null) {
			TrainingDao.getInstance(getActivity()).save(gameData.getContent(), hasUpdate);
		}
	}

	/**
	 * 初始化热点值
	 * 
	 * @param reuslt
	 */
	private void applyHotValues(final String reuslt) {
		// A null, blank or "java"-containing reply counts as no data. It posts NoHotDataRunnable
		// and leaves every hot value unchanged.
		if (reuslt == null || reuslt.trim().equals("") || reuslt.contains("java")) {
			handler.post(new NoHotDataRunnable(this));
			return;
		}
		final List<TrainingBean> _list = gameData.getContent();
		try {
			final JSONArray ary = new JSONArray(reuslt);
			// The array is matched by position to the entries that have an id, the same entries
			// buildIdList sends. If the array is
			// shorter, getString throws JSONException, and the later entries keep their old hot
			// values.
			int j = 0;
			for (int i = 0; i < _list.size(); i++) {
				final String _id = _list.get(i).getId();
				if (_id == null || _id.equals("")) {
					continue;
				}
				// The value after the first colon is taken, so "12:35" gives "35", and "12:null"
				// becomes "0" just below.
				String _value = ary.getString(j++).split(":")[1];
				if (_value == null || _value.equals("null")) {
					_value = "0";
				}
				_list.get(i).setHot(_value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the non-empty ids with a trailing comma, so ids "3", "" and "7" give "3,7,". With no
	 * gameData it returns "".
	 */
	protected String buildIdList() {
		if (gameData == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		final List<TrainingBean> list = gameData.getContent();
		for (int i = 0; i < list.size(); i++) {
			final String _id = list.get(i).getId();
			if (_id != null && !_id.equals("")) {
				builder.append(_id + ",");
			}
		}
		return builder.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked row's TrainingBean is read from the view tag stored under the key
		// R.drawable.about_0.
		final Object object = arg1.getTag(R.drawable.about_0);
		final TrainingBean _tmp = (TrainingBean) object;
		StatsUtils.onEvent("战术查看数");
		StatsUtils.onEvent(_tmp.getName() + "查看数");
		Intent i = new Intent(getActivity(), SCSListDetailV2.class);
		i.putExtra("trainingBean", (TrainingBean) object);
		startActivity(i);
	}

	private void prepareList() {
		// Sets the static state shared by Mode1ListView before ending its refresh.
		Mode1ListView.state = 3;
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Rebinds the adapter to the current race's list, needed because initmap swaps in new list
	 * objects.
	 */
	final void reload() {
		adapter.setData(mapData.get(raceKey));
		prepareList();
		hideLoading();
		adapter.notifyDataSetChanged();
	}

	private void showRace(String val) {
		this.raceKey = val;
		adapter.setData(mapData.get(val));
		adapter.notifyDataSetChanged();
	}

	private void openContent(Message msg) {
		this.item = (LikeItem) msg.obj;
		Intent intent = new Intent(getActivity(), ContentV2Activity.class);
		// The position is sent as a string extra.
		intent.putExtra("position", "" + item.position);
		intent.putExtra("name", item.name);
		intent.putExtra("tag", item.tag);
		startActivity(intent);
	}

	/**
	 * 显示等待圈
	 */
	private void showLoading() {
		lodingLayout.setVisibility(View.VISIBLE);
		lodingLayout.setClickable(true);
		loadingIcon.startAnimation(BaseApplication.loadingAnimation);
	}

	/**
	 * 隐藏等待圈
	 */
	private void hideLoading() {
		// Null checks let this run even if the views were never bound.
		if (lodingLayout != null) {
			lodingLayout.setVisibility(View.GONE);
		}
		if (loadingIcon != null) {
			loadingIcon.clearAnimation();
		}

	}

	final void showLikeFailed() {
		Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * Depends on item having been set by onLikeClick. It updates the row, the stored likes and the
	 * LikedItems set, which holds the id as a string.
	 */
	private void onLikeSuccess(Message msg) {
		adapter.updateLikes(item.position, item.likes);
		saveLikes(item.id, item.likes);
		LikedItems.getInstance().add(new StringBuilder(String.valueOf(item.id)).toString());
		Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_LONG).show();
	}

	private void saveLikes(int id, int val) {
		TrainingDao.getInstance(getActivity()).updateLikes(id, val);
	}

	final void onLikeClick(Message msg) {
		this.item = (LikeItem) msg.obj;
		StatsUtils.onEvent("战术点赞数");
		StatsUtils.onEvent(item.name + "点赞数");
		// The like request runs on a new thread, and item stays set for the result callbacks.
		new Thread(new LikeRunnable(this)).start();
	}

}
