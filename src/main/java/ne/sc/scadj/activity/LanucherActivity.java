/*
 * Splash screen that waits three seconds, or until the skip image is tapped, before moving on to
 * GuidePaperActivity. While it waits, it asks the server for a preview config. When "available" is
 * "y", the preview image is shown and its URL is cached under "openapp_url", and if a redirect is
 * given, a tap on the image opens that page in WebViewShareActivity. On a network failure the last
 * cached image is shown instead, unless the stored value is "-1". Version data is also fetched in
 * the background on start.
 */
package ne.sc.scadj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;

import java.util.Timer;
import java.util.TimerTask;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.TextUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class LanucherActivity extends BaseActivity {
	private ImageView adImage;
	private DisplayImageOptions displayOptions;
	/**
	 * Milliseconds the timer waits before it leaves the splash screen.
	 */
	private int splashDelay = 3000;
	private Timer timer;

	/*
	 * 联网获取配置，以展现启动图
	 */
	private void loadAdConfig(String previewJsonUrl) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(previewJsonUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String imageUrl = PreferenceStore.getStoredValue("openapp_url");
				// The literal "-1" is the value treated as no cached image; any other value is
				// passed to the image loader as a URL.
				if (!imageUrl.equals("-1"))
					ImageLoader.getInstance().displayImage(imageUrl, adImage,
							displayOptions);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String previewUrl = jsonObject.optString("preview-url");
					// available为“y”时展示启动图
					String available = jsonObject.optString("available");
					if (available.equals("y")) {
						ImageLoader.getInstance().displayImage(previewUrl, adImage,
								displayOptions);
						// Caching the URL here is what lets onFailure show the same picture on a
						// later launch when the request fails.
						PreferenceStore.putValue("openapp_url", previewUrl);
						final String previewRedirect = jsonObject
								.optString("preview_redirect");
						if (!TextUtil.isBlank(previewRedirect)) {
							adImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									/*
									 * 广告页跳转点击的行为量
									 */
									AnalyticsHelper
											.trackEvent("启动页跳转点击数");
									// Cancelling first keeps the pending timer task from calling
									// goToGuide a second time.
									timer.cancel();
									goToGuide();
									WebViewShareActivity.launch(
											v.getContext(),"", previewRedirect,
											"随身星际副官","我从随身星际副官看到了一个有趣的内容，快来看看吧。");
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void buildDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}

	private void initViews() {
		adImage = (ImageView) findViewById(R.id.openapp_img);
		buildDisplayOptions();
		timer = new Timer();

		// A TimerTask runs on the timer's own background thread, not the main thread, so goToGuide
		// is called from there when the delay expires.
		TimerTask splashDelayTask = new TimerTask() {
			@Override
			public void run() {
				goToGuide();
			}
		};
		timer.schedule(splashDelayTask, splashDelay);

		ImageView textView = (ImageView) findViewById(R.id.openapp_skip);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timer.cancel();
				goToGuide();
			}
		});
	}

	private void goToGuide() {
		Intent i = new Intent(this, GuidePaperActivity.class) ;
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_launch_v2);		
		VersionCache.fetchVersionsAsync();
		initViews();
		loadAdConfig(ApiUrls.previewJsonUrl);
	}

	@Override
	protected void onDestroy() {
		// Stops the pending task, so the guide is not launched after this screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent delivered to an already running instance skips the wait and goes straight
		// on.
		goToGuide();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
