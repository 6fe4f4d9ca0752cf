/*
 * Shows one map's large picture in a zoomable PhotoView, caching it in a per-map folder under the
 * app's external files directory. onCreate takes the URL, name and id from the "_tag",
 * "map_big_name" and "_id" extras. It then probes the cached file at low resolution and either
 * displays it or starts a DownloadManager that reports to handler. Message 0 displays the file
 * when present or falls back to message 1, which hides the loading overlay and shows a failure
 * toast.
 */
package ne.sc.scadj.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tracking.TrackEvents;

import com.netease.mobidroid.DATracker;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.download.DownloadManager;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

public class ScadjMapFullSreenActivity extends Activity {
	TextView titleView;
	TextView doneButton;
	private String bigUrl = "";
	private String mapName = "";
	private String mapId = "";
	private PhotoView photoView;

	private RelativeLayout loadingLayout;
	private ImageView loadingImage;

	public final static String mapInfoKey = "map_info";

	/**
	 * Static and shared by every instance; it is rebuilt only when the intent has extras, so
	 * otherwise the last path set stays.
	 */
	public static String picDir = "";

	private boolean picLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TrackEvents.names[1], TrackEvents.names[1]);
		DATracker.getTrackerInstance().trackEventWithProps(TrackEvents.names[1], map);
		setContentView(R.layout.map_fullsreen);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The "" default keeps bigUrl non-null for the equals check below; mapName and mapId
			// have no default, and a missing _id puts the text "null" into picDir.
			bigUrl = extras.getString("_tag", "");
			mapName = extras.getString("map_big_name");
			mapId = extras.getString("_id");
			picDir = getExternalFilesDir(null) + "/.sc2/map/" + mapId
					+ "/mapfullscreen/";
		}
		titleView = (TextView) findViewById(R.id.full_screen_title);

		doneButton = (TextView) findViewById(R.id.full_screen_done);
		titleView.setText(mapName);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScadjMapFullSreenActivity.this.finish();
			}
		});
		photoView = (PhotoView) this.findViewById(R.id.map_image_full_screen);

		loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
		loadingLayout.setClickable(true);
		loadingLayout.setVisibility(View.GONE);
		loadingImage = (ImageView) findViewById(R.id.add_loading_turn);

		Bitmap bitmap = null;
		picLoaded = true;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 10 only tests that the cached file decodes, using little memory;
			// the bitmap is recycled at once and never shown.
			options.inSampleSize = 10;
			bitmap = BitmapFactory.decodeFile(
					picDir + NetworkUtils.getFileNameFromUrl(bigUrl), options);
		} catch (OutOfMemoryError err) {
			picLoaded = false;
			err.printStackTrace();
		}
		if (bitmap == null) {
			picLoaded = false;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// A file that exists but does not decode is treated as missing and downloaded again.
		if (FileUtil.fileExists(picDir
				+ NetworkUtils.getFileNameFromUrl(bigUrl))
				&& picLoaded) {
			try {
				ImageLoader.getInstance().displayImage(
						"file://" + picDir
								+ NetworkUtils.getFileNameFromUrl(bigUrl),
						photoView);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
		} else {
			// With no URL there is nothing to download, so message 1 reports failure at once.
			if (!bigUrl.equals("")) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(BaseApplication.loadingAnimation);
				DownloadManager dLoadManager = new DownloadManager(
						getApplicationContext(), bigUrl, picDir,
						handler);
				dLoadManager.start();
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Display comes before the overlay is hidden; when the file is missing, the queued
				// message 1 hides the overlay again and shows the failure toast.
				if (FileUtil.fileExists(picDir
						+ NetworkUtils.getFileNameFromUrl(bigUrl))) {
					try {
						ImageLoader.getInstance().displayImage(
								"file://"
										+ picDir
										+ NetworkUtils
												.getFileNameFromUrl(bigUrl),
								photoView);
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(1);
				}
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (loadingImage != null) {
					loadingImage.clearAnimation();
				}
				break;
			case 1:
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}

				if (loadingImage != null) {
					loadingImage.clearAnimation();
				}
				ToastUtil.showTextToast(getApplicationContext(), "加载失败");
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
