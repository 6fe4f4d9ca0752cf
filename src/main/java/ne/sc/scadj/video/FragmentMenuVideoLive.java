/*
 * Shows a live-video list in a pull-to-refresh view where only pull-down refresh is on. onCreate
 * reads the VideoType from the arguments, and onActivityCreated opens the shared database, wires
 * the click and refresh listeners and starts loading. A background load with the spinner runs only
 * when no adapter exists yet. If the view is rebuilt while the fragment keeps its adapter, the
 * list reuses that adapter and nothing is reloaded.
 */
package ne.sc.scadj.video;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter.VideoAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.bean.VideoType;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.db.DatabaseHelper;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.util.DensityUtil;

public class FragmentMenuVideoLive extends Fragment{
	
	/**
	 * Public feed address constant for the live list.
	 */
	public static final String LIVE_URL = "http://static.example/2/cms/common.json";
	
	private VideoType videoType;
	
	private SQLiteDatabase database;
	
	ListView listView;
	List<VideoMovieNew> videoList = new ArrayList<VideoMovieNew>();
	
	VideoAdapter adapter;
	RelativeLayout loadingLayout;
	ImageView loadingIcon;
	PullToRefreshListView pullListView;
	public Handler handler = new LiveHandler(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding a VideoType under "videoType", or
		// this line fails.
		videoType = (VideoType) getArguments().getSerializable("videoType");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_video_live, container, false);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_menu_video_movie);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.add_loading);
		loadingLayout.setClickable(true);
		loadingLayout.setVisibility(View.GONE);
		loadingIcon = (ImageView) view.findViewById(R.id.add_loading_turn);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The database must be open before loading starts, since the load may read or write it.
		database = DatabaseHelper.getDatabase(getActivity());
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(false);
		listView = pullListView.getRefreshableView();
		setupListView(listView);
		listView.setOnItemClickListener(new LiveItemClickListener(this));
		pullListView.setOnRefreshListener(new LiveRefreshListener(this));
		if (this.adapter == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(BaseApplication.loadingAnimation);
			loadData();
		} else {
			listView.setAdapter(this.adapter);
		}
	}

	final void loadData() {
		new Thread(new LoadLiveRunnable(this)).start();
	}
	
	private void setupListView(ListView listView) {
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		// -1 is MATCH_PARENT for both width and height.
		listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		// The null divider is replaced by the drawable set at the end, which is the one that
		// remains.
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(true);
		// A 12 dp left inset, converted to pixels by DensityUtil.
		listView.setPadding(DensityUtil.dip2px(12.0F), 0, 0, 0);
		listView.setSelector(R.color.transparent);
		listView.setDivider(getResources().getDrawable(R.drawable.main_line_1px_nohdpi));
	}
}
