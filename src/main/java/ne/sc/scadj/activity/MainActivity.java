/*
 * Hosts the four bottom tabs and the startup checks of the main screen. onCreate sets the video
 * cache folder, shows any alert popup, creates the four tab fragments and shows the video list
 * first through switchFragment, which hides the current fragment and adds or shows the target in
 * content_frame. It then starts three independent steps: an IP check that shows a dialog which
 * closes the app when cancelled, a version query that may show an update dialog, and the h_2
 * registration in initPush. Back must be pressed twice within two seconds to exit, and permission
 * results go to h_2 and to every fragment the manager holds.
 */
package ne.sc.scadj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.AsyncHttpResponseHandler;

import d.b.c.h_2;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.ScreenMetrics;

import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.fragment.ResourceCenterFragment;
import ne.sc.scadj.fragment.ServiceFragment;
import ne.sc.scadj.fragment.VideoListFragment;
import ne.sc.scadj.training.TrainingTabFragment;
import ne.sc.scadj.adAndNoticev2.AlertPopupDialog;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.AppUtils;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.video.VideoCacheUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
	/**
	 * Preference key holding the version string the user asked not to be reminded about again;
	 * handleVersionResponse returns early when the server's version equals it.
	 */
	public static final String VERSION_NUM_KEY = "versionNumNew";
	public static int launchCount = 0;
	public static String FORUM_URL = "http://forum.example/fg";

	private void checkIpBlacklist() {
		NetworkUtils
				.asyncGet(ApiUrls.hosAppBaseUrl
						+ "login/ip",
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String ipBlack = new String(responseBody);
								// Only a body of exactly "1" brings up the dialog; any other body,
								// or a failed request, leaves the screen alone.
								if (ipBlack.equals("1")) {
									final AlertDialog dlg = new AlertDialog.Builder(
											MainActivity.this).create();
									dlg.setCanceledOnTouchOutside(true);
									dlg.setCancelable(true);
									dlg.show();
									Window window = dlg.getWindow();
									window.setContentView(R.layout.ip_black_list_dialog);
									window.setBackgroundDrawableResource(R.color.transparent);
									// Because the dialog is cancelable and also cancels on an
									// outside touch, both back and a tap outside it end up closing
									// MainActivity.
									dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface paramDialogInterface) {
											MainActivity.this.finish();
										}
									});
								}
							}
						});
	}

	private void initAdsAndNotice() {
		AlertPopupDialog.displayAlert(this,
				ApiUrls.alertJsonUrl);

	}

	private void initPush() {
		h_2.o(this, new h_2.a_2() {

			@Override
			public void a(String arg0) {

			}

			@Override
			public void b() {
				h_2.y(1);
				h_2.E();
				h_2.f(true);
				h_2.g(true);
				Log.v("tags","NGPush_DevId=" + h_2.k());
			}
		});

	}

	public static final String MESSAGE_RECEIVED_ACTION = "ne.sc.scadj.MESSAGE_RECEIVED_ACTION";
	public static final String EXTRA_TITLE = "title";

	public static final String EXTRA_MESSAGE = "message";

	public static final String EXTRA_EXTRAS = "extras";
	private Fragment currentFragment;
	private long lastBackPressTime = 0;
	private TrainingTabFragment tacticsFragment;
	private VideoListFragment homeFragment;
	private ResourceCenterFragment materialsFragment;
	private ServiceFragment serviceFragment;

	private void fetchVersionInfo() {
		NetworkUtils.asyncGet(ApiUrls.appBaseUrl
				+ "getversioninfo", new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						handleVersionResponse(result,
								BaseApplication.getInstance(),
								MainActivity.this);
					}
				});
	}

	private void handleVersionResponse(String input, Context selfClass,
			Activity thisActivity) {
		try {
			// getString and getInt throw JSONException when any of ver, msg, url or op is missing,
			// and the catch then skips the whole check.
			JSONObject json = new JSONObject(input);
			// 版本名字
			String newszdou = json.getString("ver");
			// 更新内容
			String infostr = json.getString("msg");
			// 链接
			String urlz = json.getString("url");
			// when op equals 1 , force to update
			int level = json.getInt("op");

			// A stored value equal to the server version means the user ticked the box for this
			// version before, so no dialog is shown.
			String storedNum = PreferenceStore.getStringValue(VERSION_NUM_KEY);
			if (storedNum.equals(newszdou))
				return;

			if (null != FileUtil.getVersionName(selfClass)) {
				if (null != newszdou && null != urlz) {
					// The dialog appears only when the server version is newer than the installed
					// version name, as judged by AppUtils.isVersionNewer.
					if (AppUtils.isVersionNewer(newszdou, FileUtil.getVersionName(selfClass))) {
						showUpdateDialog(selfClass, thisActivity, infostr, urlz,
								newszdou, level);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showUpdateDialog(final Context selfClass,
			final Activity thisActivity, String infostr, final String urlz,
			final String newszdou, int level) {
		// The response arrives asynchronously, so the activity may already be closing; in that
		// case no dialog is built.
		if (null == thisActivity || thisActivity.isFinishing())
			return;

		final AlertDialog dlg = new AlertDialog.Builder(thisActivity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		// The custom layout is set after show(), so it replaces the content the AlertDialog puts
		// in when it is first shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.check_version_alert);

		Button changebtn = (Button) window.findViewById(R.id.changenow);
		Button laterbtn = (Button) window.findViewById(R.id.laterupdate);

		RelativeLayout neeednotify = (RelativeLayout) window
				.findViewById(R.id.noneednotify);

		final ImageView checkmark = (ImageView) window
				.findViewById(R.id.checkmark);

		TextView content = (TextView) window
				.findViewById(R.id.notificationText);
		content.setText(infostr);
		// With op 1 the later button and the don't-remind row are hidden, and since the dialog
		// cannot be cancelled, updating is the only way out.
		if (level == 1) {// enforce the update
			laterbtn.setVisibility(View.GONE);
			neeednotify.setVisibility(View.GONE);
		}

		changebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				Intent intent2 = new Intent(Intent.ACTION_VIEW,
						Uri.parse(urlz));
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starting the activity through selfClass, the application context passed in,
				// needs FLAG_ACTIVITY_NEW_TASK.
				selfClass.startActivity(intent2);
				thisActivity.finish();
			}
		});
		neeednotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkmark.getVisibility() == View.VISIBLE) {
					checkmark.setVisibility(View.GONE);
				} else {
					checkmark.setVisibility(View.VISIBLE);
				}
			}
		});
		laterbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The tick mark's visibility is the only record of the checkbox; when it is
				// visible, the version is stored so that handleVersionResponse skips it next time.
				if (checkmark.getVisibility() == View.VISIBLE) {
					PreferenceStore.putValue(VERSION_NUM_KEY, newszdou);
				}
			}
		});
	}

	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.menu_tab_first:
				switchFragment(tacticsFragment);
				/** 战术训练数 */
				AnalyticsHelper.trackEvent("战术训练点击数");
				break;
			case R.id.menu_tab_second:
				AnalyticsHelper.trackEvent("首页点击数");
				switchFragment(homeFragment);
				break;
			case R.id.menu_tab_third:
				switchFragment(materialsFragment);
				/** 资料中心点击数 */
				AnalyticsHelper.trackEvent("资料中心点击数");
				break;
			case R.id.menu_tab_fourth:
				switchFragment(serviceFragment);
				/** 服务中心点击数 */
				AnalyticsHelper.trackEvent("服务中心点击数");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fragments are hidden rather than removed, so each tab keeps its view and state while another
	 * tab is shown, and switching to the current fragment does nothing. Exceptions from the
	 * transaction are only printed.
	 */
	public void switchFragment(Fragment to) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (currentFragment != null) {
				if (currentFragment != to) {
					if (!to.isAdded()) {
						transaction.hide(currentFragment)
								.add(R.id.content_frame, to).commit();
					} else {
						transaction.hide(currentFragment).show(to).commit();
					}
					currentFragment = to;
				}
			} else {
				if (!to.isAdded()) {
					transaction.add(R.id.content_frame, to).commit();
				} else {
					transaction.attach(to).add(R.id.content_frame, to)
							.commit();
				}
				currentFragment = to;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the last one, flushes the
		// tracker's pending events, shows a hint and records the time; a second press within 2000
		// ms clears the video cache tasks and exits.
		if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
			com.netease.mobidroid.DATracker.getTrackerInstance().flushEvents();
			Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			VideoCacheUtils.clearTasks();
			super.onBackPressed();
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Stores the cache folder, under the app-specific external files directory, in a static
		// field of VideoCacheUtils.
		VideoCacheUtils.cacheDir = getExternalFilesDir(null) + "/.sc2/VideoCache/";
		initAdsAndNotice();
		ScreenMetrics.measureScreen(this);

		homeFragment = new VideoListFragment();
		tacticsFragment = new TrainingTabFragment();
		materialsFragment = new ResourceCenterFragment();
		serviceFragment = new ServiceFragment();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.menu_tab_radiogroup);
		radioGroup.setOnCheckedChangeListener(tabCheckListener);
		// Shows the video list tab directly, without a radio check event, so no tab-click event is
		// tracked for this first display.
		switchFragment(homeFragment);
		checkIpBlacklist();
		fetchVersionInfo();
		initPush();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Leaving out the super call means the activity saves no view or fragment state, so a
	 * recreated activity builds its tabs from scratch in onCreate.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		// The h_2 call receives the result first; the loop then passes it to every non-null
		// fragment the manager holds, hidden tabs included.
		h_2.r( requestCode, permissions, grantResults );

		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if( fragments != null )
		{
			for( Fragment fragment : fragments )
			{
				if( fragment != null )
				{
					fragment.onRequestPermissionsResult( requestCode, permissions, grantResults );
				}
			}
		}

		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}
	@Override
	protected void onResume() {
		super.onResume();
		 
	}

}
