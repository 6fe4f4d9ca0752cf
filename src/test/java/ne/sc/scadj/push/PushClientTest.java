package ne.sc.scadj.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.push.CallbackInterface;
import com.netease.push.NotificationService;
import com.netease.push.NotifyHandlerStruct;
import com.netease.push.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import ne.sc.scadj.R;
import ne.sc.scadj.server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	private Application app;
	private NotificationManager notifications;
	private ServiceController<NotificationService> service;
	private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		PushServer.start();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app's launcher activity, which the notification opens (the start area declares it).
		ComponentName launcher = new ComponentName(app, "ne.sc.scadj.activity.LanucherActivity");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, main);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Starts push as an app does; the test does the system's part: the sticky network broadcast and creating the service. */
	private void startPush(CallbackInterface notifyCallback) {
		ServiceManager manager = ServiceManager.getInstance();
		manager.init(app);
		manager.setNotificationIcon(R.drawable.ic_launcher);
		manager.setNotificationTitle("新消息");
		manager.setNotifyCallback(notifyCallback);
		manager.setTokenCallback(new CallbackInterface() {
			@Override
			public void onGetToken(String content) {
				tokens.add(content);
			}
		});
		manager.startService();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theServiceGetsATokenAndAQueuedMessageBecomesANotification() throws Exception {
		startPush(null);
		await(() -> tokens.size() == 1);
		String token = tokens.get(0);
		assertEquals(token, ServiceManager.getInstance().getToken());

		PushServer.queue(token, "New build order posted", "tactic=12");
		await(() -> shadowOf(notifications).size() == 1);
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New build order posted", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opens.getComponent());
		assertEquals("tactic=12", opens.getStringExtra("NOTIFICATION_EXT"));
		// the client acknowledged the message
		await(() -> PushServer.received().stream().anyMatch(p -> p.startsWith("{\"cmd\":\"got\"")));
	}

	@Test
	public void aResetFromTheServerMakesTheClientAskForANewId() throws Exception {
		startPush(null);
		await(() -> tokens.size() == 1);
		PushServer.reset(tokens.get(0));
		await(() -> tokens.size() == 2);
		assertNotEquals(tokens.get(0), tokens.get(1));
		assertEquals(tokens.get(1), ServiceManager.getInstance().getToken());
	}

	@Test
	public void theNotifyCallbackSilencesOrRewritesMessagesAndSoundFollowsTheSetting() throws Exception {
		startPush(new CallbackInterface() {
			@Override
			public NotifyHandlerStruct onReceiveNotifyMessage(String title, String mess) {
				NotifyHandlerStruct handle = new NotifyHandlerStruct();
				handle.EnableNotify = !mess.startsWith("quiet");
				handle.Title = "Tactics";
				return handle;
			}
		});
		ServiceManager.getInstance().enableSound(false);
		await(() -> tokens.size() == 1);
		PushServer.queue(tokens.get(0), "quiet one", null);
		PushServer.queue(tokens.get(0), "loud one", null);
		await(() -> shadowOf(notifications).size() == 1);
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Tactics", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("loud one", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
	}
}
