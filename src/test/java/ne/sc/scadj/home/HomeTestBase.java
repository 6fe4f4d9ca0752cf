/*
 * Sets up each home-screen test as if the app had started on a Wi-Fi phone with mounted external
 * storage. The test subclasses share the helpers it defines: switching the network, running the
 * main looper until a condition holds, reading page 1 of the list, and mapping a video URL to the
 * server's file. The per-test reset clears the static database handles and the maps of running
 * downloads, so no test sees state left over from an earlier one.
 */
package ne.sc.scadj.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import app.common.ApiUrls;
import app.net.HttpStringFetcher;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.download.DownloadInfoDao;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.video.VideoCacheUtils;
import ne.sc.scadj.video.VideoDetailActivity;

/** What the app's start does for these screens, on a phone on Wi-Fi with a mounted SD card. */
public abstract class HomeTestBase {

	/**
	 * The application context, set before each test.
	 */
	protected Context app;

	@Before
	public void startServerAndPhone() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// the process-wide handles outlive one test in the same sandbox: start each test afresh
		resetStatic(VideoDatabaseHelper.class, "database");
		resetStatic(DownloadInfoDao.class, "instance");
		VideoDetailActivity.downloaders.clear();
		VideoDetailActivity.progressBars.clear();
		// MainActivity sets the video cache folder at start
		VideoCacheUtils.cacheDir = app.getExternalFilesDir(null) + "/.sc2/VideoCache/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for the external storage directory, so
		// space queries on it get a result.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Nulls a static field through reflection, whatever its visibility. The field must exist in
	 * that exact class, or getDeclaredField throws.
	 */
	private static void resetStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** type -1: offline. */
	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing first leaves exactly one network, or none when going offline.
		shadowOf(cm).clearAllNetworks();
		if (type < 0) {
			// A null active network info is what these tests treat as offline.
			shadowOf(cm).setActiveNetworkInfo(null);
		} else {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			shadowOf(cm).setActiveNetworkInfo(info);
			// The network is also added by its handle, so lookups that go through the network list
			// find the same info as the active one.
			shadowOf(cm).addNetwork(cm.getActiveNetwork(), info);
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, each running 50 ms of looper time and then sleeping 50 ms of real
		// time so background threads can progress. The condition is checked after each looper run,
		// so one already true returns after the first run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** Page 1 of the list as the server gives it. */
	protected static List<VideoMovieNew> page1() throws Exception {
		// Fetches page 1 through the same URL base the app uses, and parses its articles array
		// into VideoMovieNew objects with Gson.
		String body = HttpStringFetcher.fetch(ApiUrls.sc2Url + "external/article/list?tagId=46026&pageSize=20&p=1");
		return new Gson().fromJson(new JSONObject(body).getJSONArray("articles").toString(),
				new TypeToken<List<VideoMovieNew>>() {}.getType());
	}

	/**
	 * Looks only at page 1, so an id that is only on page 2 fails with an AssertionError.
	 */
	protected static VideoMovieNew find(String id) throws Exception {
		for (VideoMovieNew m : page1()) {
			if (m.getId().equals(id)) {
				return m;
			}
		}
		throw new AssertionError("no item " + id);
	}

	protected static File serverFile(String url) {
		// Keeps the URL from "/video/" onward and resolves it under StubServer.DATA; for example
		// ".../video/v1_high.mp4" becomes DATA/video/v1_high.mp4. A URL without "/video/" makes
		// substring get -1 and throw.
		return new File(StubServer.DATA, url.substring(url.indexOf("/video/")));
	}
}
