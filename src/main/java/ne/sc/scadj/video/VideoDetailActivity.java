/*
 * Shows one video's detail page and player, and tracks that video's favourite, download and
 * quality state in the local "video" table, keyed by the video id. onCreate reads the
 * VideoMovieNew passed in the intent and loads the video's row, or inserts one if none exists.
 * From the stored state it picks a cached file or a stream URL, then builds the views with
 * initViews2. Quality changes restart playback at the same position. Downloads go through
 * DownloadTask, which keeps one Downloader and one ProgressBar per video id in static maps shared
 * by every instance. Rotation switches between the fullscreen and detail layouts.
 */
package ne.sc.scadj.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ne.sc.scadj.R;
import ne.sc.scadj.activity.ToastdialogActivity;
import ne.sc.scadj.adapter.MyVideoDownloadAdapter;
import ne.sc.scadj.adapter2.VideoPlayerActivity;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.download.Downloader;
import ne.sc.scadj.download.LoadInfo;
import ne.sc.scadj.share.VideoSharePopup;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.TextUtil;
import ne.sc.scadj.util.ToastUtil;

/**
 * 视频全屏观看界面
 */
public class VideoDetailActivity extends VideoPlayerActivity implements View.OnClickListener {

	private LinearLayout titleLayout;
	private TextView nameText;
	private TextView sourceText;
	private TextView dateText;
	private TextView introText;
	private TextView collectButton;
	private TextView collectButton2;

	private TextView downloadButton;
	private TextView downloadButton2;
	private TextView shareButton;
	private TextView shareButton2;

	private LinearLayout topLayout2;

	private LinearLayout detailContent;

	/**
	 * Value written to the isCollect and isDownload columns to mark a video as favourited or
	 * downloading.
	 */
	public static final String FLAG_ON = "1";

	private ne.sc.scadj.share.VideoSharePopup sharePopup;

	/**
	 * Set once in onCreate from the "videoMovie" intent extra; initViews2 and every click handler
	 * read it, so it must not be null after onCreate.
	 */
	public VideoMovieNew movie;

	/**
	 * Primary key of this video's row in the "video" table, and also the key for the static
	 * downloaders and progressBars maps.
	 */
	private String videoId;

	private String videoType;

	private SQLiteDatabase database;

	/**
	 * Shared by every instance and by DownloadTask, so a download started on one screen can be
	 * found again by video id after this activity is gone.
	 */
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	/**
	 * One horizontal bar per video id, created by cacheProgressBar when a download first starts,
	 * and kept afterwards.
	 */
	public static Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();

	public boolean loaded = false;

	/**
	 * Mirrors the isCollect column: 0 means not favourited and 1 means favourited; other values
	 * leave both collect buttons on their layout default.
	 */
	private int collectState = 0;

	/**
	 * Id of the quality radio button whose URL is currently loaded; the listener compares against
	 * it so that re-checking the same button does not restart playback.
	 */
	private int qualityId = R.id.videoView_quality_low;

	// 当前清晰度：0 低，1 中，2 高
	private int qualityIndex = 0;

