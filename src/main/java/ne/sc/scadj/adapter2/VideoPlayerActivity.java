/*
 * Plays a Vitamio VideoView with custom controls: play/pause, a seek bar with elapsed and total
 * time, a volume popup bound to the music stream, a quality popup, a fullscreen toggle, and
 * loading and failure overlays. onCreate only keeps the screen on and builds the orientation
 * listener. initPlayer must run next to find the views, set the source and attach listeners, and
 * onPause and onResume use those views. progressHandler re-posts MSG_UPDATE_PROGRESS to itself to
 * refresh the bar, and seeks, pauses and lifecycle callbacks stop and restart that loop.
 * playState, hasStarted and playing decide whether a play tap loads the path, pauses, resumes or
 * replays.
 */
package ne.sc.scadj.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.view.VerticalSeekBar;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.TextUtil;
import ne.sc.scadj.util.ToastUtil;
import ne.sc.scadj.util.ViewUtil;

@SuppressWarnings("deprecation")
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
	//音量SeekBar
	private VerticalSeekBar volumeSeekBar;
	// 音频控制，当前最大音量
	private AudioManager audioManager;
	private int maxVolume;

	public static final String VIEW_STATE_KEY = "mVideoView";

	protected VideoView videoView;
	// 顶部层和底部播放控制层
	protected LinearLayout controlLayout;
	protected RelativeLayout topLayout;
	//播放和暂停按钮
	protected ImageButton playPauseButton;
	//全屏或者缩小屏幕按钮
	protected ImageButton screenButton;
	//进度条、当前时间和总时间
	protected SeekBar progressBar;
	private TextView startTimeText, endTimeText;

	//音量按钮
	protected ImageButton volumeButton;

	//清晰度选择
	protected RadioGroup qualityGroup;
	protected RadioButton highQualityButton, middleQualityButton, lowQualityButton;
	protected TextView qualityButton;

	protected RelativeLayout loadFailedLayout;
	//加载中进度框及图片
	protected LinearLayout loadingLayout;
	protected ImageView loadingImage;
	protected TextView loadFailedText;
		
	// 播放状态
	protected int playState = 0;
	protected int extraState;
	protected boolean hasStarted;

	// video source
	protected String videoUrl;
	/**
	 * Last total length in ms seen by updateProgress, used to turn a dragged bar value into a seek
	 * target.
	 */
	private long duration;
	/**
	 * Copied from the bar's max on every tick and 0 until the first tick; the seek listeners treat
	 * 0 as "no mapping yet" and skip their work.
	 */
	private int progressMax;
	
	// 是否全屏
	protected boolean fullscreen;
	protected static final int MSG_UPDATE_PROGRESS = 2;
	private OrientationEventListener orientationListener;
	private Activity activity;
	private PlaybackCallback playbackCallback;

	// 缓存
	public static final int BUFFER_SIZE = 512 * 1024;
	// 是否允许根据传感器自动旋转屏幕
	protected boolean autoRotate = true;
	//暂停时使用
	private long savedPosition = 0;
	/**
	 * Each tick refreshes the bar and posts the next one, and callers clear pending ticks before
	 * restarting the loop. The delay aims the next tick at the next multiple of progressMax ms of
	 * playback: with a max of 1000 and position 12,345 ms the wait is 1000 - 345 = 655 ms.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_PROGRESS) {
				long pos = updateProgress();
				msg = obtainMessage(MSG_UPDATE_PROGRESS);
	            sendMessageDelayed(msg, progressMax - (pos % progressMax));
			}
		}
	};

	/**
	 * -1 means the stream volume has not been read yet. While it holds, the volume bar listener
	 * ignores progress changes, so setMax during setup cannot change the system volume.
	 */
	private int savedVolume = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getApplicationContext());
		activity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The listener is only built here; onPrepared enables it when autoRotate is set, and
		// onDestroy disables it.
		initOrientationListener();
	}

	/**
	 * Stops playback and the tick loop and dismisses both popups so none outlive the activity.
	 */
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
		if (volumePopup != null) {
			volumePopup.dismiss();
		}
		if (qualityPopup != null) {
			qualityPopup.dismiss();
		}
		if (orientationListener != null) {
			orientationListener.disable();
		}
		super.onDestroy();
	}

	/**
	 * Records the position for onResume and stops ticks while in the background. videoView and
	 * playPauseButton are used without checks, so initPlayer must have run.
	 */
	protected void onPause() {
		super.onPause();
		videoView.pause();
		savedPosition = videoView.getCurrentPosition();
		playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
		progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
	}

	/**
	 * Before the first play (playState 0 or 1 and not started) only the callback is told the
	 * player is ready. Otherwise playback resumes only if it was playing: it seeks to the saved
	 * position when there is one, else starts. The tick loop restarts in both cases.
	 */
	protected void onResume() {
		if ((playState == 0 || playState == 1) && !hasStarted) {
				if (playbackCallback != null)
					playbackCallback.onPlaybackReady();
		} else {
				if (playing) {
					if (savedPosition != 0) {
						videoView.seekTo(savedPosition);
					} else {
						videoView.start();
					}
					playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				}
				progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			}
		super.onResume();
	}

	/**
	 * Back first leaves fullscreen and consumes the key; a press outside fullscreen finishes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullscreen) {
				exitFullscreen();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		controlLayout = (LinearLayout) findViewById(R.id.video_view_control_layout);
		topLayout = (RelativeLayout)findViewById(R.id.video_view_top_layout);
		//初始化视频控制层
		((TextView) findViewById(R.id.back_btn_video_detail_fullscreen)).setOnClickListener(this);
		playPauseButton = (ImageButton) findViewById(R.id.hero_play_pause);
		playPauseButton.setOnClickListener(this);
		screenButton = (ImageButton) findViewById(R.id.hero_play_screeen);
		screenButton.setOnClickListener(this);
		progressBar = (SeekBar) findViewById(R.id.hero_play_seekbar);
		startTimeText = (TextView) findViewById(R.id.hero_start_time);
		endTimeText = (TextView) findViewById(R.id.hero_end_time);
		setupProgressBar(progressBar);

		volumeButton = (ImageButton) findViewById(R.id.hero_play_vol);
		volumeButton.setOnClickListener(this);
		Animation = android.R.style.Animation;
		LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both popups are 144 dp tall, not focusable, and close on outside touches.
		View volumeView = inflater.inflate(R.layout.scadj_video_vol, null, false);
		volumePopup = new PopupWindow(volumeView, LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(144.0F), false);
		volumePopup.setBackgroundDrawable(null);
		volumePopup.setOutsideTouchable(true);

		// The listener is attached while savedVolume is still -1, so setMax cannot touch the
		// volume. The assignment below arms it, and the following setProgress writes back the same
		// level.
		setupVolumeBar((VerticalSeekBar) volumeView.findViewById(R.id.hero_vol_seekbar));
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setMax(maxVolume);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(savedVolume);

		qualityButton = (TextView) findViewById(R.id.hero_play_quality);
		qualityButton.setOnClickListener(this);
		View qualityView = inflater.inflate(R.layout.scadj_video_quality, null, false);
		qualityPopup = new PopupWindow(qualityView, LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(144.0F), false);
		qualityPopup.setBackgroundDrawable(null);
		qualityPopup.setOutsideTouchable(true);
		qualityGroup = (RadioGroup)qualityView.findViewById(R.id.menu_video_quality_radiogroup);
		highQualityButton = (RadioButton)qualityView.findViewById(R.id.videoView_quality_high);
		middleQualityButton = (RadioButton)qualityView.findViewById(R.id.videoView_quality_middle);
		lowQualityButton = (RadioButton)qualityView.findViewById(R.id.videoView_quality_low);
		// The loading overlay keeps animating only if playback already started; otherwise it stays
		// hidden until togglePlayPause starts the first load.
		loadingLayout = (LinearLayout) findViewById(R.id.video_detail_ll_loading);
		loadingImage = (ImageView)findViewById(R.id.video_detail_loading);
		//加载中动画
		if (hasStarted) {
			loadingImage.startAnimation(BaseApplication.loadingAnimation);
		} else {
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
		loadFailedLayout = (RelativeLayout)findViewById(R.id.add_loadingfailed);
		loadFailedLayout.setVisibility(View.GONE);
		loadFailedText = (TextView) findViewById(R.id.add_loading_failed_text_below);
	}
	
	/**
	 * Does nothing when there is no activity or it is finishing. Otherwise it closes both popups
	 * and clears their flags so the next button tap opens them again.
	 */
	protected void dismissPopups() {		
		if (activity == null || activity.isFinishing()) {
			return;
		}
		qualityPopup.dismiss();
		qualityPopupShowing = false;
		volumePopup.dismiss();
		volumePopupShowing = false;
	}

	// 是否可见
	protected boolean volumePopupShowing;
	protected PopupWindow volumePopup;

	// 清晰度控制层是否可见
	protected boolean qualityPopupShowing;
	protected PopupWindow qualityPopup;
	// 弹出框动画样式
	private int Animation;

    /**
     * Forces portrait whatever the sensor says; the orientation listener may request landscape
     * again once the device is turned.
     */
    private void exitFullscreen() {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screenButton.setBackgroundResource(R.drawable.scadj_movie_btn_fullscreen_selector);
		fullscreen = false;
	}

	private void setupProgressBar(SeekBar progressBar) {
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stopping ticks while dragging keeps updateProgress from moving the thumb under
				// the finger.
				progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
				videoView.viewDelayedHide(4000);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags preview a time; updateProgress sets the label itself on ticks.
				if (!fromUser) {
					return;
				}				
				if (progressMax != 0) {
					// Example: duration 200,000 ms, max 1000, progress 250 gives (200,000 × 250) /
					// 1000 = 50,000 ms. The product is computed in long so long clips cannot
					// overflow int.
					long p = (duration * progress) / progressMax;
					startTimeText.setText(StringUtils.generateTime(p));
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Before the first tick progressMax is 0, and the drag is dropped instead of
				// dividing by zero.
				if (progressMax == 0) {
					return;
				}
				long p = (duration * seekBar.getProgress()) / progressMax;
				videoView.seekTo(p);
				videoView.viewDelayedHide(4000);
				progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
				// Pending ticks are cleared first so that only the one posted 1 s later restarts
				// the loop.
				progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
				playing = true;
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
			}
		});

	}

	//设置音量SeekBar
	private void setupVolumeBar(VerticalSeekBar volumeSeekBar){
		this.volumeSeekBar = volumeSeekBar;
		this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			// Writes the chosen level to the music stream, reads back the level actually applied
			// and moves the thumb there. A level of 0 shows the muted icon.
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
			{
				if (savedVolume != -1) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					VideoPlayerActivity.this.volumeSeekBar.setProgress(savedVolume);
					if (savedVolume == 0) {
						volumeButton.setBackgroundResource(R.drawable.scadj_movie_btn_vol_off_nor_xxhdpi);
					}else{
						volumeButton.setBackgroundResource(R.drawable.scadj_movie_btn_vol_on_selector);
					}
				}
			}
		});
	}
	//屏幕方向即时监听
	private boolean landscape = false;
	private void initOrientationListener() {
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int r) {
				// 0–30 and 330 and above count as portrait, 230–310 as landscape. Readings in
				// between, and -1 when the device lies flat, change nothing. The landscape flag
				// makes a request only on a real crossing: turning 20 → 100 → 260 requests
				// landscape once, at 260.
				if ((r >= 0 && r <= 30) || r >= 330) {
					if (landscape) {
						Log.v("tags", "竖屏");
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					landscape = false;
				} else if (r >= 230 && r <= 310) {
					if (!landscape) {
						Log.v("tags", "横屏");
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					landscape = true;
				}
			}
		};
	}

	// 是否正在播放
	protected boolean playing = true;

	/**
	 * Once started, it toggles pause and resume. Before the first start with playState other than
	 * 2, it loads the path. With playState 2 the path is already set, so it toggles like a started
	 * player.
	 */
	private void togglePlayPause() {
		if (hasStarted) {
			if (playing) {
				playing = false;
				videoView.pause();
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
			} else {
				playing = true;
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				// Equal elapsed and total labels are taken as a finished clip, so the bar is reset
				// and prepare() replays it instead of start().
				if(startTimeText.getText().toString().trim().equals(endTimeText.getText().toString().trim())){
					progressBar.setProgress(0);
					videoView.prepare();

				}else{
					videoView.start();
				}
			}
		} else if (playState != 2) {
			// First start: the path is set now, the loading overlay shows until onPrepared, ticks
			// begin and the control bar is hidden.
			hasStarted = true;
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(BaseApplication.loadingAnimation);
			videoView.setVideoPath(videoUrl);
			progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			controlLayout.setVisibility(View.GONE);
			playing = true;
			playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
		} else {
			if (playing) {
				playing = false;
				videoView.pause();
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
			} else {
				playing = true;
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				if(startTimeText.getText().toString().trim().equals(endTimeText.getText().toString().trim())){
					progressBar.setProgress(0);
					videoView.prepare();
					
				}else{
					videoView.start();
				}
			}
		}
		videoView.viewDelayedHide(4000);
	}

	// 更新进度条和当前时间，返回当前播放位置（毫秒）
	private long updateProgress() {
		if (videoView == null) {
			return 0;
		}
		long position = videoView.getCurrentPosition();
		long duration = videoView.getDuration();
		// Caches the bar's max so the handler delay and the seek mapping use the same scale.
		long mMax = progressMax = progressBar.getMax();
		if (progressBar != null) {
			if (duration > 0) {
				// Example: max 1000, position 50,000 ms, duration 200,000 ms gives progress 250. A
				// duration of 0 leaves the primary progress unchanged.
				progressBar.setProgress((int) (mMax * position / duration));
			}
			int percent = videoView.getBufferPercentage();
			// The 0–100 buffer percentage is multiplied by 10, which matches a bar max of 1000.
			progressBar.setSecondaryProgress(percent * 10);
		}
		this.duration = duration;
		startTimeText.setText(StringUtils.generateTime(position));
		return position;
	}

	public PlaybackCallback getPlaybackCallback() {
		return playbackCallback;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hero_play_quality:
			// Popups open upward from their buttons through a -192.5 dp vertical offset. The
			// showing flag, not the PopupWindow, decides between opening and closing.
			if (!qualityPopupShowing) {
				qualityPopup.setAnimationStyle(Animation);
				qualityPopup.showAsDropDown(qualityButton, ViewUtil.dpToPx(ViewUtil.dpToPx(0.0F))
						, ViewUtil.dpToPx(-192.5f));
				qualityPopupShowing = true;
			} else {
				qualityPopup.dismiss();
				qualityPopupShowing = false;
			}
			break;
		case R.id.hero_play_vol:

			if (!volumePopupShowing) {
				volumePopup.setAnimationStyle(Animation);
				volumePopup.showAsDropDown(volumeButton, ViewUtil.dpToPx(ViewUtil.dpToPx(0.0F))
						, ViewUtil.dpToPx(-192.5f));
				// The level is read again on each opening so changes made elsewhere show on the
				// bar.
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volumeSeekBar.setProgress(savedVolume);
				volumePopupShowing = true;
			} else {
				volumePopup.dismiss();
				volumePopupShowing = false;
			}
			break ;
		case R.id.hero_play_pause:
			togglePlayPause();
			break;
		case R.id.hero_play_screeen:
			// Fullscreen here means forcing landscape orientation.
			if (!fullscreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screenButton.setBackgroundResource(R.drawable.scadj_movie_btn_smallscreen_selector);
				fullscreen = true;
			} else {
				exitFullscreen();
			}
			break;

		case R.id.back_btn_video_detail_fullscreen:
			exitFullscreen();
			break;

		default:
			break;
		}
	}

	protected void initPlayer() {
		videoView = (VideoView) findViewById(R.id.surface_view);
		initViews();
		// A null or empty URL only shows a toast; the views are still set up, but no listeners or
		// source are attached. Any exception in setup shows the failure layout and a toast.
		if (videoUrl != null && !videoUrl.equals("")) {
			try {
				if (!TextUtil.isBlank(videoUrl)) {
					setVideoSource(videoUrl);
				}
				videoView.setMyMediaController(controlLayout);
				videoView.setMyMediaTopLayout(topLayout);
				setupVideoListeners(videoView);
			} catch (Exception e) {
				loadFailedLayout.setVisibility(View.VISIBLE);
				ToastUtil.showTextToast(getApplicationContext(), ResourceUtils.getString(getApplicationContext(), R.string.play_fail));
				e.printStackTrace();
			}
		} else {
			ToastUtil.showTextToast(getApplicationContext(), "视频地址为空");
		}
	}

	// 视频各种状态监听
	private void setupVideoListeners(final VideoView videoView) {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				playing = true;
				mp.setPlaybackSpeed(1.0f);
				if (autoRotate) {
					// Sensor rotation is enabled only once the media is prepared, not while
					// loading.
					orientationListener.enable();
				}
				loadingLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
				loadFailedLayout.setVisibility(View.GONE);
				Log.v("tags", "onPrepared");

				playPauseButton.setBackgroundResource(R.drawable.movie_btn_pause_selector);
				// The total-time label is set once here; togglePlayPause compares it with the
				// elapsed label to detect the end.
				endTimeText.setText(StringUtils.generateTime(videoView.getDuration()));
			}
		});

		// Leaves fullscreen and clears playing, so the next play tap goes down a resume branch.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				playPauseButton.setBackgroundResource(R.drawable.movie_btn_play_selector);
					if (fullscreen) {
						exitFullscreen();
					}
					playing = false;
			}
		});
		
		videoView.setOnVideoHideListener(new VideoView.OnVideoHideListener(){

			@Override
			public void onVideoHide() {
				// Closes both popups whenever the view reports its controls hidden.
				dismissPopups();			}
			
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Shows the failure overlay and returns true to mark the error handled.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				loadFailedLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
				return true;
			}
		});
	}

	/**
	 * Notified from onResume while nothing has been played yet.
	 */
	public interface PlaybackCallback {
		void onPlaybackReady();
	}

	public void setPlaybackCallback(PlaybackCallback playbackCallback) {
		this.playbackCallback = playbackCallback;
	}

	protected void setVideoSource(String url) {
		// URLs starting with "http" (which includes https) get a 512 KiB buffer and others 0. The
		// path is handed over now only if playback started or playState is 2; otherwise the first
		// play tap sets it.
		if (url.startsWith("http")) {
			videoView.setBufferSize(BUFFER_SIZE);
		} else {
			videoView.setBufferSize(0);
		}
		if (hasStarted) {
			videoView.setVideoPath(url);
		} else if (playState == 2) {
			videoView.setVideoPath(url);
		}
	}

}
