/*
 * Tests the service tab of the main screen against the stub server. setUp opens the fourth menu
 * tab and keeps the ServiceFragment's view. It waits for the campus hire request the main screen
 * makes at start, then clears the recorded activity starts so each test sees only its own. The
 * tests cover: logging in through the WebView bridge and seeing the profile on the tab; the login
 * page loading when the phone refuses its device id; bad login data leaving the user logged out;
 * and each row opening its screen.
 */
package ne.sc.scadj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.activity.CampusHireActivity;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.bean.CampusHire;
import ne.sc.scadj.fragment.ServiceFragment;
import ne.sc.scadj.login.LoginMainActivity;
import ne.sc.scadj.login.PersonalCenterActivity;
import ne.sc.scadj.server.ServiceRoutes;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.shopping.GoShopingActivity;
import ne.sc.scadj.tomodel4.AboutUsActivity;
import ne.sc.scadj.tomodel4.InfoCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

	/**
	 * The controller is kept rather than the activity so the login test can pause and resume the
	 * main screen.
	 */
	private ActivityController<MainActivity> host;
	/**
	 * Root view of the ServiceFragment; it stays null if no such fragment is found.
	 */
	private View tab;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(MainActivity.class).setup();
		host.get().findViewById(R.id.menu_tab_fourth).performClick();
		// Idling lets the fragment transaction started by the tab click commit before the
		// fragments are listed.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : host.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof ServiceFragment) {
				tab = f.getView();
			}
		}
		// the main screen's own start-up requests are done
		Host.waitFor(() -> StubServer.requests().contains("/hosapp-1.0/campushire.json"));
		// Starts made during setup would otherwise be returned first by getNextStartedActivity in
		// click.
		shadowOf(host.get()).clearNextStartedActivities();
	}

	/**
	 * Clicks a view on the tab and returns the intent it started, or null when nothing was
	 * started.
	 */
	private Intent click(int id) {
		tab.findViewById(id).performClick();
		return shadowOf(host.get()).getNextStartedActivity();
	}

	@Test
	public void loggingInThroughTheBridgeSavesTheProfileAndTheTabShowsIt() throws Exception {
		assertEquals("服务中心", ((TextView) tab.findViewById(R.id.ivTitleName)).getText().toString());
		// With no stored login the tab shows the logged-out row and hides the profile row.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.psInfo_unload_r).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.psInfo_load_r).getVisibility());

		Intent toLogin = click(R.id.psInfo_unload_r);
		assertEquals(LoginMainActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login screen is built from the recorded intent so it gets the same extras the tab
		// sent.
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, toLogin).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.webView1);
		assertEquals(ApiUrls.loginUrl, shadowOf(webView).getLastLoadedUrl());
		// the user signs in; the portal redirects to nebLoginUrl, whose text goes to the bridge
		Host.loadPage(webView, ApiUrls.nebLoginUrl, true);

		// The profile text passed through the bridge is parsed and written to PreferenceStore:
		// LogOut becomes "1", and name, rank level and battle tag are stored.
		assertEquals("1", PreferenceStore.getStoredValue("LogOut"));
		assertEquals("Raynor", PreferenceStore.getStoredValue("loginname"));
		assertEquals("4", PreferenceStore.getStoredValue("level_11"));
		assertEquals("player@example.com", PreferenceStore.getStoredValue("battalTag"));
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Reporting the login to the server happens off the main thread, so the test polls until
		// the stub has recorded one and then reads the newest entry.
		Host.waitFor(() -> !ServiceRoutes.logins.isEmpty());
		assertEquals("player@example.com", ServiceRoutes.logins.get(ServiceRoutes.logins.size() - 1).get("bnac"));

		// Pausing and resuming the main screen makes the tab read the newly stored profile.
		host.pause().resume();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.psInfo_load_r).getVisibility());
		assertEquals("Raynor", ((TextView) tab.findViewById(R.id.text_title2)).getText().toString());
		assertEquals("钻石（生涯最高）", ((TextView) tab.findViewById(R.id.a1v1text)).getText().toString());
		// getCreatedFromResId tells which drawable resource the rank picture's background was made
		// from.
		assertEquals(R.drawable.zuanshi_1, shadowOf(((ImageView) tab.findViewById(R.id.a1v1pic)).getBackground()).getCreatedFromResId());
		assertEquals(PersonalCenterActivity.class.getName(), click(R.id.psInfo_load_r).getComponent().getClassName());
	}

	@Test
	public void theLoginScreenOpensWhereThePhoneRefusesItsId() throws Exception {
		// the user allows the phone state, but the system refuses the device id, as newer versions do
		shadowOf(host.get().getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The shadow telephony manager then fails device id reads even though the app permission
		// is granted, and the login page must still load.
		shadowOf((TelephonyManager) host.get().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, click(R.id.psInfo_unload_r)).setup().get();
		assertEquals(ApiUrls.loginUrl, shadowOf((WebView) login.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void aMissingCharacterOrABadProfileLeavesTheUserLoggedOut() throws Exception {
		// Two bridge payloads: an array whose character entry is empty, and an object whose
		// profile lacks most fields.
		for (String page : new String[] {"[\"\",null,null]", "{\"bnac\":\"a@b.cn\",\"prof\":[{\"displayName\":\"java\"}]}"}) {
			LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
			WebView webView = (WebView) login.findViewById(R.id.webView1);
			// The page-finish event for nebLoginUrl is sent first, in the same order Host.loadPage
			// uses, but without fetching a page.
			shadowOf(webView).getWebViewClient().onPageFinished(webView, ApiUrls.nebLoginUrl);
			Host.bridge(webView, page);
			assertEquals("-1", PreferenceStore.getStoredValue("LogOut"));
			assertTrue(login.isFinishing());
		}
		// Only the latest toast can be read, so this checks the message from the second payload.
		assertEquals("获取信息错误", ShadowToast.getTextOfLatestToast());
		// Neither failure may report a login to the stub server.
		assertTrue(!StubServer.requests().contains("/hosapp-1.0/stats/login"));
	}

	@Test
	public void rowsOpenTheirScreensAndACampusHireRowOpensItsPage() throws Exception {
		assertEquals(InfoCenterActivity.class.getName(), click(R.id.info_center_r).getComponent().getClassName());
		assertEquals(GoShopingActivity.class.getName(), click(R.id.shop_center_r).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), click(R.id.about_us_r).getComponent().getClassName());

		// Campus hire rows are added after the stub's list arrives, so the test waits for both of
		// them.
		final ViewGroup rows = (ViewGroup) tab.findViewById(R.id.campus_hire);
		Host.waitFor(() -> rows.getChildCount() == 2);
		assertEquals(View.VISIBLE, rows.getVisibility());
		// The second row is the intern posting; its CampusHire object travels in the "campushire"
		// extra and supplies the page's title and URL.
		rows.getChildAt(1).performClick();
		Intent toPage = shadowOf(host.get()).getNextStartedActivity();
		assertEquals("实习生招聘", ((CampusHire) toPage.getSerializableExtra("campushire")).getTitle());
		CampusHireActivity page = Robolectric.buildActivity(CampusHireActivity.class, toPage).setup().get();
		assertEquals("实习生招聘", ((TextView) page.findViewById(R.id.ivTitleName)).getText().toString());
		assertEquals("http://signup-server.example/hosapp-1.0/campus/intern.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
