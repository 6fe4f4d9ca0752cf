/*
 * Covers the unit and building list screens, their detail screens, the version-gated cache and
 * failed downloads. The race tabs menu_humand_first, menu_stard_second and menu_bugd_third swap
 * the list's rows, which are read by building fresh row views through the adapter. The cache test
 * compares the versions stored in PreferenceStore with those in VersionCache, which the splash in
 * ResourceTestBase fills. It then uses StubServer's request log after a restart to see whether a
 * visit reached the server. ApiUrls.unitListJsonUrl is a static field, so the failure test puts it
 * back in a finally block.
 */
package ne.sc.scadj.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;
import ne.sc.scadj.R;
import ne.sc.scadj.model3.buildingv2.BuildingDetailActivity;
import ne.sc.scadj.model3.buildingv2.BuildingListActivity;
import ne.sc.scadj.model3.soldierv2.SoldierDetailActivity;
import ne.sc.scadj.model3.soldierv2.SoldierListActivity;
import ne.sc.scadj.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnitsAndBuildingsTest extends ResourceTestBase {

	private static String rowText(ListView list, int position, int id) {
		// getView with no recycled view builds the row afresh, so it reflects whichever tab is
		// selected.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static ListView loadedList(Activity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.soldier_list);
		// Waits for at least one row, so it cannot be used where an empty list is expected.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static void openRow(Activity a, ListView list, int position) {
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void unitListShowsEachRacesRowsAndTheDetailItsValues() throws Exception {
		SoldierListActivity a = openFromResourceCentre(R.id.item_4_soldierlist, SoldierListActivity.class);
		assertEquals("兵种资料", text(a.getWindow().getDecorView(), R.id.ivTitleName));
		ListView list = loadedList(a);
		// The first tab lists five rows; row 0's gas column shows a dash.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("步兵", rowText(list, 0, R.id.name));
		assertEquals("50", rowText(list, 0, R.id.tv_ore));
		assertEquals("-", rowText(list, 0, R.id.tv_gas));
		assertEquals("1", rowText(list, 0, R.id.tv_capacity));
		assertEquals("18", rowText(list, 0, R.id.tv_buildtime));
		a.findViewById(R.id.menu_bugd_third).performClick();
		// Checked right after the click: switching tabs refills the adapter with nothing to wait
		// for.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("甲虫", rowText(list, 1, R.id.name));
		a.findViewById(R.id.menu_stard_second).performClick();
		assertEquals("狂战士", rowText(list, 0, R.id.name));
		// Back to the first tab, so row 0 opens that tab's first unit.
		a.findViewById(R.id.menu_humand_first).performClick();

		openRow(a, list, 0);
		SoldierDetailActivity d = startNext(a, SoldierDetailActivity.class);
		// The detail content stays hidden until its data is in place.
		waitFor(() -> d.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		View v = d.getWindow().getDecorView();
		assertEquals("步兵(A)", text(v, R.id.tv_middleview));
		assertEquals("步兵", text(v, R.id.tv_solder_name));
		assertEquals("45/+10", text(v, R.id.tv_soldier_hp));
		assertEquals("轻甲 生物", text(v, R.id.tv_soldierdetail_occupation));
		assertEquals("1", text(v, R.id.tv_soldierdetail_capacity));
		assertEquals("6", text(v, R.id.tv_soldierdetail_attack));
		assertEquals("0.61", text(v, R.id.tv_soldierdetail_attack_interval));
		assertEquals("营房", text(v, R.id.tv_soldierdetail_building));
		assertEquals("步兵的用法", text(v, R.id.tips_detail));
		LinearLayout skills = (LinearLayout) d.findViewById(R.id.skill_layout);
		// Two skills, each its own child view, read in order.
		assertEquals(2, skills.getChildCount());
		assertEquals("技能101b", text(skills.getChildAt(1), R.id.skill_name));
		assertEquals("技能101b的说明", text(skills.getChildAt(1), R.id.skill_intro));
	}

	@Test
	public void buildingListShowsEachRacesRowsAndTheDetailItsValues() throws Exception {
		BuildingListActivity a = openFromResourceCentre(R.id.item_5_buildinglist, BuildingListActivity.class);
		ListView list = loadedList(a);
		assertEquals("营房", rowText(list, 0, R.id.tv_name));
		assertEquals("150", rowText(list, 1, R.id.tv_ore));
		assertEquals("100", rowText(list, 1, R.id.tv_gas));
		a.findViewById(R.id.menu_stard_second).performClick();
		assertEquals("传送门", rowText(list, 0, R.id.tv_name));
		a.findViewById(R.id.menu_bugd_third).performClick();
		assertEquals("孵化池", rowText(list, 1, R.id.tv_name));
		assertEquals("46", rowText(list, 1, R.id.tv_build_time));

		// The third tab is still selected, so row 0 opens its first building.
		openRow(a, list, 0);
		BuildingDetailActivity d = startNext(a, BuildingDetailActivity.class);
		waitFor(() -> d.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		View v = d.getWindow().getDecorView();
		assertEquals("主巢(B)", text(v, R.id.tv_middle_name));
		assertEquals("1000", text(v, R.id.tv_HP));
		assertEquals("300", text(v, R.id.tv_ore));
		assertEquals("71", text(v, R.id.tv_build_time));
		assertEquals("主巢兵", text(v, R.id.tv_unlock_soldier));
		assertEquals("无", text(v, R.id.tv_mount));
		LinearLayout techs = (LinearLayout) d.findViewById(R.id.technology);
		assertEquals(2, techs.getChildCount());
		// Technology rows are plain TextViews added directly to the layout.
		assertEquals("研究311b", ((TextView) techs.getChildAt(1)).getText().toString());
	}

	@Test
	public void matchingVersionsReadTheCacheAndANewerVersionDownloadsAgain() throws Exception {
		String units = "/blzapp/cms/sc2app/unit_list.json";
		String unit = "/blzapp/cms/sc2app/302.json";
		String buildings = "/blzapp/cms/sc2app/building_list.json";
		// first visit downloads and stores the lists' versions, which match the server's
		SoldierListActivity a = Robolectric.buildActivity(SoldierListActivity.class).setup().get();
		loadedList(a);
		a.findViewById(R.id.menu_bugd_third).performClick();
		// Row 1 of the third tab is the unit whose detail is requested as 302.json here.
		openRow(a, (ListView) a.findViewById(R.id.soldier_list), 1);
		SoldierDetailActivity d = startNext(a, SoldierDetailActivity.class);
		waitFor(() -> d.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		loadedList(Robolectric.buildActivity(BuildingListActivity.class).setup().get());
		assertTrue(requested(units) && requested(unit) && requested(buildings));
		// After the first visit, the stored list versions equal those VersionCache holds.
		assertEquals(VersionCache.getUnitListVersion(), PreferenceStore.getStoredValue("soldierListVersion"));
		assertEquals(VersionCache.getBuildingListVersion(), PreferenceStore.getStoredValue("buildingListVersion"));

		// second visit: nothing reaches the server, the rows come from the cache
		StubServer.start();
		// StubServer.start() clears the request log; from here every row must come from the cache.
		SoldierListActivity again = Robolectric.buildActivity(SoldierListActivity.class).setup().get();
		ListView list = loadedList(again);
		assertEquals("步兵", rowText(list, 0, R.id.name));
		again.findViewById(R.id.menu_bugd_third).performClick();
		openRow(again, list, 1);
		SoldierDetailActivity cached = startNext(again, SoldierDetailActivity.class);
		// Asserted without waiting: a cached detail is filled in straight away.
		assertEquals("甲虫(R)", text(cached.getWindow().getDecorView(), R.id.tv_middleview));
		loadedList(Robolectric.buildActivity(BuildingListActivity.class).setup().get());
		assertFalse(requested(units) || requested(unit) || requested(buildings));

		// the server announces a newer unit list: the next visit downloads it again
		PreferenceStore.putValue(VersionCache.unitListVersionKey, "8");
		// Version 8 differs from the stored one, so this visit requests the unit list again.
		loadedList(Robolectric.buildActivity(SoldierListActivity.class).setup().get());
		assertTrue(requested(units));

		// a newer building list is announced: it is downloaded, and the announced version is kept
		PreferenceStore.putValue(VersionCache.buildingListVersionKey, "7");
		loadedList(Robolectric.buildActivity(BuildingListActivity.class).setup().get());
		assertTrue(requested(buildings));
		// The downloaded file does not overwrite the announced version 7 in VersionCache.
		assertEquals("7", VersionCache.getBuildingListVersion());
	}

	@Test
	public void aFailedDownloadShowsTheCachedRowsOrTellsTheUser() throws Exception {
		String url = ApiUrls.unitListJsonUrl;
		try {
			// Pointing at a file the server does not have makes the first download fail with no
			// cache to fall back on.
			ApiUrls.unitListJsonUrl = url.replace("unit_list.json", "missing.json");
			SoldierListActivity empty = Robolectric.buildActivity(SoldierListActivity.class).setup().get();
			waitFor(() -> "获取网络数据失败".equals(ShadowToast.getTextOfLatestToast()));
			// Read directly instead of through loadedList, which would wait for rows that never
			// come.
			assertEquals(0, ((ListView) empty.findViewById(R.id.soldier_list)).getAdapter().getCount());

			ApiUrls.unitListJsonUrl = url;
			// A successful load comes first, so the cache holds rows for the next failure.
			loadedList(Robolectric.buildActivity(SoldierListActivity.class).setup().get());
			// a newer version is announced but the download fails: the older rows are shown
			PreferenceStore.putValue(VersionCache.unitListVersionKey, "8");
			ApiUrls.unitListJsonUrl = url.replace("unit_list.json", "missing.json");
			ListView list = loadedList(Robolectric.buildActivity(SoldierListActivity.class).setup().get());
			// The failed download for version 8 leaves the cached rows on screen.
			assertEquals("重装兵", rowText(list, 1, R.id.name));
		} finally {
			// The URL is static and shared by later tests.
			ApiUrls.unitListJsonUrl = url;
		}
	}
}
