/*
 * Shows one of several personal video lists, chosen by the int extra flag: recently watched videos
 * when it is 0, favourites when it is 2, and for 1 only a title. onCreate reads the mode and finds
 * the title views that initViews and onResume rely on, then initViews attaches a VideoMovieAdapter
 * over the videos list and wires the clicks. onResume queries the database again each time the
 * screen comes back, refills videos and refreshes the adapter. It keeps the latest cursor in a
 * field until the next resume or onDestroy closes it. In favourites mode the user can select rows
 * through the adapter's static selectedList and clear their isCollect flag.
 */
package ne.sc.scadj.video;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter.VideoMovieAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.ResourceUtils;

public class MyVideoListActivity extends Activity implements View.OnClickListener {
	/**
	 * Read from the flag extra; it is -1 when the extra is absent, which makes onResume return
	 * before loading anything.
	 */
	private int mode;
	private TextView leftButton;
	private ListView listView;
	private TextView titleText;

	private List<VideoMovieNew> videos;
	private VideoMovieAdapter adapter;
	private SQLiteDatabase database;
	private String query;
	/**
	 * Kept as a field because the loops in onResume leave it open; the next onResume or onDestroy
	 * closes it.
	 */
	private Cursor cursor;

	private TextView rightButton;
	/**
	 * Set to 0 or to videos.size() by the select-all toggle; it is public, so other classes can
	 * read or change it.
	 */
	public int selectedCount = 0;
	private RelativeLayout titleLayout;
	private RelativeLayout deleteLayout;
	public TextView selectedCountText;
	private Button deleteButton;

