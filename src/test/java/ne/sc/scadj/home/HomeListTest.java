/*
 * Tests the home tab of MainActivity: it loads the article list page by page from StubServer,
 * refreshes it with a pull gesture, falls back to cached data when offline, and handles banner
 * taps, the banner's scheduler, row taps and the title button. openHomeTab sets the three shared
 * fields that items, row and rowTitle read, so it must run before those helpers. Counts and rows
 * skip the list's header and footer views so that they refer only to articles.
 */
package ne.sc.scadj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ne.sc.scadj.R;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.activity.WebViewShareActivity;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.fragment.VideoListFragment;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.video.ArticleDetailActivity;
import ne.sc.scadj.video.MyVideoActivity;
import ne.sc.scadj.video.VideoDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends HomeTestBase {

	private MainActivity host;
	private PullToRefreshListView refreshView;
	private ListView list;

	/** The home tab, which the main screen shows first. */
	private void openHomeTab() {
		// Only host, refreshView and list are kept; the helpers below read them.
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the start-up work already posted to the main looper run before the views are looked
		// up.
		idle();
		refreshView = (PullToRefreshListView) host.findViewById(R.id.lv_menu_video);
		list = refreshView.getRefreshableView();
	}

	/** Items shown, without the banner header and the load-more footer. */
	private int items() {
		// For example, an adapter count of 22 with one header and one footer gives 20 items.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int item) {
		// Item indexes are shifted by the header count, so item 0 is the first article and not the
		// banner.
		return list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
	}

	private String rowTitle(int item) {
		return ((TextView) row(item).findViewById(R.id.menu_video_movie_name)).getText().toString();
	}

	@Test
	public void showsPage1LoadsPage2RefreshesAndShowsTheCachedPageOffline() throws Exception {
		openHomeTab();
		waitFor(() -> items() == 20);
		// Row 0 being the first entry of page 1 shows the list kept the server's order.
		assertEquals("视频1：对战解说第1期", rowTitle(0));
		// the length in seconds, and the label in its tag's colour
		assertEquals("00:01:01", ((TextView) row(0).findViewById(R.id.menu_video_movie_videoLength)).getText().toString());
		assertEquals(Color.parseColor("#b17c16"), ((ColorDrawable) row(0).findViewById(R.id.menu_video_movie_label).getBackground()).getColor());
		assertTrue(StubServer.requests().contains("/external/article/list?tagId=46026&pageSize=20&p=1"));

		// scrolling to the end loads page 2, the last one
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		((AbsListView.OnScrollListener) refreshView).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds five entries to the twenty from page 1, so the last one has index 24.
		waitFor(() -> items() == 25);
		assertEquals("资讯24：版本更新说明", rowTitle(24));
		assertTrue(StubServer.requests().contains("/external/article/list?tagId=46026&pageSize=20&p=2"));

		// back at the top, pulling down reloads page 1
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		// A touch from y=10 down to y=400 in 50-pixel steps, followed by a release, forms the
		// pull-down gesture.
		refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
		// The count going back to 20 shows that the refresh replaced the list with page 1 rather
		// than adding to it.
		waitFor(() -> items() == 20);

		// offline, page 1 comes from the cache and no list request goes out
		setNetwork(-1);
		// The request count is taken first, so only requests made after going offline are checked
		// below.
		int requests = StubServer.requests().size();
		openHomeTab();
		idle();
		assertEquals(20, items());
		assertEquals("视频1：对战解说第1期", rowTitle(0));
		// Offline, the screen shows the cached page and also the network-error toast.
		assertEquals(host.getString(R.string.net_error_refresh), ShadowToast.getTextOfLatestToast());
		for (String r : StubServer.requests().subList(requests, StubServer.requests().size())) {
			assertFalse(r, r.startsWith("/external/article/list"));
		}
	}

	@Test
	public void aBannerTapOpensItsWebPage() throws Exception {
		openHomeTab();
		// The banner pager exists only after its data has arrived, so the test waits for it.
		waitFor(() -> host.findViewById(R.id.menu_listviewPager) != null);
		idle();
		// the second banner is the first of type 1; the one before it is of another type
		View page = ((androidx.viewpager.widget.ViewPager) host.findViewById(R.id.menu_listviewPager)).getChildAt(0);
		// Every page of the banner pager is tapped in turn, and the first tap that starts an
		// activity is checked. The id expected in its URL depends on the title the activity
		// received.
		for (int i = 0; i < ((android.view.ViewGroup) page.getParent()).getChildCount(); i++) {
			View v = ((android.view.ViewGroup) page.getParent()).getChildAt(i);
			v.performClick();
			Intent started = shadowOf(host).getNextStartedActivity();
			if (started != null) {
				assertEquals(WebViewShareActivity.class.getName(), started.getComponent().getClassName());
				String url = started.getStringExtra(WebViewShareActivity.EXTRA_WEB_URL);
				String title = started.getStringExtra(WebViewShareActivity.EXTRA_WEB_TITLE);
				assertTrue(url, title.equals("赛事专题") ? url.endsWith("?id=5003") : url.endsWith("?id=5004"));
				return;
			}
		}
		// No page starting an activity counts as a failure.
		throw new AssertionError("no banner opened a page");
	}

	@Test
	public void theBannerStopsScrollingWhenTheScreenCloses() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		host = controller.get();
		waitFor(() -> host.findViewById(R.id.menu_listviewPager) != null);
		idle();
		Object banner = null;
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoListFragment) {
				// The banner object is taken from the VideoListFragment's private field, because
				// its scheduler is not reachable otherwise.
				banner = ReflectionHelpers.getField(f, "banner");
			}
		}
		controller.pause().stop().destroy();
		// Destroying the activity must shut down the banner's ExecutorService.
		assertTrue(ReflectionHelpers.<ExecutorService>getField(banner, "scheduler").isShutdown());
	}

	@Test
	public void rowsOpenTheVideoOrTheArticleAndTheTitleButtonMyVideos() throws Exception {
		openHomeTab();
		waitFor(() -> items() == 20);
		// The first article row sits just after the header views, so its position is the header
		// count.
		int header = list.getHeaderViewsCount();
		list.performItemClick(null, header, 0);
		Intent video = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("5000", ((VideoMovieNew) video.getSerializableExtra("videoMovie")).getId());

		// Waits more than a second of real time before the second tap.
		Thread.sleep(1100);
		list.performItemClick(null, header + 1, 0);
		Intent article = shadowOf(host).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());

		host.findViewById(R.id.ivTitleBtnRight).performClick();
		assertEquals(MyVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
