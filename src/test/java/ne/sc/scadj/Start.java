/*
 * Walks the app from its launcher activity to MainActivity in Robolectric. Each round builds and
 * sets up the activity named by the current intent, stops the previous one, runs the main looper
 * until the app starts another activity, and screenshots the screen. If nothing is started in
 * time, userGoesOn swipes the screen's ViewPager to its last page and taps a button there. Every
 * write shares the shots counter, so file names are numbered in capture order.
 */
package ne.sc.scadj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import ne.sc.scadj.server.StubServer;

/**
 * The start (mvn -q test -Dtest=Start): starts the stand-in server, launches the manifest's
 * LAUNCHER activity in Robolectric and, as a phone would, starts each activity the app starts
 * until the main screen shows. Prints each activity and writes a PNG of each screen (and of each
 * dialog over it) to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	/**
	 * Reaching this activity ends the walk after its screenshot.
	 */
	private static final String MAIN = "ne.sc.scadj.activity.MainActivity";
	private final File screens = new File("target/screens");
	private Application app;
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer.start();
		screens.mkdirs();
		// Empties the output folder so only this run's numbered screens remain.
		for (File f : screens.listFiles()) {
			f.delete();
		}
		app = RuntimeEnvironment.getApplication();
		System.out.println("server " + System.getProperty("scadj.server"));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> previous = null;
		while (intent != null) {
			// The component's class name is loaded as an Activity subclass to build the next
			// controller.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start, postCreate and resume and makes its
			// window visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			if (previous != null) {
				// The previous screen is paused and stopped only after the next one is up, as on a
				// device. It is destroyed only if it called finish.
				previous.pause().stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
				}
			}
			previous = controller;
			Activity activity = controller.get();
			System.out.println("activity: " + type.getName());
			boolean main = type.getName().equals(MAIN);
			// The main screen gets 5 s to load before its shot. Other screens get 1.5 s, then
			// another 5 s, and only then the user action.
			Intent next = run(main ? 5000 : 1500);
			shot(activity);
			if (main) {
				break;
			}
			if (next == null) {
				next = run(5000);
			}
			if (next == null) {
				next = userGoesOn(activity);
			}
			intent = next;
		}
		System.out.println(shots + " screens in " + screens.getPath());
	}

	/** Runs the main looper for up to ms; returns the first activity the app starts meanwhile. */
	private Intent run(long ms) throws InterruptedException {
		// Polls by wall-clock time in 50ms steps so work on other threads has time to post back to
		// the main looper.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// Idles once more so callbacks posted while the next activity was being started
				// run before it is built.
				ShadowLooper.idleMainLooper();
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** A screen that waits for the user: swipe its pager to the end and tap the button there. */
	private Intent userGoesOn(Activity activity) throws Exception {
		ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
		if (pager == null) {
			return null;
		}
		// Jumps to the last page without animation, so the scroll position is final after one
		// idle.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		ShadowLooper.idleMainLooper();
		shot(activity);
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The page whose left edge equals the pager's scroll offset is the one on screen.
			if (child.getLeft() == pager.getScrollX()) {
				page = child;
			}
		}
		// The first visible Button on that page, in depth-first order, is the one tapped.
		Button button = find(page, Button.class);
		System.out.println("user: swipes to the last page and taps \"" + button.getText() + "\"");
		button.performClick();
		return run(5000);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Visibility is checked only on the match, so children of a hidden group are still
		// searched. The first match in pre-order wins.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void shot(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		write(activity.getWindow().getDecorView(), name);
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// && binds before ||, so a dialog is written when it is showing and has either no
			// owner or this activity as owner.
			if (d.isShowing() && d.getOwnerActivity() == null || d.isShowing() && d.getOwnerActivity() == activity) {
				write(d.getWindow().getDecorView(), name + "-dialog" + (++n));
			}
		}
	}

	private void write(View view, String name) throws Exception {
		// A view that was never laid out has no size and is skipped, since createBitmap rejects
		// zero dimensions.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Example: the third capture, a dialog over MainActivity, is written as
		// 03-MainActivity-dialog1.png.
		File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen " + file.getPath());
	}
}
