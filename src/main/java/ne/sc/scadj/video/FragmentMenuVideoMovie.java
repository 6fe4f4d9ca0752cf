/*
 * Shows a paged list of movie videos, with pull-down refresh and scroll-to-load paging. It stores
 * each article in the local "video" table and keeps the UI list free of articles that are already
 * stored. The first view creation shows the spinner and loads on a background thread, and a later
 * view creation reuses the existing adapter. parseArticles reads one page reply, records
 * totalPage, inserts each article not yet present for this column and appends it to videoList.
 * Because stored articles are skipped, videoList gets only articles new to the database.
 */
package ne.sc.scadj.video;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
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
import java.util.Date;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter.VideoAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.bean.VideoType;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.db.DatabaseHelper;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMenuVideoMovie extends Fragment{
	
	public static final String TYPE_VIDEO_MOVIE = "videoMovie";
	
	VideoType videoType;
	ListView listView;
	List<VideoMovieNew> videoList = new ArrayList<VideoMovieNew>();
	VideoAdapter adapter;
	RelativeLayout loadingLayout;
	ImageView loadingIcon;
	PullToRefreshListView pullListView;
	/**
	 * totalPage comes from the latest reply, and page is the next page number, starting at 1.
	 */
	int totalPage = 0;
	int page = 1;
	private int pageSize=8;
	SQLiteDatabase database;
	/**
	 * Built when the field is initialised, after pageSize, so it reads "pageSize=8". It ends in
	 * "p=", so the page number goes at the end.
	 */
	String url = "http://portal.example/external/article/list?tagId=*&pageSize="+pageSize+"&p=";
	@SuppressLint("HandlerLeak")
	Handler handler = new MovieHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments with a VideoType under "videoType" are required, and its column alias scopes
		// every stored row.
		videoType = (VideoType) getArguments().getSerializable("videoType");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_video_movie, container, false);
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
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		// Scroll loading is on here, unlike the live list, so reaching the bottom can request the
		// next page.
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		setupListView(listView);
		database = DatabaseHelper.getDatabase(getActivity());
		listView.setOnItemClickListener(new MovieItemClickListener(this));
		pullListView.setOnRefreshListener(new MovieRefreshListener(this));
		if (this.adapter == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(BaseApplication.loadingAnimation);
			new Thread(new LoadMovieRunnable(this)).start();
		} else {
			listView.setAdapter(this.adapter);
		}
	}
	
	/**
	 * Given a reply with totalPage 5 and three articles, one already stored for this column,
	 * totalPage becomes 5, and two rows are inserted and appended to videoList.
	 */
	private void parseArticles(String s){
		try {
			JSONObject jObject = new JSONObject(s);
			totalPage = jObject.getInt("totalPage");
			JSONArray jArray = jObject.getJSONArray("articles");
			for (int i=0 ; i<jArray.length();i++) {
				JSONObject jObj = (JSONObject) jArray.opt(i);
				String id = jObj.getString("id");
				// A match needs the same id, type "0" and the current column alias, so the same id
				// under another column is stored again.
				Cursor cursor = this.database.query("video", null, " _id = ? and type = ? and columnAlias = ? ", new String[]{id,"0",videoType.getColumnAlias()}, null, null, null);
				try {
				if (cursor.getCount() <= 0) {
					ContentValues cv = new ContentValues();
					cv.put("_id", id);
					String title , description, thumbnailUrl,publisher,
					label,publishTime,videoLength,videoUrl,columnAlias,videoUrl_middle,videoUrl_high,shareUrl;
					title = jObj.getString("title");
					cv.put("title", title);
					label = jObj.getString("label");
					cv.put("label", label);
					// publishTime arrives as epoch milliseconds in a string and is saved as
					// "yyyy-MM-dd".
					publishTime = DateUtils.format(new Date(Long.valueOf(jObj.getString("publishTime"))), "yyyy-MM-dd");
					cv.put("publishTime", publishTime);
					videoUrl = jObj.getString("videoUrl");
					cv.put("videoUrl", videoUrl);
					description = jObj.getString("description");
					cv.put("description", description);
					thumbnailUrl = jObj.getString("thumbnailUrl");
					cv.put("thumbnailUrl", thumbnailUrl);
					columnAlias = videoType.getColumnAlias();
					cv.put("columnAlias", columnAlias );
					// Some column names differ from the JSON keys: "source" is saved as publisher,
					// "highVideoUrl" as videoUrl_middle and "superVideoUrl" as videoUrl_high.
					publisher = jObj.getString("source");
					cv.put("publisher", publisher);
					videoLength = jObj.getString("videoLength");
					cv.put("videoLength", videoLength);
					videoUrl_middle = jObj.getString("highVideoUrl");
					cv.put("videoUrl_middle", videoUrl_middle);
					videoUrl_high = jObj.getString("superVideoUrl");
					cv.put("videoUrl_high", videoUrl_high);
					// The row gets type "0", the value the lookup query filters on, so this
					// article is found as stored next time.
					cv.put("type", "0");
    				shareUrl = jObj.getString("shareUrl");
    				cv.put("shareUrl", shareUrl);
    				// The row is inserted before the bean is added, so the database and videoList
    				// gain the article together.
    				this.database.insert("video", null, cv);
					VideoMovieNew videoMovieNew = new VideoMovieNew();
					videoMovieNew.setId(id);
					videoMovieNew.setTitle(title);
					videoMovieNew.setPublishTime(publishTime);
					videoMovieNew.setVideoUrl(videoUrl);
					videoMovieNew.setDescription(description);
					videoMovieNew.setThumbnailUrl(thumbnailUrl);
					videoMovieNew.setLabel(label);	
					videoMovieNew.setColumnAlias(columnAlias);
					videoMovieNew.setPublisher(publisher);
					videoMovieNew.setVideoLength(videoLength);
					videoMovieNew.setType("0");
					videoMovieNew.setVideoUrl_middle(videoUrl_middle);
					videoMovieNew.setVideoUrl_high(videoUrl_high);
    				videoMovieNew.setShareUrl(shareUrl);
					videoList.add(videoMovieNew);
				}
				} finally {
				// The cursor is closed even when a getString call throws.
				cursor.close();
				}
			}
		} catch (JSONException e) {
			// A JSONException ends parsing at that article. Rows and list entries added before it
			// stay in place.
			e.printStackTrace();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void setupListView(ListView listView) {
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(true);
		listView.setPadding(DensityUtil.dip2px(12.0F), 0, 0, 0);
		listView.setSelector(R.color.transparent);
		listView.setDivider(getResources().getDrawable(R.drawable.main_line_1px_nohdpi));
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
