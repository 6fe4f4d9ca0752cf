/*
 * Opens TechnologyTreeActivity and identifies the shown race picture by its width while switching
 * tabs. It then reopens the screen after a StubServer restart to check that the tree links come
 * from the cache rather than from a new tree.json request.
 */
package ne.sc.scadj.resource;

import static org.junit.Assert.assertFalse;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ne.sc.scadj.R;
import ne.sc.scadj.model3.tectreev2.TechnologyTreeActivity;
import ne.sc.scadj.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TechTreeTest extends ResourceTestBase {

	/** The tree pictures are 30, 40 and 50 pixels wide for T, P and Z. */
	private static void waitForPicture(TechnologyTreeActivity a, int width) throws InterruptedException {
		ImageView tree = (ImageView) a.findViewById(R.id.iv_tecot);
		// Matching the width, not just a non-null drawable, tells a newly loaded picture from the
		// one already shown.
		waitFor(() -> tree.getDrawable() != null && tree.getDrawable().getIntrinsicWidth() == width);
	}

	@Test
	public void techTreeSwitchesPicturesPerRaceAndOpensOnTheFirstTabAgain() throws Exception {
		TechnologyTreeActivity a = openFromResourceCentre(R.id.item_6_tecetree, TechnologyTreeActivity.class);
		waitForPicture(a, 30);
		a.findViewById(R.id.menu_bugd_third).performClick();
		waitForPicture(a, 50);
		a.findViewById(R.id.menu_stard_second).performClick();
		waitForPicture(a, 40);

		// the next visit starts on the first tab, with the cached links
		StubServer.start();
		// StubServer.start() begins an empty request log, so the final check covers only this
		// visit.
		TechnologyTreeActivity again = Robolectric.buildActivity(TechnologyTreeActivity.class).setup().get();
		waitForPicture(again, 30);
		again.findViewById(R.id.menu_stard_second).performClick();
		waitForPicture(again, 40);
		assertFalse(requested("/blzapp/cms/sc2app/tree.json"));
	}
}
