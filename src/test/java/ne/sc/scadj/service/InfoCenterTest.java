/*
 * Tests the message center against the stub server, which is started before each test. The first
 * test waits for the three messages fetched from /app/getpushchat?num=20, then checks that
 * clicking a row makes its content visible. The second test seeds the "msg_info" preference with
 * the same JSON the stub serves. It points the shared base URL at an address that cannot be
 * reached, and expects the same three rows from that cache.
 */
package ne.sc.scadj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.tomodel4.InfoCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoCenterTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void listsTheServersMessagesAndARowExpands() throws Exception {
		InfoCenterActivity activity = Robolectric.buildActivity(InfoCenterActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.Msglist);
		// The list is filled after a background fetch, so waitFor idles the main looper and polls
		// until the adapter has all three rows.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("信息中心", ((TextView) activity.findViewById(R.id.ivTitleName)).getText().toString());
		assertTrue(StubServer.requests().contains("/app/getpushchat?num=20"));
		assertEquals(View.GONE, activity.findViewById(R.id.NoMessageNotice).getVisibility());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赛季更新", ((TextView) row.findViewById(R.id.msg_title)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.msg_content).getVisibility());
		list.performItemClick(row, 0, 0);
		// The row is rebuilt with a null convertView so the fresh view reflects the expanded state
		// the click stored in the adapter.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("新赛季天梯已开放。", ((TextView) row.findViewById(R.id.msg_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_content).getVisibility());
	}

	@Test
	public void showsTheCachedMessagesWhenTheServerCannotBeReached() throws Exception {
		// Seeding the cache from the stub's own file keeps the expected count at 3 whether the
		// rows come from the network or the cache.
		PreferenceStore.putValue("msg_info", StubServer.readFile("app/getpushchat.json"));
		String base = ApiUrls.appBaseUrl;
		// ApiUrls.appBaseUrl is a static shared by every test, so it is replaced here and restored
		// in finally even when an assertion fails.
		ApiUrls.appBaseUrl = "http://127.0.0.1:1/app/";
		try {
			InfoCenterActivity activity = Robolectric.buildActivity(InfoCenterActivity.class).setup().get();
			final ListView list = (ListView) activity.findViewById(R.id.Msglist);
			Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
			assertEquals(View.VISIBLE, list.getVisibility());
		} finally {
			ApiUrls.appBaseUrl = base;
		}
	}
}
