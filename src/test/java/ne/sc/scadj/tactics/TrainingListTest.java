/*
 * Robolectric tests that drive the tactics tab against the StubServer started before each test,
 * using the TacticsSupport helpers to build the main screen, read rows and count the server's
 * requests. The first test covers paging: page one of ten rows, a second page fetched when the
 * list is scrolled to its end, no further request after the last page, a pull to refresh and a
 * race switch. The second test loads the list online, then builds a new tab offline and expects
 * the same first page with no new request. The third test covers a praise: its count, its toast,
 * the remembered id and the cached pressed state.
 */
package ne.sc.scadj.tactics;

import static ne.sc.scadj.tactics.TacticsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.model1.activity.ContentV2Activity;
import ne.sc.scadj.training.TrainingTabFragment;
import ne.sc.scadj.util.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class TrainingListTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a running StubServer, so its request log and answers are in place
		// before any tab is built.
		start();
	}

	@Test
	public void theListShowsPageOnePerRaceLoadsTheNextPageAtTheEndAndRefreshesWhenPulled() throws Exception {
		final TrainingTabFragment tab = tab();
		assertEquals("战术训练", ((TextView) tab.getView().findViewById(R.id.ivTitleName)).getText().toString());
		waitFor(() -> rows(shownList(tab)) == 10);
		ListView list = shownList(tab);
		View first = row(list, 0);
		assertEquals("速攻枪兵", text(first, R.id.name));
		// The expected heart count comes from the server rather than being fixed: brackets and
		// quotes are stripped and the text after the first colon is kept, so a body such as
		// ["1:42"] gives "42".
		String hot = NetworkUtils.httpGet(ApiUrls.appBaseUrl + "getpscript?ids=1");
		assertEquals(hot.replaceAll("[\\[\\]\"]", "").split(":")[1], text(first, R.id.heart_num));

		loadMore(tab);
		// Twelve rows means page two held only two, fewer than the page size of 10, which makes it
		// the last page.
		waitFor(() -> rows(shownList(tab)) == 12);
		assertEquals("恶火骚扰", text(row(list, 11), R.id.name));
		assertEquals(1, requests("/app/training/terran?page=2&pagesize=10"));
		loadMore(tab); // past the last page: nothing more is asked for
		// The pause and idle give any request that the extra scroll might have started a chance to
		// arrive before the log is counted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Two requests in all: page one and page two.
		assertEquals(2, requests("/app/training/"));

		// pulled down, page 1 comes again, and then page 2 again
		pullDown(shown(tab));
		waitFor(() -> rows(shownList(tab)) == 10);
		// After the pull, page one has been asked for twice, once at start and once for the
		// refresh.
		assertEquals(2, requests("/app/training/terran?page=1&pagesize=10"));
		loadMore(tab);
		waitFor(() -> rows(shownList(tab)) == 12);

		pickRace(tab, R.id.menu_bugd_third);
		waitFor(() -> rows(shownList(tab)) == 3);
		assertEquals("速狗开局", text(row(shownList(tab), 0), R.id.name));
	}

	/** Scrolled to its end, the list asks for more. */
	private static void loadMore(TrainingTabFragment tab) {
		scrollToEnd(shownList(tab));
		// setSelection alone reports no scroll state, so the idle state is sent by hand to let the
		// list see that it rests at its end.
		shown(tab).onScrollStateChanged(shownList(tab), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineTheListShowsTheCachedFirstPage() throws Exception {
		final TrainingTabFragment online = tab();
		waitFor(() -> rows(shownList(online)) == 10);

		offline();
		// Taken after going offline, so any later rise would mean the new tab reached the server.
		int fetched = requests("/app/training/");
		final TrainingTabFragment tab = tab();
		waitFor(() -> rows(shownList(tab)) == 10);
		assertEquals("速攻枪兵", text(row(shownList(tab), 0), R.id.name));
		assertEquals(fetched, requests("/app/training/"));
	}

	@Test
	public void aPraiseRaisesTheCountOnceOnItsOwnRowAndIsRemembered() throws Exception {
		final TrainingTabFragment tab = tab();
		pickRace(tab, R.id.menu_stard_second);
		waitFor(() -> rows(shownList(tab)) == 3);
		final ListView list = shownList(tab);
		final int before = Integer.parseInt(text(row(list, 1), R.id.heart_num));
		String third = text(row(list, 2), R.id.heart_num);

		// the heart of row 1, then at once the comment button of row 2
		row(list, 1).findViewById(R.id.heart).performClick();
		// row() builds a fresh view from the adapter each time, so these clicks go through the
		// adapter's listeners and the counts read afterwards come from its data.
		row(list, 2).findViewById(R.id.button).performClick();
		waitFor(() -> text(row(list, 1), R.id.heart_num).equals(String.valueOf(before + 1)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The tap on row 2 came straight after the praise, yet only row 1 changed.
		assertEquals(third, text(row(list, 2), R.id.heart_num));
		assertEquals(ContentV2Activity.class.getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferenceStore.getStoredValue("pressedIds").endsWith(",14"));

		// a second tap sends nothing
		int praises = requests("/app/praise");
		// Row 1 is already in the remembered pressed ids, so this tap must send no praise request.
		row(list, 1).findViewById(R.id.heart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(praises, requests("/app/praise"));

		// offline, the cached row keeps the raised count and the pressed heart
		offline();
		// A tab built after going offline can only show the race's list from its cache.
		final TrainingTabFragment cached = tab();
		pickRace(cached, R.id.menu_stard_second);
		waitFor(() -> rows(shownList(cached)) == 3);
		View row = row(shownList(cached), 1);
		assertEquals(String.valueOf(before + 1), text(row, R.id.heart_num));
		assertEquals(R.drawable.btn_train_praise_pressed,
				shadowOf(((ImageView) row.findViewById(R.id.heart)).getDrawable()).getCreatedFromResId());
	}
}
