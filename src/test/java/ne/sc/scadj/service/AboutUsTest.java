/*
 * Drives the about screen under Robolectric and checks the version and link text it shows. It then
 * opens the share popup, picks the last of its six targets, and expects three things: the link on
 * the clipboard, a web view screen started, and the popup closed. Last, it presses the title's
 * left button and expects RESULT_OK.
 */
package ne.sc.scadj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import ne.sc.scadj.R;
import ne.sc.scadj.tomodel4.AboutUsActivity;
import ne.share.shareUtil.WebViewAcitivty;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void showsTheVersionAndTheShareButtonOpensTheSharePopup() {
		// setup() runs the activity through create, start and resume, so the views are laid out
		// before findViewById is called.
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本号:v1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		assertEquals("app.example/fg", ((TextView) activity.findViewById(R.id.linkadd)).getText().toString());

		activity.findViewById(R.id.btn_aboutShare).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview);
		// Six items put the last target at index 5, which is the one the next click uses.
		assertEquals(6, grid.getAdapter().getCount());
		// 百度贴吧: the link is copied, then the forum opens (on the web, as the app is not installed)
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://app.example/fg/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Robolectric records started activities instead of launching them, and
		// getNextStartedActivity takes the earliest unread one.
		assertEquals(WebViewAcitivty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(popup.isShowing());

		activity.findViewById(R.id.ivTitleBtnLeft).performClick();
		// The shadow reports the result code that the left title button set on the activity.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
