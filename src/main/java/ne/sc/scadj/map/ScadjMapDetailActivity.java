/*
 * Shows one map's name, size, capacity, description and a preview picture, caching the picture in
 * a per-map folder under the app's external files directory. onCreate reads a MapData from the
 * "mapData" extra, fills the text views, then probes the cached file. A readable file is shown at
 * once; otherwise a DownloadManager fetches smallPicUrl into picDir and reports through handler.
 * Message 0 shows the downloaded file or falls back to message 1, which hides the loading overlay
 * and shows a failure toast. Tapping the picture opens the full-screen view with the map id, big
 * picture URL and name.
 */
package ne.sc.scadj.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import ne.sc.scadj.bean.MapData;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.download.DownloadManager;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ToastUtil;

public class ScadjMapDetailActivity extends Activity {

	String mapId = "";
	String mapName = "";
	String smallUrl = "";
	String mapSize = "";
	String mapCap = "";
	String mapDescription = "";
	String mapHighlights = "";
	String smallPicUrl = "";
	TextView backButton;
	TextView titleText;
	ImageView tagImage;
	TextView sizeText;
	TextView capText;
	TextView typeText;
	TextView contentText;
	private MapData mapData;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;

	/**
	 * Static, so every instance shares it and it keeps the last path set; onCreate rebuilds it
	 * only when mapData is present, and handler reads it after the download.
	 */
	public static String picDir = "";

	/**
	 * True only when the cached file decoded without error and gave a bitmap.
	 */
	private boolean picLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_detail);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(TrackEvents.names[0], TrackEvents.names[0]);
		DATracker.getTrackerInstance().trackEventWithProps(TrackEvents.names[0], map);

		// When the extra is absent, every text field keeps its empty default and the picture click
		// does nothing.
		mapData = (MapData) getIntent().getSerializableExtra("mapData");
		if (mapData != null) {
			mapId = mapData.getId();
			mapName = mapData.getName();
			smallUrl = mapData.getSmall_url();
			mapSize = mapData.getSize();
			mapCap = mapData.getCap();
			mapDescription = mapData.getMiaoshu();
			mapHighlights = mapData.getYaodian();
			// A null small URL leaves smallPicUrl empty, which later skips the download and goes
			// straight to message 1.
			if (smallUrl != null) {
				smallPicUrl = smallUrl;
			}
			// For map id 12 this gives the external files directory followed by
			// /.sc2/map/12/mapdetail/.
			picDir = getExternalFilesDir(null) + "/.sc2/map/" + mapId
					+ "/mapdetail/";
		}
		backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.ivTitleName);
		tagImage = (ImageView) findViewById(R.id.map_tag);
		sizeText = (TextView) findViewById(R.id.map_sm_txt1);
		capText = (TextView) findViewById(R.id.map_sm_txt2);
		typeText = (TextView) findViewById(R.id.map_sm_txt3);
		contentText = (TextView) findViewById(R.id.map_sm_content);

		loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
		loadingLayout.setClickable(true);
		loadingLayout.setVisibility(View.GONE);
		loadingImage = (ImageView) findViewById(R.id.add_loading_turn);

		titleText.setText(mapName);
		sizeText.setText("地图尺寸：" + mapSize);
		capText.setText("适用人数：" + mapCap);
		typeText.setText("对战类型：" + mapDescription);
		contentText.setText(mapHighlights);
		Bitmap bitmap = null;
		picLoaded = true;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 10 decodes about a tenth of each side, so the probe tests that the
			// file decodes while using little memory; the bitmap is recycled at once and never
			// shown.
			options.inSampleSize = 10;
			bitmap = BitmapFactory.decodeFile(
					picDir + NetworkUtils.getFileNameFromUrl(smallPicUrl),
					options);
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
		// A file that exists but will not decode counts as missing and is downloaded again.
		if (FileUtil.fileExists(picDir
				+ NetworkUtils.getFileNameFromUrl(smallPicUrl))
				&& picLoaded) {
			try {
				ImageLoader.getInstance().displayImage(
						"file://" + picDir
								+ NetworkUtils.getFileNameFromUrl(smallPicUrl),
						tagImage);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
		} else {
			if (!smallPicUrl.equals("")) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(BaseApplication.loadingAnimation);
				DownloadManager dLoadManager = new DownloadManager(
						getApplicationContext(), smallPicUrl, picDir,
						handler);
				dLoadManager.start();
			} else {
				handler.sendEmptyMessage(1);
			}
		}
		tagImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without mapData there is no big URL to pass, so the tap is ignored.
				if (mapData == null) {
					return;
				}
				Intent mapIntent = new Intent(ScadjMapDetailActivity.this,
						ScadjMapFullSreenActivity.class);
				AnalyticsHelper.trackEvent(mapName
						+ "地图大图");
				mapIntent.putExtra("_id", mapId);
				mapIntent.putExtra("_tag", mapData.getBig_url());
				mapIntent.putExtra("map_big_name", mapName);
				startActivity(mapIntent);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScadjMapDetailActivity.this.finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (loadingImage != null) {
					loadingImage.clearAnimation();
				}

				// The file is checked again before display; when it is absent, message 1 hides the
				// overlay and shows the failure toast.
				if (FileUtil.fileExists(picDir
						+ NetworkUtils.getFileNameFromUrl(smallPicUrl))) {
					try {
						ImageLoader.getInstance().displayImage(
								"file://"
										+ picDir
										+ NetworkUtils
												.getFileNameFromUrl(smallPicUrl),
								tagImage);
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(1);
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

	@Override
	protected void onPause() {
		super.onPause();
	}
}
