/*
 * Runs the app's analytics tracker against StubServer and checks what AnalyticsRoutes records
 * there: uploaded batches of newline-separated JSON lines, config and experiment requests, and
 * session posts. Each test notes the batch count first and searches only batches added after it,
 * so anything sent before that point is not matched. setUp clears the tracker and store singletons
 * and the shared AgentHolder settings so the application builds a fresh tracker, then waits for
 * the activation event. Waiting polls through waitFor, which idles the main looper between checks,
 * and the tracker's local SQLite store is read directly to see pending events.
 */
package ne.sc.scadj.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mobidroid.AgentHolder;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.EventParams;
import com.netease.mobidroid.LocalStore;
import com.netease.mobidroid.abtest.ExperimentVarListActivity;
import com.netease.mobidroid.floatwindow.FloatWindowManager;
import com.netease.mobidroid.multiprocess.MessageConstants;
import com.netease.mobidroid.multiprocess.MultiProcessService;

import ne.sc.scadj.R;
import ne.sc.scadj.server.AnalyticsRoutes;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.util.AnalyticsHelper;

/**
 * Robolectric supplies the Application, main looper, database, service and activity lifecycles
 * each test drives.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// One tracker a process: the one an earlier test's application made is dropped, and this
		// application starts its own as the app does.
		setStatic(DATracker.class, "instance", null);
		setStatic(LocalStore.class, "instance", null);
		// AgentHolder keeps its settings across tests. Experiments, visual tracking, A/B tests and
		// the last fetch times are reset so no test inherits another's switches or timing.
		AgentHolder.getInstance().setExperimentEnabled(false);
		AgentHolder.getInstance().setVTrackServerUrl(null);
		AgentHolder.getInstance().setAbTestEnabled(false);
		AgentHolder.getInstance().setLastAbTestTime(0);
		AgentHolder.getInstance().setLastRemoteTime(0);
		app = RuntimeEnvironment.getApplication();
		// Run again by hand so the application builds its tracker now that the static instances
		// are cleared.
		app.onCreate();
		// the app activation is the first upload of a fresh install
		final int before = AnalyticsRoutes.batches().size();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lineWith("da_activate", before) != null;
			}
		});
	}

	@Test
	public void eventsAndEventsWithPropertiesReachTheReceiverInOneBatch() throws Exception {
		int before = AnalyticsRoutes.batches().size();
		// One event goes through the app's helper and one with properties through the tracker
		// directly, and a single flush should send both.
		AnalyticsHelper.trackEvent("首页_视频");
		Map<String, String> props = new HashMap<String, String>();
		props.put("name", "沙漠风暴");
		DATracker.getTrackerInstance().trackEventWithProps("地图详情", props);
		DATracker.getTrackerInstance().flushEvents();

		JSONObject event = waitForLine("地图详情", before);
		assertEquals("e", event.getString("dataType"));
		assertEquals("沙漠风暴", event.getJSONObject("attributes").getString("name"));
		// The batch holding the property event must also hold the helper's event, which shows both
		// went in one upload.
		String batch = batchWith("地图详情", before);
		assertTrue(batch.contains("\"eventId\":\"首页_视频\""));
		// The batch's first line is the head record carrying the app key and channel.
		JSONObject head = new JSONObject(batch.split("\n")[0]);
		assertEquals("head", head.getString("dataType"));
		assertEquals("app-key-0001", head.getString("appKey"));
		assertEquals("official", head.getString("appChannel"));
		// sent events leave the store
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Uploaded rows are deleted from the local store, leaving the events table empty.
				return count("SELECT count(*) FROM events") == 0;
			}
		});
	}

	@Test
	public void aShownScreenOpensASessionFetchesConfigAndExperimentsAndTheBackgroundUploads() throws Exception {
		int before = AnalyticsRoutes.batches().size();
		final int experimentsBefore = AnalyticsRoutes.experimentRequests().size();
		final DATracker tracker = DATracker.getTrackerInstance();
		// A/B testing is turned on before the screen is shown so that showing it also fetches
		// experiments.
		tracker.setAbTestSwitch(true);
		// Setting up a plain Activity shows a screen, which opens the session and records a screen
		// view.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The local value changes from the default "small" to the served variant only once
				// experiments have arrived.
				return "large".equals(tracker.getAbTestValueLocal("home_banner_style", "small"));
			}
		});
		assertTrue(StubServer.requests().contains("/track/m/config/app-key-0001"));
		// experimentsBefore indexes the first experiment request made during this test.
		assertTrue(AnalyticsRoutes.experimentRequests().get(experimentsBefore).contains("\"appKey\":\"app-key-0001\""));

		// Stopping the only screen sends the app to the background, which closes the session and
		// uploads.
		screen.pause().stop();
		JSONObject close = waitForLine("da_session_close", before);
		JSONObject open = lineWith("da_session_start", before);
		assertEquals("normal", open.getJSONObject("attributes").getString("session_start_type"));
		// Start and close must belong to the same session.
		assertEquals(open.getString("sessionUuid"), close.getString("sessionUuid"));
		JSONObject shown = lineWith("da_screen", before);
		assertEquals("pv", shown.getString("dataType"));
		assertEquals("Activity", shown.getJSONObject("attributes").getString("$screenName"));
		JSONObject exposure = lineWith("da_abtest", before);
		// The exposure event names the served version.
		assertEquals("v2", exposure.getJSONObject("attributes").getString("$versionId"));
	}

	@Test
	public void anExceptionIsReportedAsAnInternalEvent() throws Exception {
		int before = AnalyticsRoutes.batches().size();
		// Exceptions go out with dataType "ie" instead of the "e" used for custom events.
		DATracker.getTrackerInstance().trackException(new IllegalStateException("地图下载失败"));
		DATracker.getTrackerInstance().flushEvents();

		JSONObject event = waitForLine("da_except", before);
		assertEquals("ie", event.getString("dataType"));
		assertEquals("地图下载失败", event.getJSONObject("attributes").getString("reason"));
		assertTrue(event.getJSONObject("attributes").getString("name").startsWith("java.lang.IllegalStateException"));
	}

	@Test
	public void aRefusedUploadKeepsItsEventsForTheNextBatch() throws Exception {
		int before = AnalyticsRoutes.batches().size();
		// The server refuses the next upload, so the first flush fails.
		AnalyticsRoutes.refuse(1);
		AnalyticsHelper.trackEvent("资料中心_兵种");
		DATracker.getTrackerInstance().flushEvents();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A refused upload leaves the row in the store with upload_times raised to 1.
				return count("SELECT count(*) FROM events WHERE upload_times = 1 AND json_str LIKE '%资料中心_兵种%'") == 1;
			}
		});
		// No batch was recorded for the refused attempt.
		assertEquals(before, AnalyticsRoutes.batches().size());

		AnalyticsHelper.trackEvent("资料中心_建筑");
		DATracker.getTrackerInstance().flushEvents();
		waitForLine("资料中心_建筑", before);
		String batch = batchWith("资料中心_建筑", before);
		// The next successful batch carries the kept event along with the new one.
		assertTrue(batch.contains("资料中心_兵种"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count("SELECT count(*) FROM events") == 0;
			}
		});
	}

	@Test
	public void theAbScreenListsTheReceivedVersionsAndSendsThePick() throws Exception {
		// The float window needs overlay permission, which the shadow grants.
		ShadowSettings.setCanDrawOverlays(true);
		DATracker tracker = DATracker.getTrackerInstance();
		tracker.setExperimentEnabled(true);
		tracker.handleAbTestIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("da://app-key-0001?type=abtest&token=token-1")));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DATracker.getTrackerInstance().getVisualTracker().isConnected() && FloatWindowManager.get() != null;
			}
		});

		// the float button opens the version list
		View button = FloatWindowManager.get().getView();
		assertEquals("版本", ((TextView) button).getText().toString());
		button.performClick();
		// Robolectric records the started activity instead of launching it, so the test builds it
		// from the recorded intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ExperimentVarListActivity.class.getName(), started.getComponent().getClassName());

		ExperimentVarListActivity activity = Robolectric.buildActivity(ExperimentVarListActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.da_rcv_version_list);
		// The list is measured and laid out by hand so its rows exist as children for getChildAt.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// The server supplies two versions, and the second row is the one checked and picked.
		assertEquals(2, list.getAdapter().getItemCount());
		TextView name = (TextView) list.getChildAt(1).findViewById(R.id.da_tv_version_var);
		assertEquals("版本B", name.getText().toString());

		list.getChildAt(1).performClick();
		// Picking a version closes the list screen.
		assertTrue(activity.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<JSONObject> posts = AnalyticsRoutes.sessionPosts();
				// The last session post must be a select message carrying the picked version's
				// name and variable value.
				return !posts.isEmpty() && "select".equals(posts.get(posts.size() - 1).optString("type"));
			}
		});
		List<JSONObject> posts = AnalyticsRoutes.sessionPosts();
		JSONObject pick = posts.get(posts.size() - 1).getJSONObject("data");
		assertEquals("版本B", pick.getString("name"));
		assertEquals("large", pick.getString("varValue"));
	}

	@Test
	public void theRelayServicePassesASubProcessEventToTheTracker() throws Exception {
		int before = AnalyticsRoutes.batches().size();
		// create runs onCreate, and onBind returns the binder wrapped in a Messenger, as a
		// sub-process would receive it.
		MultiProcessService service = Robolectric.buildService(MultiProcessService.class).create().get();
		Messenger messenger = new Messenger(service.onBind(new Intent("com.netease.mobidroid.multiprocess")));
		Message message = Message.obtain(null, 4);
		Bundle bundle = new Bundle();
		// The event travels as a Serializable EventParams under KEY_MESSAGE.
		bundle.putSerializable(MessageConstants.KEY_MESSAGE,
				new EventParams("e", "子进程_下载", 0, 0, 0, "", "", null, false));
		message.setData(bundle);
		messenger.send(message);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The relayed event first shows up as one stored row, and the flush below then
				// sends it.
				return count("SELECT count(*) FROM events WHERE json_str LIKE '%子进程_下载%'") == 1;
			}
		});
		DATracker.getTrackerInstance().flushEvents();
		assertNotNull(waitForLine("子进程_下载", before));
	}

	/**
	 * Writes a private static field by reflection, which setUp uses to clear singletons between
	 * tests.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private long count(String sql) {
		// Opens the tracker's database read-only for each query and closes it in finally, so no
		// connection is held between checks.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mobidroid.sqlite").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery(sql, null);
			// The queries passed in are counts, which return one row.
			c.moveToFirst();
			long n = c.getLong(0);
			c.close();
			return n;
		} finally {
			db.close();
		}
	}

	private static String batchWith(String text, int from) {
		List<String> batches = AnalyticsRoutes.batches();
		// Starting at from skips batches sent before the test's own action.
		for (int i = from; i < batches.size(); i++) {
			if (batches.get(i).contains(text)) {
				return batches.get(i);
			}
		}
		return null;
	}

	private static JSONObject lineWith(String eventId, int from) {
		// Matching the quoted "eventId":"…" pair avoids hits on ids that merely contain this one,
		// for example da_session inside da_session_start.
		String batch = batchWith("\"eventId\":\"" + eventId + "\"", from);
		if (batch == null) {
			return null;
		}
		for (String line : batch.split("\n")) {
			if (line.contains("\"eventId\":\"" + eventId + "\"")) {
				try {
					return new JSONObject(line);
				} catch (Exception e) {
					// A matching line that is not valid JSON fails the test rather than returning
					// null.
					throw new AssertionError(e);
				}
			}
		}
		return null;
	}

	private static JSONObject waitForLine(final String eventId, final int from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lineWith(eventId, from) != null;
			}
		});
		// Searched again after waiting so the caller gets the parsed line.
		return lineWith(eventId, from);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 100 rounds of idling plus a 100ms sleep, about 10 s, before the test fails.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}
}
