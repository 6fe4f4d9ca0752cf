/*
 * Runs MainActivity against StubServer and checks tab switching, the back-twice exit, the
 * versioned alert popup, the update dialog and the blocked-address dialog. Activities built by
 * startMain are never destroyed, so ShadowDialog's list of shown dialogs keeps growing within a
 * test. That is why the tests count dialogs cumulatively: 1, 2, 3 and so on. PreferenceStore
 * values carry over between launches in one test. Static server settings changed here
 * (ApiUrls.appBaseUrl, StartRoutes.blocked) are put back in finally blocks so later tests see the
 * defaults.
 */
package ne.sc.scadj.start;

import static ne.sc.scadj.start.SplashGuideTest.nextStarted;
import static ne.sc.scadj.start.SplashGuideTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.adAndNoticev2.AlertPopupDialog;
import ne.sc.scadj.adAndNoticev2.MainPopupWebActivity;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.fragment.ResourceCenterFragment;
import ne.sc.scadj.fragment.ServiceFragment;
import ne.sc.scadj.fragment.VideoListFragment;
import ne.sc.scadj.server.StartRoutes;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.training.TrainingTabFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		// The stub server must be running before any activity starts, because MainActivity
		// requests its alert, version and address checks on launch.
		StubServer.start();
	}

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits until the path has been requested `times` times and its answer has been handled. */
	private static void served(String path, int times) throws InterruptedException {
		// First waits until the server has seen the path at least `times` times. Then it idles ten
		// times over about 1 s so the answer's callback reaches the main thread. It is used where
		// the expected result is that nothing new appears, so there is no condition to wait for.
		waitFor(() -> Collections.frequency(StubServer.requests(), path) >= times);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * The view id identifies the dialog kind: popupAlertImage marks the alert and changenow marks
	 * the update dialog.
	 */
	private static List<Dialog> dialogsWith(int viewId) {
		List<Dialog> found = new java.util.ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(viewId) != null) {
				found.add(d);
			}
		}
		return found;
	}

	/**
	 * Depth-first search that matches only a TextView whose whole text equals the given string.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void setAppVersion(String name) {
		BaseApplication app = BaseApplication.getInstance();
		// Edits the installed package's versionName in place, so the app reads the new value the
		// next time it asks the package manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	@Test
	public void eachTabButtonShowsItsTabAndBackTwiceExits() {
		MainActivity main = startMain();
		Object[][] tabs = { { R.id.menu_tab_first, TrainingTabFragment.class }, { R.id.menu_tab_third, ResourceCenterFragment.class },
				{ R.id.menu_tab_fourth, ServiceFragment.class }, { R.id.menu_tab_second, VideoListFragment.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			ShadowLooper.idleMainLooper();
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Only the fragment for the clicked tab may be visible; every other added fragment
				// must be hidden.
				assertEquals(f.getClass() + " visible", f.getClass() == tab[1], f.isVisible());
			}
		}
		// All four tabs have been visited by now, so each fragment was added once and is kept
		// rather than replaced.
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());

		main.onBackPressed();
		// The first back press only shows the hint toast. Only a second press finishes the
		// activity.
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theAlertPopsOncePerAlertVersionAndItsImageOpensThePage() throws Exception {
		String alert = "/blzapp/cms/sc2app/alert.json";
		startMain();
		// Waits for the image's drawable too, because the dialog can show before its picture has
		// loaded.
		waitFor(() -> dialogsWith(R.id.popupAlertImage).size() == 1
				&& ((ImageView) dialogsWith(R.id.popupAlertImage).get(0).findViewById(R.id.popupAlertImage)).getDrawable() != null);
		Dialog dialog = dialogsWith(R.id.popupAlertImage).get(0);
		assertTrue(dialog instanceof AlertPopupDialog && dialog.isShowing());
		// The alert's version "3" is stored once it has been shown; later launches compare against
		// this value.
		assertEquals("3", PreferenceStore.getStoredValue("alert-version"));
		dialog.findViewById(R.id.popupAlertImage).performClick();
		assertFalse(dialog.isShowing());
		Intent page = nextStarted();
		String url = System.getProperty("scadj.server") + "/blzapp/cms/sc2app/page/alert.html";
		assertEquals(url, page.getStringExtra("URL"));
		MainPopupWebActivity web = Robolectric.buildActivity(MainPopupWebActivity.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// 同一版本不再弹出；换了版本再弹
		startMain();
		// This is the second request for the alert. The stored version equals the server's, so no
		// new dialog appears and the count stays at 1.
		served(alert, 2);
		assertEquals(1, dialogsWith(R.id.popupAlertImage).size());
		// Storing an older version "2" makes the server's "3" count as new, so the next launch
		// shows a second dialog.
		PreferenceStore.putValue("alert-version", "2");
		startMain();
		served(alert, 3);
		assertEquals(2, dialogsWith(R.id.popupAlertImage).size());
		// The ikonw button dismisses the alert without opening the page.
		dialogsWith(R.id.popupAlertImage).get(1).findViewById(R.id.ikonw).performClick();
		assertFalse(dialogsWith(R.id.popupAlertImage).get(1).isShowing());
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogAndLaterWithTheCheckmarkKeepsItAway() throws Exception {
		String info = "/app/getversioninfo";
		// 服务器 1.10 比本机 1.9 新（按文本比较会当成更旧）
		setAppVersion("1.9");
		MainActivity first = startMain();
		waitFor(() -> dialogsWith(R.id.changenow).size() == 1);
		Dialog dialog = dialogsWith(R.id.changenow).get(0);
		assertEquals("新版本 1.10：修复若干问题", ((TextView) dialog.findViewById(R.id.notificationText)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.laterupdate).getVisibility());
		dialog.findViewById(R.id.changenow).performClick();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(System.getProperty("scadj.server") + "/app/download/latest.apk", download.getDataString());
		// Choosing to update now opens the download URL and finishes the main screen.
		assertTrue(first.isFinishing());

		// 不勾选“不再提醒”：下次还提示；勾选后：这一版本不再提示
		startMain();
		waitFor(() -> dialogsWith(R.id.changenow).size() == 2);
		// "Later" without the checkmark stores an empty version, so the next launch prompts again.
		dialogsWith(R.id.changenow).get(1).findViewById(R.id.laterupdate).performClick();
		assertEquals("", PreferenceStore.getStringValue(MainActivity.VERSION_NUM_KEY));
		startMain();
		waitFor(() -> dialogsWith(R.id.changenow).size() == 3);
		dialog = dialogsWith(R.id.changenow).get(2);
		// Ticking "no need to notify" shows the checkmark. "Later" then stores "1.10", and that
		// exact version is skipped from then on.
		dialog.findViewById(R.id.noneednotify).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.checkmark).getVisibility());
		dialog.findViewById(R.id.laterupdate).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("1.10", PreferenceStore.getStringValue(MainActivity.VERSION_NUM_KEY));
		startMain();
		// The fourth version request brings no new dialog; the count stays at 3.
		served(info, 4);
		assertEquals(3, dialogsWith(R.id.changenow).size());

		// 本机已是同一或更新的版本：不提示
		PreferenceStore.putValue(MainActivity.VERSION_NUM_KEY, "");
		// Once the local version equals the server's 1.10, the fifth request brings no prompt,
		// even with the stored skip version cleared.
		setAppVersion("1.10");
		startMain();
		served(info, 5);
		assertEquals(3, dialogsWith(R.id.changenow).size());

		// op 为 1：强制更新，没有“以后再说”和“不再提醒”
		String base = ApiUrls.appBaseUrl;
		// Points requests at the forced/ path, where the answer asks for a forced update. The
		// finally block restores the base URL even if the wait fails.
		ApiUrls.appBaseUrl = base + "forced/";
		try {
			startMain();
			waitFor(() -> dialogsWith(R.id.changenow).size() == 4);
		} finally {
			ApiUrls.appBaseUrl = base;
		}
		dialog = dialogsWith(R.id.changenow).get(3);
		// A forced update hides both "later" and "no need to notify", leaving only the update
		// button.
		assertEquals(View.GONE, dialog.findViewById(R.id.laterupdate).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.noneednotify).getVisibility());
	}

	@Test
	public void aBlacklistedAddressGetsTheBlockingDialog() throws Exception {
		String ip = "/hosapp-1.0/login/ip";
		String text = BaseApplication.getInstance().getString(R.string.start_ip_blocked);
		startMain();
		// The first launch is checked only after the address check has been answered, so the
		// absence of the blocking text proves something.
		served(ip, 1);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(hasText(d.getWindow().getDecorView(), text));
		}

		// Blocks the loopback address, which is the address the stub server sees for these
		// requests.
		StartRoutes.blocked.add("127.0.0.1");
		try {
			MainActivity main = startMain();
			// A one-element array lets the lambda hand the found dialog back to the test.
			Dialog[] blocking = new Dialog[1];
			waitFor(() -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (hasText(d.getWindow().getDecorView(), text)) {
						blocking[0] = d;
					}
				}
				return blocking[0] != null;
			});
			assertTrue(blocking[0].isShowing());
			// Cancelling the blocking dialog must finish the main screen, not just close the
			// dialog.
			blocking[0].cancel();
			ShadowLooper.idleMainLooper();
			assertTrue(main.isFinishing());
		} finally {
			StartRoutes.blocked.remove("127.0.0.1");
		}
	}
}
