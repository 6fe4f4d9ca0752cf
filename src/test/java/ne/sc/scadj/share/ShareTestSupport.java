/*
 * Registers fake installed apps with Robolectric's shadow package manager, and offers helpers for
 * tests in this package: reading a private static string by reflection, and pumping the main
 * looper. Tests call install before they build an activity that queries the package manager for
 * those apps. waitFor polls a condition and idles the main looper between sleeps.
 */
package ne.sc.scadj.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Puts the share target apps on the Robolectric device. */
public class ShareTestSupport {

	/** Installs a package signed with the given certificate (hex), with a launcher activity. */
	public static void install(String pkg, String certHex) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// A null certificate leaves the package with no signatures array at all.
		if (certHex != null) {
			info.signatures = new Signature[] {new Signature(certHex)};
		}
		shadowOf(pm).installPackage(info);
		// The launcher activity is always named after the package, for example
		// "com.tencent.mobileqq.Main", and gets a MAIN/LAUNCHER filter so launcher queries for the
		// package resolve to it.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	public static String staticString(String className, String field) throws Exception {
		java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// Passing null to get reads a static field. A field that is not a String throws
		// ClassCastException here.
		return (String) f.get(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 5 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// There are at most 100 passes of 50 ms, about 5 s. When time runs out it returns without
		// failing, unlike SplashGuideTest.waitFor, which asserts.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}
}
