/*
 * Lists videos whose video_state row marks them downloaded, and lets the user select and delete
 * them. onCreate opens the database and calls initViews, which wires the title bar, the edit bar
 * and the select-all control, then runs loadDownloadedVideos to fill the videos list and attach a
 * new adapter. The selection lives in the adapter's static checkedMovies collection, which onClick
 * reads on delete and onDestroy empties. Deleting a video resets its state row and removes the
 * cached files for all three quality URLs on a background thread. It also pauses, deletes,
 * releases and unregisters any downloader stored under the video's id in VideoDetailActivity's
 * static maps.
 */
package ne.sc.scadj.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter.MyVideoDownloadAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;

public class MyVideoDownLoadActivity extends Activity implements View.OnClickListener {
	private TextView leftButton;
	private TextView rightButton;
	
	private ListView downloadList;
	private List<VideoMovieNew> videos;
	private MyVideoDownloadAdapter adapter;
	private SQLiteDatabase database;
	
	/**
	 * Set to 0 or to videos.size() by the select-all toggle; it is public, so other classes can
	 * read or change it.
	 */
	public int selectedCount = 0;
	private RelativeLayout titleLayout;
	private RelativeLayout deleteLayout;
	public TextView selectedCountText;
	private Button deleteButton;

    /** 删除指定 URL 对应的本地缓存文件 */
    private void deleteCachedFile(String fileUrl) {
        // The local name comes only from the URL, so one URL always maps to one cache path; the
        // path is joined by plain concatenation with no separator added, so cacheDir has to end
        // with one for the file to sit inside it.
        String fileName = NetworkUtils.getFileNameFromUrl(fileUrl);
        String localFilePath = VideoCacheUtils.cacheDir + fileName;
        FileUtil.deleteRecursively(new File(localFilePath));
    }

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.ivTitleName);
		titleText.setText(R.string.menu_video_download);
		
		leftButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		
		rightButton = (TextView) findViewById(R.id.ivTitleBtnRight);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(ResourceUtils.getString(getApplicationContext(), R.string.menu_video_edit));
		rightButton.setOnClickListener(this);
		
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		deleteLayout = (RelativeLayout) findViewById(R.id.relative_video_delete);
		
		selectedCountText = (TextView) findViewById(R.id.video_select_num_txt);
		deleteButton = (Button) findViewById(R.id.video_edit_delete_btn);
		deleteButton.setOnClickListener(this);
		
		ImageView selectAll = (ImageView) findViewById(R.id.video_select_all_img);
		selectAll.setOnClickListener(this);
		
		downloadList = (ListView) findViewById(R.id.lv_my_video_download);
		// Loading runs last because it attaches the adapter to downloadList, which must already
		// have been found.
		loadDownloadedVideos();
	}

	private void loadDownloadedVideos() {
		// Cleared first so a reload does not append the same videos again.
		videos.clear();
		// Joins each video to its state rows and keeps those with isDownload 1 or 2; group by
		// a._id gives one row per video even when it has several state rows, and the most recently
		// watched come first.
		String rawQuery = " select a._id, a.title, a.publishTime, a.description, a.videoUrl, a.thumbnailUrl, a.label, a.columnAlias, a.publisher, " +
				 " a.videoLength, a.type, a.videoUrl_middle, a.videoUrl_high, a.shareUrl " +
				 " from video a, video_state b " +
				 " where a._id = b.video_id and ( b.isDownload = 1 OR b.isDownload = 2 ) " +
				 " group by a._id " +
				 " order by b.watch_date desc";
		Cursor cursor = database.rawQuery(rawQuery, null);
		// The empty-state layout is only ever made visible here; with zero rows the loop adds
		// nothing and the adapter is built over an empty list.
		if (cursor.getCount() <= 0) {
			LinearLayout noDownloadRemind = (LinearLayout) findViewById(R.id.menu_video_download);
			noDownloadRemind.setVisibility(View.VISIBLE);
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
		cursor.close();
		// A new adapter replaces any earlier one, wrapping the same videos list and the open
		// database.
		adapter = new MyVideoDownloadAdapter(MyVideoDownLoadActivity.this, videos, getApplicationContext(), database);
		downloadList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.ivTitleBtnRight:
			// Edit mode swaps the title bar for the delete bar, and the refresh redraws the rows
			// with edit mode on.
			adapter.editMode = true;
			titleLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			deleteLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.video_edit_delete_btn:
			// Each checked movie is removed from videos first, so the list has already shrunk when
			// the adapter is refreshed at the end of this case.
			for (VideoMovieNew vm : MyVideoDownloadAdapter.checkedMovies) {
				videos.remove(vm);
				
				String id = vm.getId();
				String type = vm.getType();
				
				String DOWNLOAD_MOVIE = vm.getVideoUrl();
				
				String selection = " video_id = ? and type = ? ";
				// The state row for this id and type holds the stored quality; if no row is found,
				// quality stays 0.
				Cursor cursor = database.query("video_state", null, selection, new String[] {id, type}, null, null, null);
				int quality = 0;
				if (cursor.moveToNext()) {
					quality = cursor.getInt(cursor.getColumnIndex("video_quality"));
				}	
				cursor.close();
				// Chooses the URL handed to the downloader below, e.g. a stored quality of 1
				// selects videoUrl_middle; any value other than 0, 1 or 2 keeps the base videoUrl
				// set above.
				if (quality == 0) {
					//低清地址
					DOWNLOAD_MOVIE = vm.getVideoUrl();
				} else if (quality == 1) {
					//中清地址
					DOWNLOAD_MOVIE = vm.getVideoUrl_middle();
				} else if (quality == 2) {
					//高清地址
					DOWNLOAD_MOVIE = vm.getVideoUrl_high();
				}
				
				// Setting isDownload to 0 drops the video from the loadDownloadedVideos query, and
				// video_quality returns to 0.
				ContentValues values = new ContentValues();
				values.put("isDownload", 0);
				values.put("video_quality", 0);
				database.update("video_state", values, "video_id = ? and type = ? ", new String[] {vm.getId(), type});
				
                // 在后台线程删除三种清晰度的缓存文件
                final String fileUrl_original = vm.getVideoUrl();
                final String fileUrl_middle = vm.getVideoUrl_middle();
                final String fileUrl_high = vm.getVideoUrl_high();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 删除本地文件
                        deleteCachedFile(fileUrl_original);
                        deleteCachedFile(fileUrl_middle);
                        deleteCachedFile(fileUrl_high);
                    }
                }).start();
				
				if (VideoDetailActivity.progressBars != null) {
					VideoDetailActivity.progressBars.remove(id);
				}
				// A live downloader for this id is paused, asked to delete the chosen quality's
				// download, released and unregistered, in that order.
				if (VideoDetailActivity.downloaders != null && VideoDetailActivity.downloaders.get(id) != null) {
					VideoDetailActivity.downloaders.get(id).pause();
					VideoDetailActivity.downloaders.get(id).delete(DOWNLOAD_MOVIE, id);
					VideoDetailActivity.downloaders.get(id).release();
					VideoDetailActivity.downloaders.remove(id);
				}
			}
			// Emptying the static selection and showing a count of 0 leave the screen ready for
			// the next edit before edit mode is turned off.
			MyVideoDownloadAdapter.checkedMovies.clear();
			selectedCountText.setText(ResourceUtils.getFormattedString(this, R.string.menu_choise_count, 0));
			adapter.editMode = false;
			deleteLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			titleLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.video_select_all_img:
			// The selection is emptied before either branch, so the select branch rebuilds it from
			// scratch with every video, and the other branch only resets each item's checked flag.
			if (MyVideoDownloadAdapter.checkedMovies != null) {
				MyVideoDownloadAdapter.checkedMovies.clear();
			}
			// canSelectAll picks the branch and is flipped afterwards, so repeated taps alternate;
			// e.g. with 5 videos the count text goes 5, 0, 5 or 0, 5, 0.
			if (!adapter.canSelectAll) {
				for (VideoMovieNew videoMovie : videos) {
					videoMovie.setChecked(false);
					MyVideoDownloadAdapter.checkedMovies.remove(videoMovie);
				}
                selectedCountText.setText(ResourceUtils.getFormattedString(v.getContext(), R.string.menu_choise_count, 0));
				selectedCount = 0;
			} else {
                selectedCountText.setText(ResourceUtils.getFormattedString(v.getContext(), R.string.menu_choise_count, videos.size()));
				for (VideoMovieNew videoMovie : videos) {
					videoMovie.setChecked(true);
					MyVideoDownloadAdapter.checkedMovies.add(videoMovie);
				}
				selectedCount = videos.size();
			}
			adapter.canSelectAll = !adapter.canSelectAll;
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_download);
		AnalyticsHelper.trackEvent(ResourceUtils.getString(getApplicationContext(), R.string.menu_video_download));
		videos = new ArrayList<VideoMovieNew>();
		database = VideoDatabaseHelper.getDatabase(getApplicationContext());
		initViews();
	}
	@Override
	protected void onDestroy() {
		// checkedMovies is static, so it is emptied here to keep this screen's selection from
		// carrying into the next instance.
		MyVideoDownloadAdapter.checkedMovies.clear();
		videos.clear();
		super.onDestroy();
		System.gc();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
}
