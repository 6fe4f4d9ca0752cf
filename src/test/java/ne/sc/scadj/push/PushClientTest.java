/*
 * Runs the push client against PushServer under Robolectric. MainActivity's startup asks for
 * NotificationService, startPush creates that service by hand, and each test then polls until
 * ServiceManager reports a non-empty token. Messages queued for that token must come out as
 * notifications, while count() reads the client's own packets, such as logins and
 * acknowledgements, from PushServer.received() by their JSON prefix. ServiceManager is a
 * singleton, which is why tearDown clears its notify callback before destroying the service.
 */
package ne.sc.scadj.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.push.CallbackInterface;
import com.netease.push.NotificationService;
import com.netease.push.NotifyHandlerStruct;
import com.netease.push.ServiceManager;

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
import org.robolectric.util.ReflectionHelpers;

import ne.sc.scadj.R;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.server.PushServer;
import ne.sc.scadj.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	private Application app;
	private NotificationManager notifications;
	private ServiceController<NotificationService> service;

	@Before
	public void setUp() throws Exception {
		PushServer.start();
		// A phone has one application; Robolectric makes one a test, so the manager holding the last one goes.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// The callback lives on the ServiceManager singleton and would otherwise shape the next
		// test's notifications.
		ServiceManager.getInstance().setNotifyCallback(null);
		if (service != null) {
			service.destroy();
		}
	}

	/** Starts the app's main screen, whose push init starts push; the test does the system's part: the sticky network broadcast and creating the service. */
	private void startPush() throws Exception {
		StubServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs what the activity posted to the main looper, so the service start it requests is
		// recorded before the queue is read.
		ShadowLooper.idleMainLooper();
		Intent started;
		// Takes started services in order and skips any that are not NotificationService; if none
		// is there, the queue ends in null and the test stops with an exception.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!NotificationService.class.getName().equals(started.getComponent().getClassName()));
		// Sticky, so a receiver that registers after this call still receives the last
		// connectivity intent.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Creates the service from the captured intent and delivers one start with flags 0 and
		// start id 1, as the system would.
		service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
	}

	private static String token() {
		return ServiceManager.getInstance().getToken();
	}

	/**
	 * Up to 200 rounds of 100 ms, about 20 seconds, idling the main looper each round so posted
	 * work runs; the final assertion turns a timeout into a failure.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private long count(String packetStart) {
		// Counts recorded packets whose text starts with the prefix; for example, the prefix
		// {"cmd":"got" matches acknowledgement packets.
		return PushServer.received().stream().filter(p -> p.startsWith(packetStart)).count();
	}

	@Test
	public void theMainScreenConnectsAndEachMessageBecomesANotificationAlsoAfterADrop() throws Exception {
		startPush();
		// The token stays empty until the client has logged in and been given an id.
		await(() -> !token().isEmpty());
		String token = token();

		PushServer.queue(token, "New video", null);
		PushServer.queue(token, "New build order posted", "tactic=12");
		await(() -> shadowOf(notifications).size() == 2);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		}
		// each notification opens the app with its own message's extra
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opens.getComponent());
			boolean tactic = "New build order posted".equals(n.extras.getString(Notification.EXTRA_TEXT));
			// The message queued with a null extra is expected to open the app with an empty
			// string, not a missing extra.
			assertEquals(tactic ? "tactic=12" : "", opens.getStringExtra("NOTIFICATION_EXT"));
		}
		// the client acknowledged both messages
		await(() -> count("{\"cmd\":\"got\"") == 2);

		// the server drops the connection: the client connects again, logs in with its id and gets the next message
		long logins = count("{\"cmd\":\"login\"");
		PushServer.drop(token);
		// Exactly one more login: the client reconnects once after the drop and keeps its id.
		await(() -> count("{\"cmd\":\"login\"") == logins + 1);
		PushServer.queue(token, "After the drop", null);
		await(() -> shadowOf(notifications).size() == 3);
		assertEquals(token, token());
	}

	@Test
	public void aResetFromTheServerMakesTheClientAskForANewId() throws Exception {
		startPush();
		await(() -> !token().isEmpty());
		String first = token();
		PushServer.reset(first);
		// A non-empty token alone would pass at once with the old one, so the new id must also
		// differ from it.
		await(() -> !token().isEmpty() && !token().equals(first));
	}

	@Test
	public void theNotifyCallbackSilencesOrRewritesMessagesAndSoundFollowsTheSetting() throws Exception {
		startPush();
		ServiceManager.getInstance().setNotifyCallback(new CallbackInterface() {
			@Override
			public NotifyHandlerStruct onReceiveNotifyMessage(String title, String mess) {
				NotifyHandlerStruct handle = new NotifyHandlerStruct();
				// Messages beginning with quiet get no notification; every other message gets one
				// titled Tactics.
				handle.EnableNotify = !mess.startsWith("quiet");
				handle.Title = "Tactics";
				return handle;
			}
		});
		ServiceManager.getInstance().enableSound(false);
		await(() -> !token().isEmpty());
		PushServer.queue(token(), "quiet one", null);
		PushServer.queue(token(), "loud one", null);
		await(() -> shadowOf(notifications).size() == 1);
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Tactics", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("loud one", n.extras.getString(Notification.EXTRA_TEXT));
		// defaults is a bitmask: enableSound(false) clears the sound bit while the vibrate bit
		// stays set.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
	}
}