	private void initViews() {
		// leftButton must already be found in onCreate, since it is used here with no lookup.
		leftButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_my_video);
		// The adapter is built before any data exists; rows appear only once onResume fills videos
		// and calls notifyDataSetChanged.
		adapter = new VideoMovieAdapter(MyVideoListActivity.this, videos, getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Only modes 0 and 2 log a click event, but every mode opens the detail screen.
				if (mode == 0) {
					AnalyticsHelper.trackEvent("最近观看点击数");
				} else if (mode == 2) {
					AnalyticsHelper.trackEvent("我的收藏点击数");
				}
				Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
				// position indexes videos directly, so the list and the adapter must stay in step;
				// the item goes to the detail screen as a Serializable extra named videoMovie.
				intent.putExtra("videoMovie", (Serializable) videos.get(position));
				startActivity(intent);
			}
		});
		rightButton = (TextView) findViewById(R.id.ivTitleBtnRight);
		rightButton.setOnClickListener(this);
		// The edit button is wired in every mode, but onResume sets its visibility: hidden for
		// recently watched, shown for favourites.
		rightButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.menu_video_edit));
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		deleteLayout = (RelativeLayout) findViewById(R.id.relative_video_delete);
		selectedCountText = (TextView) findViewById(R.id.video_select_num_txt);
		deleteButton = (Button) findViewById(R.id.video_edit_delete_btn);
		deleteButton.setOnClickListener(this);

		ImageView selectAll = (ImageView) findViewById(R.id.video_select_all_img);
		selectAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				finish();
				break;
			case R.id.ivTitleBtnRight:
				adapter.editMode = true;
				titleLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				deleteLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.video_edit_delete_btn:
				// Unfavouriting sets isCollect to 0 on the state row that matches id and type; the
				// rows themselves stay, and the mode 2 query on the next resume leaves the video
				// out.
				for (VideoMovieNew videoMovie : VideoMovieAdapter.selectedList) {
					videos.remove(videoMovie);
					ContentValues values = new ContentValues();
					values.put("isCollect", 0);
					database.update("video_state", values, " video_id = ? and type = ? ", new String[]{videoMovie.getId(), videoMovie.getType()});
				}
				// Emptying the static selection and showing a count of 0 keep checked items from
				// carrying into the next edit.
				VideoMovieAdapter.selectedList.clear();
				selectedCountText.setText(ResourceUtils.getFormattedString(this, R.string.menu_choise_count, 0));
				adapter.editMode = false;
				deleteLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				titleLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.video_select_all_img:
				// The selection is emptied first; allChecked then picks the branch and is flipped
				// at the end, so taps alternate between clearing and checking every item, e.g.
				// with 4 videos the count text goes 4, 0, 4 or 0, 4, 0.
				if (VideoMovieAdapter.selectedList != null) {
					VideoMovieAdapter.selectedList.clear();
				}
				if (!adapter.allChecked) {
					for (VideoMovieNew videoMovie : videos) {
						videoMovie.setChecked(false);
						VideoMovieAdapter.selectedList.remove(videoMovie);
					}
                    selectedCountText.setText(ResourceUtils.getFormattedString(v.getContext(), R.string.menu_choise_count, 0));
					selectedCount = 0;
				} else {
					for (VideoMovieNew videoMovie : videos) {
						videoMovie.setChecked(true);
						VideoMovieAdapter.selectedList.add(videoMovie);
					}
                    selectedCountText.setText(ResourceUtils.getFormattedString(v.getContext(), R.string.menu_choise_count, videos.size()));
					selectedCount = videos.size();
				}
				adapter.allChecked = !adapter.allChecked;
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video);
		videos = new ArrayList<VideoMovieNew>();
		database = VideoDatabaseHelper.getDatabase(getApplicationContext());
		Intent intent = getIntent();
		// Read once here; onResume branches on it every time the activity returns.
		mode = intent.getIntExtra("flag", -1);
		// leftButton and titleText are found before initViews and onResume use them.
		leftButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
		leftButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.ivTitleName);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		// selectedList is static, so it is emptied here so that the next instance starts with
		// nothing selected.
		VideoMovieAdapter.selectedList.clear();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared and reloaded on every resume, so the list matches the database as it stands when
		// the screen comes back.
		videos.clear();
		// The previous cursor is closed and dropped before a new query replaces it.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		switch (mode) {
			case 0:
				AnalyticsHelper.trackEvent(ResourceUtils.getString(getApplicationContext(), R.string.menu_video_recently_watch));
				rightButton.setVisibility(View.GONE);
				titleText.setText(R.string.menu_video_recently_watch);
				// Every video joined to a state row is read, with no filter on state, and the date
				// check in the loop trims the result; b.watch_date is selected only for that
				// check.
				query = " select  a._id, a.title, a.publishTime, a.description, a.videoUrl, a.thumbnailUrl, a.label, a.columnAlias, a.publisher, " +
						" a.videoLength, a.type, a.videoUrl_middle, a.videoUrl_high, a.shareUrl, b.watch_date " +
						" from video a, video_state b " +
						" where a._id = b.video_id " +
						" group by a._id " +
						" order by b.watch_date desc ";
				cursor = database.rawQuery(query, null);
				while (cursor.moveToNext()) {
					// Only values above 7 are skipped, so a diff of 8 drops the row and a diff of
					// 7 keeps it.
					String watch_date = cursor.getString(cursor.getColumnIndex("watch_date"));
					// 只显示最近 7 天内观看的视频
					if (DateUtils.getDateDiff(watch_date, null, 0) > 7)
						continue;
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
					String thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
					String label = cursor.getString(cursor.getColumnIndex("label"));
					String columnAlias = cursor.getString(cursor.getColumnIndex("columnAlias"));
					String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
					String videoLength = cursor.getString(cursor.getColumnIndex("videoLength"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					String videoUrl_middle = cursor.getString(cursor.getColumnIndex("videoUrl_middle"));
					String videoUrl_high = cursor.getString(cursor.getColumnIndex("videoUrl_high"));
					String shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
					VideoMovieNew videoMovie = new VideoMovieNew();
					videoMovie.setId(id);
					videoMovie.setTitle(title);
					videoMovie.setPublishTime(publishTime);
					videoMovie.setVideoUrl(videoUrl);
					videoMovie.setDescription(description);
					videoMovie.setThumbnailUrl(thumbnailUrl);
					videoMovie.setLabel(label);
					videoMovie.setColumnAlias(columnAlias);
					videoMovie.setPublisher(publisher);
					videoMovie.setVideoLength(videoLength);
					videoMovie.setVideoUrl_middle(videoUrl_middle);
					videoMovie.setVideoUrl_high(videoUrl_high);
					videoMovie.setType(type);
					videoMovie.setShareUrl(shareUrl);
					videos.add(videoMovie);
				}
				// The empty message depends on the videos kept after the 7-day filter.
				if (videos.isEmpty()) {
					TextView MenuRecentlyWatch = (TextView) findViewById(R.id.menu_video_recently_watch);
					MenuRecentlyWatch.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				AnalyticsHelper.trackEvent(ResourceUtils.getString(getApplicationContext(), R.string.menu_video_collect));
				rightButton.setVisibility(View.VISIBLE);
				titleText.setText(R.string.menu_video_collect);
				query = " select  a._id, a.title, a.publishTime, a.description, a.videoUrl, a.thumbnailUrl, a.label, a.columnAlias, a.publisher, " +
						" a.videoLength, a.type, a.videoUrl_middle, a.videoUrl_high, a.shareUrl " +
						" from video a, video_state b " +
						" where a._id = b.video_id and b.isCollect = ? " +
						" group by a._id " +
						" order by b.watch_date desc ";
				// The isCollect value is bound as the string 1 through the selection args rather
				// than written into the SQL.
				cursor = database.rawQuery(query, new String[]{String.valueOf(1)});
				// Unlike mode 0, the empty-state view here depends on the raw row count, because
				// no rows are filtered out later.
				if (cursor.getCount() <= 0) {
					LinearLayout MenuVideoCollect = (LinearLayout) findViewById(R.id.menu_video_collect);
					MenuVideoCollect.setVisibility(View.VISIBLE);
				}
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
					String thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
					String label = cursor.getString(cursor.getColumnIndex("label"));
					String columnAlias = cursor.getString(cursor.getColumnIndex("columnAlias"));
					String publisher = cursor.getString(cursor.getColumnIndex("publisher"));
					String videoLength = cursor.getString(cursor.getColumnIndex("videoLength"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					String videoUrl_middle = cursor.getString(cursor.getColumnIndex("videoUrl_middle"));
					String videoUrl_high = cursor.getString(cursor.getColumnIndex("videoUrl_high"));
					String shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
					VideoMovieNew videoMovie = new VideoMovieNew();
					videoMovie.setId(id);
					videoMovie.setTitle(title);
					videoMovie.setPublishTime(publishTime);
					videoMovie.setVideoUrl(videoUrl);
					videoMovie.setDescription(description);
					videoMovie.setThumbnailUrl(thumbnailUrl);
					videoMovie.setLabel(label);
					videoMovie.setColumnAlias(columnAlias);
					videoMovie.setPublisher(publisher);
					videoMovie.setVideoLength(videoLength);
					videoMovie.setVideoUrl_middle(videoUrl_middle);
					videoMovie.setVideoUrl_high(videoUrl_high);
					videoMovie.setType(type);
					videoMovie.setShareUrl(shareUrl);
					videos.add(videoMovie);
				}
				break;
            // Only the title is set; no query runs, so videos stays empty after the clear above.
            case 1:
                titleText.setText(R.string.menu_video_download);
                break;
			// Any other mode, including -1 for a missing flag, returns before the adapter refresh.
			default:
				return;
		}
		// Runs for modes 0, 2 and 1 so the adapter shows the refilled list.
		adapter.notifyDataSetChanged();
	}
}
