/*
 * Opens the comment screen of the first terran tactic from the training tab, through the
 * TacticsSupport helpers. It checks that posting and replying while logged in put the new text at
 * the top, that scrolling to the end loads older comments, and that sending while logged out leads
 * to login. Comments are read back by rendering an adapter row and joining its name and text
 * fields.
 */
package ne.sc.scadj.tactics;

import static ne.sc.scadj.tactics.TacticsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.login.LoginMainActivity;
import ne.sc.scadj.model1.activity.ContentV2Activity;
import ne.sc.scadj.training.TrainingTabFragment;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() throws Exception {
		// Runs the shared TacticsSupport start before every test, so each one begins from the same
		// training tab.
		start();
	}

	/** The comments of the first terran tactic, opened from its comment button. */
	private ContentV2Activity openComments() throws Exception {
		final TrainingTabFragment tab = tab();
		// Waits for the full first page of ten tactics before tapping a row.
		waitFor(() -> rows(shownList(tab)) == 10);
		ListView list = shownList(tab);
		// Row 0's comment button, not the row itself, opens the comments screen.
		row(list, 0).findViewById(R.id.button).performClick();
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(tab.getActivity()).getNextStartedActivity()) != null);
		final ContentV2Activity comments = Robolectric.buildActivity(ContentV2Activity.class, started[0]).setup().get();
		waitFor(() -> comments(comments).getAdapter().getCount() > 0);
		return comments;
	}

	private static ListView comments(ContentV2Activity activity) {
		// The comment ListView is the first child of the commentlist container, not a view with
		// its own id.
		return (ListView) ((RelativeLayout) activity.findViewById(R.id.commentlist)).getChildAt(0);
	}

	private static String commentAt(ListView list, int i) {
		// An index past the end gives "" instead of throwing, so waitFor conditions that use it
		// just stay false until the rows arrive.
		if (list.getAdapter().getCount() <= i) {
			return "";
		}
		View row = list.getAdapter().getView(i, null, list);
		// Each comment reads as "name:text", for example "玩家12:第12条评论".
		return ((TextView) row.findViewById(R.id.commetname)).getText() + ":" + ((TextView) row.findViewById(R.id.comment)).getText();
	}

	@Test
	public void aCommentOrReplyPostedWhileLoggedInAppearsAtTheTop() throws Exception {
		// These two stored values are what the comment screen reads as a logged-in user named
		// 测试玩家.
		PreferenceStore.putValue("LogOut", "1");
		PreferenceStore.putValue("loginname", "测试玩家");
		final ContentV2Activity activity = openComments();
		final ListView list = comments(activity);
		assertEquals("速攻枪兵", ((TextView) activity.findViewById(R.id.commentdetail_name)).getText().toString());
		// The first page holds ten comments, newest first, so comment 12 is at the top.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("玩家12:第12条评论", commentAt(list, 0));

		((EditText) activity.findViewById(R.id.commentMode)).setText("开局很稳");
		activity.findViewById(R.id.send).performClick();
		waitFor(() -> commentAt(list, 0).equals("测试玩家:开局很稳"));
		// The new comment goes on top, yet the list still shows ten rows.
		assertEquals(10, list.getAdapter().getCount());

		// a tapped row is answered with a reply
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		((EditText) activity.findViewById(R.id.commentMode)).setText("同意");
		activity.findViewById(R.id.send).performClick();
		// After the first post, row 1 is the former top comment by 玩家12. Tapping it makes the next
		// post a reply, which reads "回复玩家12:同意".
		waitFor(() -> commentAt(list, 0).equals("测试玩家:回复玩家12:同意"));

		// quotes and apostrophes in a comment come back as written
		activity.findViewById(R.id.commentMode).performClick();
		((EditText) activity.findViewById(R.id.commentMode)).setText("It's a \"safe\" opener");
		activity.findViewById(R.id.send).performClick();
		// The quotes and apostrophe must survive the send and the reload unchanged.
		waitFor(() -> commentAt(list, 0).equals("测试玩家:It's a \"safe\" opener"));
	}

	@Test
	public void scrolledToTheEndTheListLoadsOlderComments() throws Exception {
		final ListView list = comments(openComments());
		scrollToEnd(list);
		// Older comments are appended at the bottom until the oldest, comment 1, is the last row.
		waitFor(() -> rows(list) > 10 && commentAt(list, rows(list) - 1).equals("玩家1:第1条评论"));
		// Exactly one request for the older page is expected, so scrolling must not fire duplicate
		// loads.
		assertEquals(1, requests("/app/getposts?threadname=tactic_1&startid="));
	}

	@Test
	public void sendingWhileLoggedOutOpensTheLoginScreen() throws Exception {
		ContentV2Activity activity = openComments();
		((EditText) activity.findViewById(R.id.commentMode)).setText("开局很稳");
		activity.findViewById(R.id.send).performClick();
		// With no login values stored, sending shows the "请登录" toast and starts the login screen
		// for a result.
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
		// Nothing may reach the server's post endpoint while logged out.
		assertEquals(0, requests("/app/postcont"));
	}
}
