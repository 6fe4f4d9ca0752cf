package ne.sc.scadj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.tomodel4.AboutUsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AboutUsTest {

	@Test
	public void showsTheVersionAndTheShareButtonOpensTheSharePopup() {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本号:v1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
		assertEquals("app.example/fg", ((TextView) activity.findViewById(R.id.linkadd)).getText().toString());

		activity.findViewById(R.id.btn_aboutShare).performClick();
		PopupWindow popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());

		activity.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
	}
}
