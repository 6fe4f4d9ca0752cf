/*
 * Opens WebViewShareActivity for one page with WeChat, NGA and QQ faked as installed, and checks
 * where each of the seven share popup entries sends the page. Each tap reopens the popup from the
 * title bar, clicks one grid position and returns the activity that was started. The results are
 * checked by package, extras or clipboard. A second test drives the page's WebView clients by hand
 * to check the progress bar.
 */
package ne.sc.scadj.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ne.sc.scadj.R;
import ne.sc.scadj.activity.WebViewShareActivity;
import ne.share.shareUtil.SinaShareActivity;
import ne.share.shareUtil.WebViewAcitivty;

@RunWith(RobolectricTestRunner.class)
public class WebViewShareTest {
	private static final String URL = "http://share.example/page/1";
	private WebViewShareActivity activity;

	@Before
	public void setUp() throws Exception {
		// WeChat is installed with the signature value that the open SDK's internal class holds,
		// so the installed app's signature matches what the SDK compares against.
		ShareTestSupport.install("com.tencent.mm", ShareTestSupport.staticString("com.tencent.mm.opensdk.openapi.WXApiImplComm", "WX_APP_SIGNATURE"));
		ShareTestSupport.install("gov.pianzong.androidnga", null);
		ShareTestSupport.install("com.tencent.mobileqq", null);
		// QQ is reached through a plain-text ACTION_SEND addressed to its package, so a Share
		// activity must resolve for exactly that intent.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq");
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new android.content.ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, qq);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewShareActivity.class)
				.putExtra(WebViewShareActivity.EXTRA_WEB_TITLE, "战术")
				.putExtra(WebViewShareActivity.EXTRA_WEB_URL, URL)
				.putExtra(WebViewShareActivity.EXTRA_SHARE_TITLE, "标题")
				.putExtra(WebViewShareActivity.EXTRA_SHARE_CONTENT, "内容");
		// setup() runs the activity through create, start and resume, so its views and clients
		// exist before any test touches them.
		activity = Robolectric.buildActivity(WebViewShareActivity.class, intent).setup().get();
	}

	/** Opens the share popup from the title bar and taps the grid item at position. */
	private Intent tap(int position) {
		activity.findViewById(R.id.ivTitleBtnRight).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview);
		// Seven entries, mapped to positions 0 to 6: WeChat friend, timeline, NGA, Weibo, QQ,
		// Tieba and copy link.
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, position, position);
		// Idling runs the work the click posted to the main looper, including the dismissal
		// checked on the next line.
		ShareTestSupport.idle();
		assertTrue(!popup.isShowing());
		// Returns null when the entry started no activity, as the copy-link entry does.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachShareItemReachesItsTarget() {
		Intent friend = tap(0);
		assertEquals("com.tencent.mm", friend.getComponent().getPackageName());
		// Scene 0 is a friend chat and scene 1, checked below, is the timeline. Both go through
		// the same WeChat request extras.
		assertEquals(0, friend.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("标题", friend.getStringExtra("_wxobject_title"));
		assertEquals(URL, friend.getStringExtra("_wxwebpageobject_webpageUrl"));
		Intent timeline = tap(1);
		assertEquals(1, timeline.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

		Intent nga = tap(2);
		assertEquals("gov.pianzong.androidnga", nga.getComponent().getPackageName());
		// NGA has no share intent, so the page URL is expected on the clipboard as the app
		// launches.
		assertEquals(URL, clipboard());

		Intent weibo = tap(3);
		assertEquals(SinaShareActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("内容" + URL, weibo.getStringExtra("shareText"));

		Intent qq = tap(4);
		assertEquals(Intent.ACTION_SEND, qq.getAction());
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertEquals("标题", qq.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("内容" + URL, qq.getStringExtra(Intent.EXTRA_TEXT));

		// 贴吧未安装：打开网页版
		Intent tieba = tap(5);
		assertEquals(WebViewAcitivty.class.getName(), tieba.getComponent().getClassName());
		assertTrue(tieba.getStringExtra("url").startsWith("https://tieba.baidu.com/"));

		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
		assertEquals(null, tap(6));
		assertEquals(URL, clipboard());
	}

	@Test
	public void progressBarHidesWhenThePageHasLoaded() {
		WebView web = (WebView) activity.findViewById(R.id.myWebView);
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.myProgressBar);
		// The clients are called directly because a Robolectric WebView loads nothing itself, so
		// no real page events ever arrive.
		shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, bar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(60, bar.getProgress());
		// Progress 60 keeps the bar visible and 100 hides it, so 100 acts as the "loaded"
		// threshold.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	private String clipboard() {
		// String.valueOf turns an empty clip (null text) into the string "null" rather than
		// throwing.
		return String.valueOf(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
	}
}
