/*
 * Walks the map screens from the resource centre: the list loaded from map.json, a detail screen
 * that downloads its small picture into a per-map folder, and a full-screen view that loads the
 * big one. The second test uses StubServer's request log to tell a cached list from a download,
 * and it checks that a stored map whose ver no longer matches loses its folder.
 */
package ne.sc.scadj.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.map.MapDatabaseHelper;
import ne.sc.scadj.map.ScadjMapDetailActivity;
import ne.sc.scadj.map.ScadjMapFullSreenActivity;
import ne.sc.scadj.map.ScadjMapNewActivity;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends ResourceTestBase {

	private static ListView loadedMaps(Activity a) throws InterruptedException {
		// The pull-to-refresh wrapper holds the real ListView; the wait ends once both rows of the
		// served list are in its adapter.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_scadj_map)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return list;
	}

	private static File mapDir(Activity a, String id) {
		// For id 1 this is the external files directory plus /.sc2/map/1, the folder the screens
		// download into.
		return new File(a.getExternalFilesDir(null) + "/.sc2/map/" + id);
	}

	@Test
	public void mapDetailDownloadsItsPictureToTheMapFolderAndFullScreenShowsTheBigOne() throws Exception {
		ScadjMapNewActivity a = openFromResourceCentre(R.id.item_2_map, ScadjMapNewActivity.class);
		ListView list = loadedMaps(a);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("荒原", text(row, R.id.map_name));
		list.performItemClick(row, 0, 0);

		ScadjMapDetailActivity d = startNext(a, ScadjMapDetailActivity.class);
		View v = d.getWindow().getDecorView();
		assertEquals("荒原", text(v, R.id.ivTitleName));
		assertEquals("地图尺寸：136x136", text(v, R.id.map_sm_txt1));
		assertEquals("适用人数：2", text(v, R.id.map_sm_txt2));
		assertEquals("对战类型：1v1", text(v, R.id.map_sm_txt3));
		ImageView small = (ImageView) d.findViewById(R.id.map_tag);
		// A drawable alone is not enough: the loading view must also be gone before the file is
		// checked.
		waitFor(() -> small.getDrawable() != null && d.findViewById(R.id.add_loading).getVisibility() == View.GONE);
		assertTrue(new File(mapDir(d, "1"), "mapdetail/1_s.png").isFile());
		assertTrue(requested("/blzapp/cms/sc2app/map/1_s.png"));

		small.performClick();
		ScadjMapFullSreenActivity f = startNext(d, ScadjMapFullSreenActivity.class);
		assertEquals("荒原", text(f.getWindow().getDecorView(), R.id.full_screen_title));
		ImageView big = (ImageView) f.findViewById(R.id.map_image_full_screen);
		waitFor(() -> big.getDrawable() != null);
		// The 64-pixel width tells the big picture from the small one.
		assertEquals(64, big.getDrawable().getIntrinsicWidth());
		assertTrue(new File(mapDir(f, "1"), "mapfullscreen/1_b.png").isFile());
	}

	@Test
	public void theListIsCachedPerVersionAndAChangedMapLosesItsDownloadedFolder() throws Exception {
		ScadjMapNewActivity a = Robolectric.buildActivity(ScadjMapNewActivity.class).setup().get();
		loadedMaps(a);
		assertTrue(requested("/blzapp/cms/sc2app/map.json"));

		// same version: the list comes from the cache
		ne.sc.scadj.server.StubServer.start();
		// StubServer.start() begins an empty request log, so the check below sees only this second
		// visit.
		loadedMaps(Robolectric.buildActivity(ScadjMapNewActivity.class).setup().get());
		assertFalse(requested("/blzapp/cms/sc2app/map.json"));

		// both maps have downloaded pictures; the cache knew map 1 in an older ver
		assertTrue(new File(mapDir(a, "1"), "mapdetail").mkdirs() && new File(mapDir(a, "2"), "mapdetail").mkdirs());
		ContentValues old = new ContentValues();
		old.put("ver", "1");
		// Marks map 1's cached row with ver 1, while map 2 keeps its own.
		new MapDatabaseHelper(a).getWritableDatabase().update("scadj_map", old, "_id = ?", new String[] {"1"});
		// A changed map version makes the next screen reload the list instead of using the cache.
		PreferenceStore.putValue(ScadjMapNewActivity.mapVersionKey, "2");
		loadedMaps(Robolectric.buildActivity(ScadjMapNewActivity.class).setup().get());
		// Deletion can lag behind the list loading, so it is awaited; map 2's folder must survive.
		waitFor(() -> !mapDir(a, "1").exists());
		assertTrue(mapDir(a, "2").isDirectory());
	}
}
