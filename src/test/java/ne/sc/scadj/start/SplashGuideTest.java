/*
 * Checks the launch path with StubServer running: splash, then the guide pages, then the main
 * screen on first run, and the guide forwarding straight to the main screen on later runs. It also
 * checks the splash ad: shown from the server, tappable, and replaced by a cached, non-tappable
 * image when the config cannot be fetched. waitFor and nextStarted are shared with MainScreenTest.
 * They poll while idling the main looper, because the app's network callbacks arrive on other
 * threads.
 */
package ne.sc.scadj.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;
import ne.sc.scadj.R;
import ne.sc.scadj.activity.GuidePaperActivity;
import ne.sc.scadj.activity.LanucherActivity;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.activity.WebViewShareActivity;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.fragment.VideoListFragment;
import ne.sc.scadj.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashGuideTest {

	/**
	 * Checks once before sleeping, so a condition that is already true costs no wait. Otherwise it
	 * polls up to 100 times at 100 ms, about 10 s, and fails the test if the condition never
	 * holds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 100 && !ok; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	static Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		// Reads the application's queue of started activities, so it catches starts from any
		// activity. The array carries the intent out of the lambda.
		waitFor(() -> (next[0] = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void firstRunGoesSplashGuideMainAndLaterRunsSkipTheGuide() throws Exception {
		ActivityController<LanucherActivity> splash = Robolectric.buildActivity(LanucherActivity.class).setup();
		// 3 秒后自动进入引导页
		Intent toGuide = nextStarted();
		assertEquals(GuidePaperActivity.class.getName(), toGuide.getComponent().getClassName());
		// The splash finishes itself after starting the guide; it is destroyed only after that.
		waitFor(() -> splash.get().isFinishing());
		splash.destroy();
		// 启动时取各资料的版本号
		waitFor(() -> VersionCache.getMapVersion().equals("3"));

		GuidePaperActivity guide = Robolectric.buildActivity(GuidePaperActivity.class, toGuide).setup().get();
		ViewPager pager = guide.findViewById(R.id.guidePages);
		// Five guide pages. Index 4 is the last one, and its enter button is the one that is
		// visible.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		ShadowLooper.idleMainLooper();
		View enter = null;
		// The ViewPager keeps neighbouring pages as children too, so the visible enter button is
		// found by scanning every child.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guidance_interbtn);
			if (button.getVisibility() == View.VISIBLE) {
				enter = button;
			}
		}
		enter.performClick();
		Intent toMain = nextStarted();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// Entering from the guide stores the first-start flag as "false". The later
		// GuidePaperActivity launch reads this flag and skips the guide.
		assertEquals("false", PreferenceStore.getStoredValue("IS_FIRST_START_FLAG"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// The main screen opens on the video list tab by default.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoListFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).isVisible());

		// 第二次启动：引导页直接转到主界面
		GuidePaperActivity again = Robolectric.buildActivity(GuidePaperActivity.class).setup().get();
		// With the flag already stored, the guide finishes at once and starts the main screen.
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashShowsTheServersAdItsTapOpensThePageAndOfflineTheCachedOne() throws Exception {
		ActivityController<LanucherActivity> splash = Robolectric.buildActivity(LanucherActivity.class).setup();
		ImageView ad = splash.get().findViewById(R.id.openapp_img);
		waitFor(() -> ad.getDrawable() != null);
		String imageUrl = System.getProperty("scadj.server") + "/blzapp/cms/sc2app/img/preview.png";
		// The ad image URL from the server config is stored so that a later launch without the
		// config can show the cached image.
		assertEquals(imageUrl, PreferenceStore.getStoredValue("openapp_url"));
		ad.performClick();
		// 先进引导页，再在其上打开广告页面
		Intent page = nextStarted();
		// Tapping the ad starts the ad page first and the guide second, so the page opens on top
		// of the guide.
		assertEquals(WebViewShareActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(GuidePaperActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(System.getProperty("scadj.server") + "/blzapp/cms/sc2app/page/preview.html",
				page.getStringExtra(WebViewShareActivity.EXTRA_WEB_URL));
		splash.destroy();

		// 配置取不到时显示缓存的启动图，且图片不可点
		String url = ApiUrls.previewJsonUrl;
		// Points the config request at a file the stub server does not serve, so the splash must
		// fall back to its cached image.
		ApiUrls.previewJsonUrl = url.replace("preview.json", "missing.json");
		try {
			ActivityController<LanucherActivity> offline = Robolectric.buildActivity(LanucherActivity.class).setup();
			ImageView cached = offline.get().findViewById(R.id.openapp_img);
			// Waits for both the failed request and the cached drawable, so the tap below is
			// checked with the image actually shown.
			waitFor(() -> StubServer.requests().contains("/blzapp/cms/sc2app/missing.json") && cached.getDrawable() != null);
			cached.performClick();
			// Without a fresh config the image has no link, so tapping it starts nothing.
			assertNull(shadowOf(BaseApplication.getInstance()).getNextStartedActivity());
			offline.get().findViewById(R.id.openapp_skip).performClick();
			assertEquals(GuidePaperActivity.class.getName(), nextStarted().getComponent().getClassName());
			offline.destroy();
		} finally {
			// Restores the static URL even when an assertion above fails, so later tests fetch the
			// real config.
			ApiUrls.previewJsonUrl = url;
		}
	}
}
