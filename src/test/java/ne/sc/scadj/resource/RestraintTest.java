/*
 * Drives RestraintActivity: enemy units are picked in the grid, yingdui opens a dialog whose
 * ListView holds ResultBean rows, and the two race WheelViews are turned by synthetic drags. tap
 * and picked each build a fresh row through getView, and picked reads the selection from whether
 * that row's top view is visible. showResults collects every row of the dialog and then dismisses
 * it.
 */
package ne.sc.scadj.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.beans.ResultBean;
import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.model3.restraint.RestraintActivity;
import wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class RestraintTest extends ResourceTestBase {

	/** Drags the wheel up by the given number of items and lets go. */
	private static void scrollWheel(WheelView wheel, int items) {
		// Each item is dragged in four steps of a quarter item height, so the finger travels items
		// × h; with h = 40 and items = 2, eight moves of 10 px take y from 200 to 120.
		int h = wheel.getChildAt(0).getHeight();
		// A zero height means the wheel is not laid out, and the drag would move nothing.
		assertTrue(h > 0);
		long t = SystemClock.uptimeMillis();
		float y = 200;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < items * 4; i++) {
			y -= h / 4f;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void tap(GridView grid, int position) {
		// The position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static boolean picked(GridView grid, int position) {
		// A fresh view from getView reflects the adapter's current picks rather than a stale row.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.top).getVisibility() == View.VISIBLE;
	}

	private static List<ResultBean> showResults(RestraintActivity a) {
		a.findViewById(R.id.yingdui).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		List<ResultBean> rows = new ArrayList<ResultBean>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((ResultBean) list.getAdapter().getItem(i));
		}
		dialog.dismiss();
		return rows;
	}

	/**
	 * Space-joined ids with the trailing space trimmed, for example 101 102 105.
	 */
	private static String ids(List<SoldierBean> beans) {
		StringBuilder sb = new StringBuilder();
		for (SoldierBean b : beans) {
			sb.append(b.getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void counterCalculatorShowsTheCountersOfThePickedEnemyUnits() throws Exception {
		RestraintActivity a = openFromResourceCentre(R.id.item_1_bx, RestraintActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 5 && "4".equals(PreferenceStore.getStoredValue("RestraintGsonModel_VERSION")));

		// first run: the two guide masks, once
		View mask = a.findViewById(R.id.mask_race);
		// Both masks show once; dismissing them stores true under mask_race_Flag.
		assertEquals(View.VISIBLE, mask.getVisibility());
		mask.performClick();
		a.findViewById(R.id.mask_second).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.mask_second).getVisibility());
		assertEquals("true", PreferenceStore.getStoredValue("mask_race_Flag"));

		// nothing picked
		a.findViewById(R.id.yingdui).performClick();
		// With nothing picked, yingdui shows an alert instead of the results dialog.
		assertEquals("请选择对方兵种", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// at most four: a fifth pick replaces the fourth; a second tap unpicks
		for (int i = 0; i < 5; i++) {
			tap(grid, i);
		}
		// Taps 0 to 4 pick 0, 1, 2 and 3, then the fifth tap replaces 3 with 4.
		assertTrue(picked(grid, 0) && picked(grid, 2) && !picked(grid, 3) && picked(grid, 4));
		tap(grid, 0);
		assertTrue(!picked(grid, 0));
		List<ResultBean> rows = showResults(a);
		// Picks 1, 2 and 4 remain and give three rows, the first for enemy 102.
		assertEquals(3, rows.size());
		assertEquals("102", rows.get(0).enemy.getId());
		assertEquals("105", ids(rows.get(0).recomend));

		// the enemy wheel on Z: the grid shows their units, the picks are gone
		scrollWheel((WheelView) a.findViewById(R.id.enemy), 2);
		// Turning the wheel by two items clears the picks and shows two units.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(!picked(grid, 0) && !picked(grid, 1));
		tap(grid, 1);
		tap(grid, 0);
		rows = showResults(a);
		assertEquals(3, rows.size());
		// NORMAL rows come first, and the closing row has type RECOMEND.
		assertEquals("NORMAL", rows.get(0).type);
		assertEquals("302", rows.get(0).enemy.getId());
		assertTrue(rows.get(0).enemy.getImgurl().endsWith("/img/302.png"));
		assertEquals("101 102 105", ids(rows.get(0).recomend));
		assertEquals("103 104", ids(rows.get(1).recomend));
		assertEquals("RECOMEND", rows.get(2).type);
		assertEquals("104 105", ids(rows.get(2).recomend));

		// our wheel on P: the protoss counters
		scrollWheel((WheelView) a.findViewById(R.id.us), 1);
		rows = showResults(a);
		assertEquals("202", ids(rows.get(0).recomend));
		assertEquals("201 202", ids(rows.get(2).recomend));
	}
}
