package ne.sc.scadj.resource;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.common.VersionCache;
import ne.sc.scadj.R;
import ne.sc.scadj.activity.LanucherActivity;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.server.StubServer;

/** Starts the stand-in server and opens the resource centre's screens as the app does. */
public abstract class ResourceTestBase {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// the DAOs and DB helpers are singletons: drop the previous test's open databases
		for (String name : new String[] {"soldierv2.SoldierDao", "soldierv2.SoldierDbHelper", "soldierv2.SoldierDetailDao",
				"soldierv2.SoldierDetailDbHelper", "buildingv2.BuildingListDao", "buildingv2.BuildingDbHelper",
				"buildingv2.BuildingDetailDao", "buildingv2.BuildingDetailDbHelper", "restraint.cache.RestraintDbHelper"}) {
			Class.forName("ne.sc.scadj.model3." + name).getField("instance").set(null, null);
		}
		// the splash fetches the server's versions of the cached lists; it is closed before it moves on
		ActivityController<LanucherActivity> splash = Robolectric.buildActivity(LanucherActivity.class).setup();
		waitFor(() -> !VersionCache.getBuildingListVersion().equals("-1"));
		splash.destroy();
	}

	/** The resource centre tab of the main screen; taps an entry and returns the screen it opens. */
	static <T extends Activity> T openFromResourceCentre(int itemId, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_tab_third).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(itemId).performClick();
		return startNext(main, screen);
	}

	/** Starts the activity that from started last, as the system would. */
	static <T extends Activity> T startNext(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean requested(String path) {
		for (String r : StubServer.requests()) {
			if (r.equals(path)) {
				return true;
			}
		}
		return false;
	}
}
