/*
 * Follows a tactic from the training tab into its detail screen and then into the voice
 * simulation. The simulation's sounds live in a private SoundPool inside the SoundManager
 * singleton; pool() reads it so the tests can report loads and check which sounds were played.
 * Robolectric's shadow pool does not finish loads by itself, so the tests report the zerg_tip load
 * by hand before the loading cover hides. Each simulation must be stopped or run to its end before
 * the next test, because the SoundManager singleton outlives the activity.
 */
package ne.sc.scadj.tactics;

import static ne.sc.scadj.tactics.TacticsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.TrainingBean;
import ne.sc.scadj.game.play.GameItemAdapter;
import ne.sc.scadj.game.play.SoundManager;
import ne.sc.scadj.model1.activity.SCSListDetailV2;
import ne.sc.scadj.model1.activity.VoiceTorialV2Activity;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.training.TrainingTabFragment;

@RunWith(RobolectricTestRunner.class)
public class TacticDetailTest {

	@Before
	public void setUp() throws Exception {
		// Runs the shared TacticsSupport start before every test, so each one begins from the same
		// training tab.
		start();
	}

	@Test
	public void theDetailShowsTheTacticAndItsCounters() throws Exception {
		final TrainingTabFragment tab = tab();
		waitFor(() -> rows(shownList(tab)) == 10);
		ListView list = shownList(tab);
		// Row 9 is the tenth terran tactic, 雷神推进, whose first counter is not on the cached first
		// page.
		list.performItemClick(row(list, 9), 9, 9);
		SCSListDetailV2 detail = Robolectric.buildActivity(SCSListDetailV2.class,
				shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
		assertEquals("雷神推进", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
		assertEquals("雷神推进：人族的一种战术。", ((TextView) detail.findViewById(R.id.content_zs)).getText().toString());
		assertEquals("注意雷神推进的运营节奏。", ((TextView) detail.findViewById(R.id.content_yd)).getText().toString());
		LinearLayout counters = (LinearLayout) detail.findViewById(R.id.restraint_content);
		assertEquals("地堡防守", ((TextView) counters.getChildAt(0)).getText().toString());

		// a counter tactic not in the cached first page: a notice, the detail stays
		counters.getChildAt(0).performClick();
		// For an uncached counter a dialog opens and the detail still shows the same tactic.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("雷神推进", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());

		// a cached one: its detail, and the simulation opens with it
		SCSListDetailV2 other = Robolectric.buildActivity(SCSListDetailV2.class,
				new Intent().putExtra("trainingBean", (TrainingBean) list.getAdapter().getView(0, null, list).getTag(R.drawable.about_0))).setup().get();
		((LinearLayout) other.findViewById(R.id.restraint_content)).getChildAt(0).performClick();
		// For a counter found among the cached tactics, the same screen swaps to that tactic's
		// detail instead of opening a new one.
		assertEquals("双兵营开局", ((TextView) other.findViewById(R.id.detail_name)).getText().toString());
		other.findViewById(R.id.btn_shownow).performClick();
		// The simulation receives the swapped tactic, not the one the screen was opened with; its
		// script has six steps.
		TrainingBean simulated = (TrainingBean) shadowOf(other).getNextStartedActivity().getSerializableExtra("trainingBean");
		assertEquals("双兵营开局", simulated.getName());
		assertEquals(6, simulated.getScript().size());
	}

	@Test
	public void theSimulationLoadsItsSoundsAndStepsThroughTheScript() throws Exception {
		final TrainingTabFragment tab = tab();
		// Switches to the third race list, which holds three tactics.
		pickRace(tab, R.id.menu_bugd_third);
		waitFor(() -> rows(shownList(tab)) == 3);
		ListView list = shownList(tab);
		list.performItemClick(row(list, 0), 0, 0);
		SCSListDetailV2 detail = Robolectric.buildActivity(SCSListDetailV2.class,
				shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.btn_shownow).performClick();
		final VoiceTorialV2Activity sim = Robolectric.buildActivity(VoiceTorialV2Activity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();

		assertEquals("速狗开局", ((TextView) sim.findViewById(R.id.game_title)).getText().toString());
		final ListView steps = (ListView) sim.findViewById(R.id.lv);
		final GameItemAdapter adapter = (GameItemAdapter) steps.getAdapter();
		assertEquals(5, adapter.getCount());
		View step = adapter.getView(1, null, steps);
		// Step 1 shows its start time as mm:ss, plus its name, hotkey and supply.
		assertEquals("00:02", ((TextView) step.findViewById(R.id.time)).getText().toString());
		assertEquals("王虫", ((TextView) step.findViewById(R.id.name)).getText().toString());
		assertEquals("快捷键:V", ((TextView) step.findViewById(R.id.item_key)).getText().toString());
		assertEquals("人口:14/23", ((TextView) step.findViewById(R.id.people)).getText().toString());
		// A step that names a unit more than once shows its count, here "x2".
		assertEquals("x2", ((TextView) adapter.getView(4, null, steps).findViewById(R.id.item_count)).getText().toString());

		// the sounds named by the script load into the pool, then the loading cover goes
		final SoundPool pool = pool();
		waitFor(() -> {
			if (SoundManager.getInstance().loaded) {
				// The cover hides only after the pool reports the tip sound loaded. The load is
				// reported on every poll once the manager says it is loaded.
				shadowOf(pool).notifyResourceLoaded(R.raw.zerg_tip, true);
			}
			return sim.findViewById(R.id.add_loading).getVisibility() == View.GONE;
		});

		// play: step 1's sound and popup, then after its 2 s the next step
		sim.findViewById(R.id.main_button_play).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Play shows step 0's popup, with the hotkey formatted as "快捷键：D".
		assertEquals("快捷键：D", ((TextView) popup.getContentView().findViewById(R.id.popwindow_key)).getText().toString());
		waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.drone));
		// the step's picture comes from the server
		waitFor(() -> StubServer.requests().contains("/blzapp/cms/sc2app/training/drone.png"));
		// After step 0's two seconds the selection moves to step 1 and the overlord sound plays.
		waitFor(() -> adapter.getSelectedIndex() == 1 && shadowOf(pool).wasResourcePlayed(R.raw.overlord));

		// picking the last step stops; played, it says its sounds and the closing tip, then ends
		steps.performItemClick(adapter.getView(4, null, steps), 4, 4);
		// Picking a step while playing stops playback, and the play button is tagged "stop".
		assertEquals("stop", sim.findViewById(R.id.main_button_play).getTag());
		sim.findViewById(R.id.main_button_play).performClick();
		waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.zergling) && shadowOf(pool).wasResourcePlayed(R.raw.zerg_tip));
		// After the last step and the closing tip, the selection returns to -1 and the button is
		// back at "stop".
		waitFor(() -> adapter.getSelectedIndex() == -1 && "stop".equals(sim.findViewById(R.id.main_button_play).getTag()));
	}

	@Test
	public void anUnknownSoundNameLoadsAndPlaysAsTheEmptySound() throws Exception {
		// Releasing first makes this simulation load its sounds from scratch rather than reuse a
		// previous test's pool.
		SoundManager.getInstance().release();
		TrainingBean bean = new Gson().fromJson("{'name':'未知','type':'zerg_tip','script':["
				+ "{'time':'0','name':'工蜂','sound':['no_such_sound','drone']},{'time':'5','name':'王虫','sound':['overlord']}]}", TrainingBean.class);
		final VoiceTorialV2Activity sim = Robolectric.buildActivity(VoiceTorialV2Activity.class,
				new Intent().putExtra("trainingBean", bean)).setup().get();
		final SoundPool pool = pool();
		waitFor(() -> {
			if (SoundManager.getInstance().loaded) {
				shadowOf(pool).notifyResourceLoaded(R.raw.zerg_tip, true);
			}
			return sim.findViewById(R.id.add_loading).getVisibility() == View.GONE;
		});
		sim.findViewById(R.id.main_button_play).performClick();
		// The unknown name is played as the empty sound, and the real sound after it in the same
		// step still plays.
		waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.empty) && shadowOf(pool).wasResourcePlayed(R.raw.drone));
		// stopped, so that its timer lets the next simulation run
		sim.findViewById(R.id.main_button_play).performClick();
		// Stopping ends the step timer, so it cannot fire into the next test's simulation.
		assertEquals("stop", sim.findViewById(R.id.main_button_play).getTag());
	}

	private static SoundPool pool() throws Exception {
		// soundPool is private in SoundManager, so reflection is the only way to reach the
		// instance whose shadow records loads and plays.
		Field f = SoundManager.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return (SoundPool) f.get(SoundManager.getInstance());
	}
}
