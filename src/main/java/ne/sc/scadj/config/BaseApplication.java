package ne.sc.scadj.config;

import android.app.Application;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import c.q.b_2;

import com.netease.nis.bugrpt.CrashHandler;

import d.c.a.b.a.c.c_2;
import d.c.a.c.ImageLoader;
import d.c.a.c.ImageLoaderConfiguration;
import d.c.a.c.j.QueueProcessingType;

import app.common.PreferenceStore;

import ne.sc.scadj.R;
import ne.sc.scadj.util.AppUtils;
import ne.sc.scadj.util.ViewUtil;

public class BaseApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static BaseApplication instance = null;
    public static Animation loadingAnimation;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .R(3)
                .v()
                .E(new c_2())
                .P(QueueProcessingType.LIFO)
                .S()
                .t();

        ImageLoader.x().C(config);
    }

    @Override
    protected void attachBaseContext(Context base) {
        b_2.k(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code called later in onCreate can use getInstance.
        instance = this;
        // Loaded once and shared across the app through this static field.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        ViewUtil.initDisplayMetrics(this);
        // Opened before anything else in onCreate that uses PreferenceStore's static calls. Those
        // calls fail if the store has not been opened.
        new PreferenceStore(this).open();
        CrashHandler.init(getApplicationContext());
        com.netease.mobidroid.d_2.W(this, new com.netease.mobidroid.c_2().k(AppUtils.getMetaDataString(instance, "APP_CHANNEL")).g(true).f(false));
        // Configures the image loader before any later ImageLoader.x() call, such as the one in
        // AlertPopupDialog.
        initImageLoader(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
