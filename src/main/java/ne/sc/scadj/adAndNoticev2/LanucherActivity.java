/*
 * Shows a launch image, then moves on to GuidePaperActivity. When the network is up, it builds
 * image display options and sends an asynchronous HTTP request to the launch-image URL. When the
 * network is down, it shows the URL saved in preferences instead. onCreate ends by starting a
 * thread that runs LaunchDelayRunnable. LaunchHandler then either opens the target activity (what
 * 1) or displays and saves an image URL it receives (what 2).
 */
package ne.sc.scadj.adAndNoticev2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;

import app.common.util.PreferenceUtils;
import app.common.util.UrlConfig;

import ne.common.util.NetworkUtil;
import ne.sc.scadj.R;
import ne.sc.scadj.activity.GuidePaperActivity;
import ne.sc.scadj.base.BaseActivity;

public class LanucherActivity extends BaseActivity {
	
	private Class<?> targetActivity;

	ImageView launchImage;
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;	
	LaunchHandler handler = new LaunchHandler();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xml_launch_v2);	
		
		// Preferences are set up before loadLaunchImage, because its offline branch reads the
		// saved URL.
		new PreferenceUtils(this).init();
		this.bindViews();
		
		this.loadLaunchImage(UrlConfig.launchImageUrl);	
		// This must be set before the delayed launch starts, because the handler's what 1 case
		// builds its Intent from targetActivity.
		this.setTargetActivity(GuidePaperActivity.class);
		this.startDelayedLaunch();
	
	}
	
	private void setTargetActivity(Class<?> activity){
		this.targetActivity = activity;
	}

	private void bindViews(){
		this.launchImage = (ImageView) this.findViewById(R.id.openapp_img);
	}
	
	private void loadLaunchImage(String launchImageUrl){
		if(NetworkUtil.isNetworkAvailable(this)){
			this.buildDisplayOptions();
			AsyncHttpClient asyncClient = new AsyncHttpClient();
			asyncClient.get(launchImageUrl, new LaunchImageResponseHandler(this));
		}
		else{
			// Offline: show the last cached launch image, if any
			String launchImageURL = PreferenceUtils.getString("openapp_url");
			// A stored value of "-1" means no URL has been saved yet, so nothing is shown.
			if(!launchImageURL.equals("-1")){
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(launchImageURL, this.launchImage, this.displayOptions);
			}
		}
	}
	
	private void startDelayedLaunch(){
		new Thread(new LaunchDelayRunnable(this)).start();
	}

	
	private void buildDisplayOptions(){
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()		
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}
	
	/**
	 * The handler is created as a field while the activity is being built, so handleMessage runs
	 * on that thread's looper.
	 */
	class LaunchHandler extends Handler{
		
		private LaunchHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Opens the target, then finishes this screen so Back does not return to it.
			case 1:
				Intent intent = new Intent(LanucherActivity.this, targetActivity);
				LanucherActivity.this.startActivity(intent);
				LanucherActivity.this.finish();
				break;
			case 2:
				String launchImageUrl = (String) msg.obj;
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(launchImageUrl, launchImage, displayOptions);
				// Saving the URL lets a later offline launch show the same image.
				PreferenceUtils.putString("openapp_url", launchImageUrl);
				
				break;
			}
		}
		
	}
	
	
}