	/**
	 * Handles a new quality choice from the player's popup: it swaps videoUrl to the matching
	 * movie URL, restarts at the current position and updates the label, qualityId and
	 * qualityIndex together. The popup is dismissed even when nothing changed.
	 */
	private RadioGroup.OnCheckedChangeListener qualityListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Read before any restart, because playVideo stops playback and would lose the
			// position.
			long currentPosition = videoView.getCurrentPosition();
			switch (checkedId) {
			case R.id.videoView_quality_high:
				// Skips the restart when this button is already the loaded quality, or when no URL
				// has been set yet.
				if (qualityId != checkedId && videoUrl != null) {
					videoUrl = movie.getVideoUrl_high();
					playVideo(videoUrl, currentPosition, qualityIndex, 2);
					qualityButton.setText(R.string.videoView_quality_high);
					qualityId = checkedId;
					qualityIndex = 2;
				}
				break;
			case R.id.videoView_quality_middle:
				if (qualityId != checkedId && videoUrl != null) {
					videoUrl = movie.getVideoUrl_middle();
					playVideo(videoUrl, currentPosition, qualityIndex, 1);
					qualityButton.setText(R.string.videoView_quality_middle);
					qualityId = checkedId;
					qualityIndex = 1;
				}
				break;
			case R.id.videoView_quality_low:
				if (qualityId != checkedId && videoUrl != null) {
					videoUrl = movie.getVideoUrl();
					playVideo(videoUrl, currentPosition, qualityIndex, 0);
					qualityButton.setText(R.string.videoView_quality_low);
					qualityId = checkedId;
					qualityIndex = 0;
				}
				break;
			}
			qualityPopup.dismiss();
			qualityPopupShowing = false;
		}
	};

	/**
	 * Restarts the player on url at position. If the video is marked downloaded (playState 2), its
	 * cached file exists and the quality is unchanged, the local file under
	 * VideoCacheUtils.cacheDir is played instead of the network URL.
	 */
	private void playVideo(String url, long position, int oldQuality,
			int newQuality) {
		String fileName = NetworkUtils.getFileNameFromUrl(url);
		String cachePath = VideoCacheUtils.cacheDir + fileName;
		if (playState == 2 && FileUtil.fileExists(cachePath)
				&& oldQuality == newQuality) {
			url = cachePath;
		}
		// Playback is stopped before the new source is set, so the old stream does not keep
		// playing; the controls and the loading animation are shown until the new source is ready.
		videoView.stopPlayback();
		controlLayout.setVisibility(View.VISIBLE);
		videoView.viewDelayedHide(4000);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(BaseApplication.loadingAnimation);
		setVideoSource(url);
		// Stores the URL actually used, which may be the cache path, so later restarts and the
		// retry in onPlaybackReady use the same source.
		videoUrl = url;
		videoView.seekTo(position);
	}

	/**
	 * Records the chosen quality (0 low, 1 middle, 2 high) and the downloading flag in the video's
	 * row, then starts the download into the cache directory. On an IOException the stack trace is
	 * printed, and the buttons and playState are left as they were.
	 */
	private void downloadVideo(String url, int quality) {
		AnalyticsHelper.trackEvent("视频下载数");
		try {
			ContentValues values = new ContentValues();
			values.put("isDownload", FLAG_ON);
			values.put("video_quality", quality);
			// The row is updated before the download starts, so the flag and quality are stored
			// even though the Downloader runs later.
			database.update("video", values, " _id = ? ",
					new String[] { videoId });
			FileUtil.createDirectory(VideoCacheUtils.cacheDir);
			startDownload(getApplicationContext(), VideoCacheUtils.cacheDir,
					url, videoType, videoId, quality);
			downloadButton
					.setBackgroundResource(R.drawable.movie_btn_download_press_xxhdpi);
			downloadButton2
					.setBackgroundResource(R.drawable.movie_btn_download_press_xxhdpi);
			// 1 means downloading; onClick refuses to start another download unless playState is
			// 0.
			playState = 1;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the detail views to the movie and paints the buttons from the state that onCreate
	 * loaded, so it must run after collectState, playState and qualityIndex are set.
	 */
	private void initViews2() {
		titleLayout = (LinearLayout) findViewById(R.id.videoView_title);
		detailContent = (LinearLayout) findViewById(R.id.video_detail_content);

		topLayout2 = (LinearLayout) findViewById(R.id.ll_video_view_top_layout);
		collectButton = (TextView) findViewById(R.id.btn_movie_collect);
		collectButton.setOnClickListener(this);
		collectButton2 = (TextView) findViewById(R.id.btn_movie_collect2);
		collectButton2.setOnClickListener(this);
		downloadButton = (TextView) findViewById(R.id.btn_movie_download);
		downloadButton.setOnClickListener(this);
		downloadButton2 = (TextView) findViewById(R.id.btn_movie_download2);
		downloadButton2.setOnClickListener(this);
		shareButton = (TextView) findViewById(R.id.btn_movie_share);
		shareButton.setOnClickListener(this);
		shareButton2 = (TextView) findViewById(R.id.btn_movie_share2);
		shareButton2.setOnClickListener(this);

		TextView  back_btn_video_detail = (TextView) findViewById(R.id.ivTitleBtnLeft);
		back_btn_video_detail.setOnClickListener(this);
		back_btn_video_detail.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.ivTitleName))
				.setText(R.string.menu_video_ins);
		((TextView) findViewById(R.id.back_btn_video_detail_fullscreen))
				.setText(movie.getTitle());
		nameText = (TextView) findViewById(R.id.video_detail_name);
		nameText.setText(movie.getTitle());
		sourceText = (TextView) findViewById(R.id.video_detail_category);
		sourceText.setText("来源：" + movie.getSource());
		dateText = (TextView) findViewById(R.id.video_detail_date);
		dateText.setText(DateUtils.formatTimestampMillis(movie
				.getPublishTime()));

		introText = (TextView) findViewById(R.id.video_detail_introduce);
		if (movie.getDescription() != null) {
			introText.setText(movie.getDescription());
		} else {
			introText.setText("暂无简介");
		}

		if (collectState == 0) {
			collectButton.setBackgroundResource(R.drawable.movie_btn_collect_nor_xxhdpi);
			collectButton2.setBackgroundResource(R.drawable.movie_btn_collect_nor_xxhdpi);
		} else if (collectState == 1) {
			collectButton.setBackgroundResource(R.drawable.movie_btn_collect_press_xxhdpi);
			collectButton2.setBackgroundResource(R.drawable.movie_btn_collect_press_xxhdpi);
		}
		// Any non-zero playState, whether downloading or downloaded, shows the pressed download
		// icon.
		if (playState == 0) {
			downloadButton
					.setBackgroundResource(R.drawable.movie_btn_download_nor_xxhdpi);
			downloadButton2
					.setBackgroundResource(R.drawable.movie_btn_download_nor_xxhdpi);
		} else {
			downloadButton
					.setBackgroundResource(R.drawable.movie_btn_download_press_xxhdpi);
			downloadButton2
					.setBackgroundResource(R.drawable.movie_btn_download_press_xxhdpi);
		}

		// The player is set up before the quality listener is attached, and the listener is
		// attached before the radio is checked, so the setChecked calls below go through the
		// listener.
		initPlayer();
		qualityGroup.setOnCheckedChangeListener(qualityListener);
		// Example: a downloaded video stored with qualityIndex 1 sets qualityId to the middle id
		// first, so checking the middle button finds qualityId equal to checkedId and does not
		// restart playback; it only updates the label and closes the popup.
		if (playState == 2) {
			if (qualityIndex == 0) {
				qualityId = R.id.videoView_quality_low;
				lowQualityButton.setChecked(true);
				qualityButton.setText(R.string.videoView_quality_low);
			} else if (qualityIndex == 1) {
				qualityId = R.id.videoView_quality_middle;
				middleQualityButton.setChecked(true);
				qualityButton.setText(R.string.videoView_quality_middle);
			} else if (qualityIndex == 2) {
				qualityId = R.id.videoView_quality_high;
				highQualityButton.setChecked(true);
				qualityButton.setText(R.string.videoView_quality_high);

			}
		} else {
			lowQualityButton.setChecked(true);
		}
		// Disables the quality switch when only the low URL exists, and hides each radio button
		// whose URL is blank.
		if (TextUtil.isBlank(movie.getVideoUrl_middle())
				&& TextUtil.isBlank(movie.getVideoUrl_high())) {
			qualityButton.setEnabled(false);
		}
		if (TextUtil.isBlank(movie.getVideoUrl_middle())) {
			middleQualityButton.setVisibility(android.view.View.INVISIBLE);
		}
		if (TextUtil.isBlank(movie.getVideoUrl_high())) {
			highQualityButton.setVisibility(android.view.View.INVISIBLE);
		}
		// For type "101" the favourite, download and share actions are removed, seeking is
		// disabled and the control bar is hidden.
		if (videoType.equals("101")) {
			collectButton.setVisibility(android.view.View.GONE);
			downloadButton.setVisibility(android.view.View.GONE);
			collectButton2.setVisibility(android.view.View.GONE);
			downloadButton2.setVisibility(android.view.View.GONE);
			shareButton.setVisibility(android.view.View.GONE);
			shareButton2.setVisibility(android.view.View.GONE);
			videoView.viewDelayedHide(4000);
			progressBar.setEnabled(false);
			controlLayout.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Builds a bar only for a file name that has no bar yet, with max set to the total size and
	 * progress set to the completed size from the LoadInfo; an existing bar is left as it is.
	 */
	private static void cacheProgressBar(Context context, LoadInfo info,
			String fileName) {
		ProgressBar bar = progressBars.get(fileName);
		if (bar == null) {
			bar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			bar.setMax(info.getFileSize());
			bar.setProgress(info.getCompleteSize());
			bar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.scadj_scrubber_progress_horizontal_holo_dark));
			progressBars.put(fileName, bar);
		}
	}

	/**
	 * Offers a download quality in a custom dialog. Each button downloads the matching URL at its
	 * quality index and closes the dialog, and buttons whose URL is blank are removed.
	 */
	private void showQualityDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before setContentView so that the custom layout replaces the content
		// AlertDialog installs when it is first shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.choose_quality_alert);
		window.setBackgroundDrawableResource(R.color.transparent);
		Button highQualityButton = (Button) window
				.findViewById(R.id.choose_quality_alert_btn_quality_high);
		highQualityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadVideo(movie.getVideoUrl_high(), 2);
				dialog.dismiss();
			}
		});
		Button middleQualityButton = (Button) window
				.findViewById(R.id.choose_quality_alert_btn_quality_middle);
		middleQualityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadVideo(movie.getVideoUrl_middle(), 1);
				dialog.dismiss();
			}
		});
		Button lowQualityButton = (Button) window
				.findViewById(R.id.choose_quality_alert_btn_quality_low);
		lowQualityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadVideo(movie.getVideoUrl(), 0);
				dialog.dismiss();
			}
		});
		if (TextUtil.isBlank(movie.getVideoUrl())) {
			lowQualityButton.setVisibility(View.GONE);
		}
		if (TextUtil.isBlank(movie.getVideoUrl_middle())) {
			middleQualityButton.setVisibility(View.GONE);
		}
		if (TextUtil.isBlank(movie.getVideoUrl_high())) {
			highQualityButton.setVisibility(View.GONE);
		}
	}

	/***
	 * 开始下载并构造异步下载线程 如果下载线程已经存在,则启动下载线程继续下载 DownloadTask
	 */
	public static void startDownload(Context context, String cacheDir,
			String url, String videoType, String vid, int quality) {

		// The target file is the cache directory plus the file name taken from the URL; playVideo
		// and onCreate build the same path when they look for a finished download.
		String path = cacheDir + NetworkUtils.getFileNameFromUrl(url);

		// Arguments in the order DownloadTask reads them: url, path, the finished flag "1", type,
		// video id (used as the map key) and quality as a string; progress messages go to
		// MyVideoDownloadAdapter's handler.
		new DownloadTask(context, MyVideoDownloadAdapter.downloadHandler)
				.execute(url, path, "1", videoType, vid, String.valueOf((quality)));

	}

	/**
	 * Opens this screen for a movie; the "videoMovie" extra is the one onCreate reads. A null
	 * activity does nothing.
	 */
	public static void start(Activity context, VideoMovieNew movie) {
		if (context != null) {
			Intent intent = new Intent(context, VideoDetailActivity.class);
			intent.putExtra("videoMovie", movie);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the player's own controls first; this switch only adds the detail
		// page buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_movie_download:
		case R.id.btn_movie_download2:

			// A download starts only when none is running or finished, storage is mounted and
			// there is enough space.
			if (playState == 0) {
				if (FileUtil.isStorageMounted()) {
					if (FileUtil.hasEnoughSpace()) {
						NetworkUtils.getNetworkType(getApplicationContext());
						int mNetWorkType = NetworkUtils
								.getNetworkType(v.getContext());
						// For network type 0 a confirmation screen is shown first, and the quality
						// dialog opens only on confirm; for type 1 the quality dialog opens at
						// once; any other type does nothing.
						if (mNetWorkType == 0) {

							// The listener goes into a static field of ToastdialogActivity, which
							// is how that separate activity reports the user's choice back to this
							// one.
							ToastdialogActivity.dialogListener = new ToastdialogActivity.ToastDialogListener() {

								@Override
								public void onCancel(View view) {

								}

								@Override
								public void onConfirm(View view) {

									showQualityDialog();
								}
							};

							ToastUtil.startActivityWithExtras(v.getContext(),
									ResourceUtils.getString(v.getContext(),
											R.string.prompt), ResourceUtils
											.getString(v.getContext(),
													R.string.is_download),
									ToastdialogActivity.class);

						} else if (NetworkUtils.getNetworkType(v.getContext()) == 1) {

							showQualityDialog();
						}
					} else {
						ToastUtil.showTextToast(v.getContext(), "sd剩余空间不足");
					}
				} else {
					ToastUtil.showTextToast(v.getContext(), "sd不可用");
				}
			} else {
				ToastUtil.showTextToast(v.getContext(), "正在下载或者已经下载成功");
			}
			break;
		case R.id.btn_movie_share:
		case R.id.btn_movie_share2:
			// activity2 is this activity, set in onCreate, and the popup is anchored to the bottom
			// centre of the main layout.
			sharePopup = new VideoSharePopup(activity2);
			sharePopup.showAtLocation((View) findViewById(R.id.videomain),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			AnalyticsHelper.trackEvent("视频分享数");
			break;
		case R.id.btn_movie_collect:
		case R.id.btn_movie_collect2:
			// Toggles the favourite flag: the column, both buttons and collectState are switched
			// together, so they stay in step.
			if (collectState == 0) {
				AnalyticsHelper.trackEvent("视频收藏数");
				ContentValues values = new ContentValues();
				values.put("isCollect", FLAG_ON);
				database.update("video", values, " _id = ? ",
						new String[] { videoId });
				collectButton
						.setBackgroundResource(R.drawable.movie_btn_collect_press_xxhdpi);
				collectButton2
						.setBackgroundResource(R.drawable.movie_btn_collect_press_xxhdpi);
				collectState = 1;
				ToastUtil.showTextToast(v.getContext(), "已加入收藏列表");
			} else if (collectState == 1) {
				ContentValues values = new ContentValues();
				values.put("isCollect", "0");
				database.update("video", values, " _id = ? ",
						new String[] { videoId });
				collectButton
						.setBackgroundResource(R.drawable.movie_btn_collect_nor_xxhdpi);
				collectButton2
						.setBackgroundResource(R.drawable.movie_btn_collect_nor_xxhdpi);
				collectState = 0;
				ToastUtil.showTextToast(v.getContext(), "取消收藏");
			}
			break;

		case R.id.ivTitleBtnLeft:
			finish();
			break;
		}
	}

	/**
	 * Set to this in onCreate and used as the share popup's owner.
	 */
	public VideoDetailActivity activity2;

	/**
	 * Creates or reuses the Downloader for a video id on a background thread, then, on the UI
	 * thread, registers its progress bar and starts it. It is static and holds only the context
	 * and handler it is given.
	 */
	public static class DownloadTask extends
			AsyncTask<String, Integer, LoadInfo> {

		private Context context;

		private Downloader downloader = null;

		private String url = null;

		private Handler handler = null;

		private String fileName;

		private int quality;

		public DownloadTask(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
		}

		@Override
		protected LoadInfo doInBackground(String... params) {
			// params must hold six values in the order startDownload passes them; params[2] and
			// params[5] must parse as integers.
			url = params[0];
			String path = params[1];
			int finished = Integer.parseInt(params[2]);
			String videoType = params[3];
			fileName = params[4];
			quality = Integer.parseInt(params[5]);
			// Reuses the Downloader already registered for this id, so a second request resumes
			// the same download instead of starting a parallel one.
			downloader = downloaders.get(fileName);
			if (downloader == null) {
				downloader = new Downloader(url, path, finished, context,
						handler, videoType, fileName, quality);
				downloaders.put(fileName, downloader);
			}
			// Returning null tells onPostExecute not to start a download that is already running.
			if (downloader.isDownloading()) {
				return null;
			} else {
				return downloader.getLoadInfo();
			}

		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs on the UI thread, so the ProgressBar is created there before download() begins.
		 */
		@Override
		protected void onPostExecute(LoadInfo loadInfo) {
			if (loadInfo != null) {
				cacheProgressBar(context, loadInfo, fileName);
				downloader.download();
			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * Expects a Downloader registered under this video id; the map lookup result is used without a
	 * null check.
	 */
	public void stopDownload() {
		downloaders.get(videoId).pause();
	}

	/**
	 * Swaps layouts on rotation: landscape hides the detail content and titles and shows the
	 * fullscreen top bar and the volume and quality buttons, and portrait does the reverse.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// checks the orientation of the screen
		Log.i("tags", "onConfigurationChanged");
		// The controls are shown on every rotation and hidden again after the delay, so the user
		// sees the new layout's buttons.
		controlLayout.setVisibility(View.VISIBLE);
		videoView.viewDelayedHide(4000);
		// Each branch sets the window flags, layouts, screen button icon, the fullscreen field and
		// the video view mode together, then closes any open popups.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			HashMap<String, String> props = new HashMap<String, String>();
			props.put("视频/直播全屏观看数量", "视频/直播全屏观看数量");
			com.netease.mobidroid.DATracker.getTrackerInstance().trackEventWithProps("视频/直播全屏观看数量", props);
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			topLayout2.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
			detailContent.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			screenButton
					.setBackgroundResource(R.drawable.scadj_movie_btn_smallscreen_selector);
			fullscreen = true;
			videoView.setIsFullScreen(true);
			videoView.setVideoLayout(1, 0);
			volumeButton.setVisibility(View.VISIBLE);
			qualityButton.setVisibility(View.VISIBLE);
			dismissPopups();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			topLayout2.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			detailContent.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			screenButton
					.setBackgroundResource(R.drawable.scadj_movie_btn_fullscreen_selector);
			fullscreen = false;
			videoView.setIsFullScreen(false);
			videoView.setVideoLayout(1, 0);
			volumeButton.setVisibility(View.GONE);
			qualityButton.setVisibility(View.GONE);
			dismissPopups();

		}
	}

	/**
	 * Loads the movie and its stored state, picks the source to play, then builds the views; the
	 * order matters because initViews2 reads the state set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail);
		activity2 = this;
		// Opens the "video" table before anything reads or writes the video's row.
		database = VideoDatabaseHelper.getDatabase(getApplicationContext());
		movie = (VideoMovieNew) getIntent().getSerializableExtra("videoMovie");
		videoUrl = movie.getVideoUrl();
		videoType = movie.getType();
		videoId = movie.getId();
		// Starts at low quality in case no stored row exists.
		qualityIndex = 0;
		Cursor cursor = database.query("video", null, " _id = ? ",
				new String[] { videoId }, null, null, null);
		// Known video: restores the favourite, download and quality state and refreshes
		// watch_date.
		if (cursor.moveToNext()) {
			collectState = cursor.getInt(cursor.getColumnIndex("isCollect"));
			playState = cursor.getInt(cursor.getColumnIndex("isDownload"));
			qualityIndex = cursor.getInt(cursor
					.getColumnIndex("video_quality"));
			ContentValues values = new ContentValues();
			values.put("watch_date", DateUtils.getCurrentTimestamp());
			database.update("video", values, " _id = ? ",
					new String[] { videoId });
			Log.v("tags", "isCollect=" + collectState + " isDownload="
					+ playState);
		} else {
			// New video: stores its metadata with the current default state (not favourited,
			// quality 0) and the watch time; an insert failure is only printed.
			try {
				ContentValues values = new ContentValues();
				values.put("_id", videoId);
				values.put("title", movie.getTitle());
				values.put("label", movie.getLabel());
				values.put("publishTime", movie.getPublishTime());
				values.put("videoUrl", movie.getVideoUrl());
				values.put("description", movie.getDescription());
				values.put("thumbnailUrl", movie.getThumbnailUrl());
				values.put("publisher", movie.getPublisher());
				values.put("videoLength", movie.getVideoLength());
				values.put("videoUrl_middle", movie.getVideoUrl_middle());
				values.put("videoUrl_high", movie.getVideoUrl_high());
				values.put("type", movie.getType());
				values.put("shareUrl", movie.getShareUrl());
				values.put("source", movie.getSource());
				values.put("topIndex", movie.getTopIndex());
				values.put("isCollect", collectState);
				values.put("isDownload", playState);
				values.put("video_quality", qualityIndex);
				values.put("watch_date", DateUtils.getCurrentTimestamp());
				database.insert("video", null, values);
				Log.v("tags", "insert");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		// For a downloaded video the stored quality selects the URL, and the cached file replaces
		// it when it exists. For example, qualityIndex 2 resolves to the high URL, then to
		// cacheDir plus that URL's file name.
		if (playState == 2) {
			if (qualityIndex == 0) {
				videoUrl = movie.getVideoUrl();
			} else if (qualityIndex == 1) {
				videoUrl = movie.getVideoUrl_middle();
			} else if (qualityIndex == 2) {
				videoUrl = movie.getVideoUrl_high();
			}
			String fileName = NetworkUtils.getFileNameFromUrl(videoUrl);
			String cachePath = VideoCacheUtils.cacheDir + fileName;
			if (FileUtil.fileExists(cachePath)) {
				videoUrl = cachePath;
			}

		}
		// Network type 0 leaves hasStarted false and any other type sets it true;
		// onPlaybackReady's "continue" button sets it true.
		if (NetworkUtils.getNetworkType(getApplicationContext()) == 0) {
			hasStarted = false;
		} else {
			hasStarted = true;
		}
		// Locked to portrait at start, so the detail layout shows first.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initViews2();
		AnalyticsHelper.trackEvent("视频观看数");
		AnalyticsHelper.trackEvent(movie.getLabel() + "视频观看数");
		// A playback error shows the failure layout, with a "try later" message for type "101",
		// and stops the loading animation; returning true marks the error as handled.
		this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				loadFailedLayout.setVisibility(View.VISIBLE);
				if (videoType.equals("101")) {
					loadFailedText.setText("请稍后再试");
				}
				loadingLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
				return true;
			}
		});

		// Asks the user whether to keep watching. "Stop" only reshows the controls, while
		// "continue" restarts loading from videoUrl.
		setPlaybackCallback(new PlaybackCallback() {

			@Override
			public void onPlaybackReady() {
				android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
						VideoDetailActivity.this);
				// 设置Title的内容
				alertDialog.setTitle("温馨提示");
				// 设置Content来显示一个信息
				alertDialog.setMessage("当前网络为非WIFI环境，是否继续观看？");
				// 设置一个PositiveButton
				alertDialog.setPositiveButton("停止",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								controlLayout.setVisibility(View.VISIBLE);
							}
						});
				// 设置一个NegativeButton
				alertDialog.setNegativeButton("继续",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Marks playback as allowed, reloads the current source, shows the
								// pause icon and sends message 2 to the base class's progress
								// handler.
								hasStarted = true;
								loadingLayout.setVisibility(View.VISIBLE);
								loadingImage.setVisibility(View.VISIBLE);
								loadingImage
										.startAnimation(BaseApplication.loadingAnimation);
								videoView.setVideoPath(videoUrl);
								playing = true;
								playPauseButton
										.setBackgroundResource(R.drawable.movie_btn_play_selector);
								progressHandler.sendEmptyMessage(2);
							}
						});
				// 显示出该对话框
				alertDialog.show();
			}

		});
	}
}
