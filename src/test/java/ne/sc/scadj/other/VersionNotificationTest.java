package ne.sc.scadj.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.PreferenceStore;
import app.common.ScreenMetrics;
import ne.sc.scadj.R;
import ne.sc.scadj.VersionNotificationActivity;

/** The older update prompt: message lines, and "later" remembers the version only when ticked. */
@RunWith(RobolectricTestRunner.class)
public class VersionNotificationTest {

	private VersionNotificationActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionNotificationActivity.class)
				.putExtra("ver_msg", "新版本|修复问题").putExtra("loaddownurl", "http://127.0.0.1/app.apk")
				.putExtra("version", "2.1");
		return Robolectric.buildActivity(VersionNotificationActivity.class, intent).setup().get();
	}

	@Test
	public void laterStoresTheVersionOnlyWhenTicked() {
		ScreenMetrics.densityLevel = 1;
		VersionNotificationActivity screen = open();
		assertEquals("新版本\n修复问题", ((TextView) screen.findViewById(R.id.notificationText)).getText().toString());
		screen.findViewById(R.id.laterupdate).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("-1", PreferenceStore.getStoredValue("versionNum"));

		screen = open();
		screen.findViewById(R.id.noneednotify).performClick();
		screen.findViewById(R.id.laterupdate).performClick();
		assertEquals("2.1", PreferenceStore.getStoredValue("versionNum"));
	}
}
