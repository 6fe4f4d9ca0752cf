package ne.sc.scadj.tactics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import ne.sc.scadj.R;
import ne.sc.scadj.activity.MainActivity;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.training.TrainingTabFragment;

/** Shared steps of the tactics tests. */
class TacticsSupport {

	static void start() throws Exception {
		StubServer.start();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds (at most ~10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** The tactics tab of the main screen. */
	static TrainingTabFragment tab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_tab_first).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TrainingTabFragment) {
				return (TrainingTabFragment) f;
			}
		}
		return null;
	}

	/** The pull-to-refresh list of the race shown now. */
	static PullToRefreshListView shown(TrainingTabFragment tab) {
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (!f.isHidden() && f.getView() != null) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.scslistv2);
			}
		}
		return null;
	}

	static ListView shownList(TrainingTabFragment tab) {
		PullToRefreshListView shown = shown(tab);
		return shown == null ? null : shown.getRefreshableView();
	}

	static void pickRace(TrainingTabFragment tab, int radioId) {
		tab.getView().findViewById(radioId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Paths of the stand-in server's requests that start with prefix. */
	static int requests(String prefix) {
		int n = 0;
		for (String r : StubServer.requests()) {
			if (r.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	static void scrollToEnd(ListView list) {
		scrollTo(list, rows(list) - 1);
	}

	/** Back at the top, a finger drags the list down and lets go. */
	static void pullDown(PullToRefreshListView pull) {
		scrollTo(pull.getRefreshableView(), 0);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Number of tactic rows (the load-more footer left out). */
	static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row the user sees at position i. */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
