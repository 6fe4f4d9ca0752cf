/*
 * Stand-in for the customised Vitamio io.vov.vitamio.widget.VideoView the app used: a SurfaceView
 * that plays through android.media.MediaPlayer, with the fork's extras (control bars that a touch
 * shows and a timer hides, full-screen flag, replay).
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	/** Called when the control bars are hidden. */
	public interface OnVideoHideListener {
		void onVideoHide();
	}

	private android.media.MediaPlayer player;
	private MediaPlayer wrapper;
	private SurfaceHolder surfaceHolder;
	private String path;
	private boolean prepared;
	private boolean startWhenPrepared;
	private long seekWhenPrepared;
	private int bufferPercentage;
	private int bufferSize;
	private int videoLayout = VIDEO_LAYOUT_SCALE;
	private boolean fullScreen;
	private LinearLayout mediaController;
	private RelativeLayout mediaTopLayout;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private OnVideoHideListener onVideoHideListener;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideBars();
		}
	};

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		this.path = path;
		openVideo();
	}

	private void openVideo() {
		release();
		if (path == null) {
			return;
		}
		startWhenPrepared = true;
		player = new android.media.MediaPlayer();
		wrapper = new MediaPlayer(player);
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(wrapper);
				}
				requestLayout();
				if (seekWhenPrepared > 0) {
					mp.seekTo((int) seekWhenPrepared);
					seekWhenPrepared = 0;
				}
				if (startWhenPrepared) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				startWhenPrepared = false;
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(wrapper);
				}
			}
		});
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return reportError(what, extra);
			}
		});
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		try {
			player.setDataSource(path);
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			player.setScreenOnWhilePlaying(true);
			player.prepareAsync();
		} catch (Exception e) {
			reportError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private boolean reportError(int what, int extra) {
		prepared = false;
		startWhenPrepared = false;
		return onErrorListener == null || onErrorListener.onError(wrapper, what, extra);
	}

	private void release() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		prepared = false;
		bufferPercentage = 0;
	}

	public void start() {
		if (prepared) {
			player.start();
		}
		startWhenPrepared = true;
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
		startWhenPrepared = false;
	}

	/** Plays again from the start after completion. */
	public void prepare() {
		if (prepared) {
			player.seekTo(0);
			start();
		} else {
			openVideo();
		}
	}

	public void seekTo(long msec) {
		if (prepared) {
			player.seekTo((int) msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	public void stopPlayback() {
		release();
		startWhenPrepared = false;
	}

	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getBufferPercentage() {
		// a local file is all there
		if (path != null && !path.startsWith("http")) {
			return 100;
		}
		return bufferPercentage;
	}

	/** Android's player picks its own buffer; the size is only kept. */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * This stub ignores aspectRatio and only records the layout, unlike Vitamio, which sizes the
	 * video by the given ratio when it is positive.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		videoLayout = layout;
		requestLayout();
	}

	public void setIsFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setMyMediaController(LinearLayout controller) {
		mediaController = controller;
	}

	public void setMyMediaTopLayout(RelativeLayout topLayout) {
		mediaTopLayout = topLayout;
	}

	public void setOnVideoHideListener(OnVideoHideListener listener) {
		onVideoHideListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	/** Hides the control bars after ms milliseconds; a later call restarts the wait. */
	public void viewDelayedHide(int ms) {
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, ms);
	}

	private void hideBars() {
		if (mediaController != null) {
			mediaController.setVisibility(View.GONE);
		}
		if (mediaTopLayout != null) {
			mediaTopLayout.setVisibility(View.GONE);
		}
		if (onVideoHideListener != null) {
			onVideoHideListener.onVideoHide();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
			if (mediaController.getVisibility() == View.VISIBLE) {
				removeCallbacks(hideRunnable);
				hideBars();
			} else {
				mediaController.setVisibility(View.VISIBLE);
				if (fullScreen && mediaTopLayout != null) {
					mediaTopLayout.setVisibility(View.VISIBLE);
				}
				viewDelayedHide(4000);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		int videoWidth = prepared ? player.getVideoWidth() : 0;
		int videoHeight = prepared ? player.getVideoHeight() : 0;
		// VIDEO_LAYOUT_SCALE: the largest size with the video's ratio that fits the view
		if (videoLayout == VIDEO_LAYOUT_SCALE && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
