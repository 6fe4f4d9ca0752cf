/*
 * Process-wide setup that runs when the app process starts. attachBaseContext installs MultiDex
 * first. onCreate then stores the singleton, preloads the shared loading rotation animation, sets
 * up display metrics and opens PreferenceStore. After that it registers the crash handler and the
 * event tracker and configures ImageLoader. getInstance returns null until onCreate has run.
 */
package ne.sc.scadj.config;

import android.app.Application;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.multidex.MultiDex;

import com.netease.nis.bugrpt.CrashHandler;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import app.common.PreferenceStore;

import ne.sc.scadj.R;
import ne.sc.scadj.util.AppUtils;
import ne.sc.scadj.util.ViewUtil;

public class BaseApplication extends Application {

    /**
     * Set in onCreate and never cleared afterwards.
     */
    private static BaseApplication instance = null;
    public static Animation loadingAnimation;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Image threads run at priority 3, memory holds one size per image, disk cache file names are
     * MD5 hashes, and the newest queued request is served first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed in attachBaseContext so their classes can load
        // before onCreate or any other component code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        ViewUtil.initDisplayMetrics(this);
        // Opened at startup so later components, such as AlertPopupDialog, can read and write
        // stored values.
        new PreferenceStore(this).open();
        CrashHandler.init(getApplicationContext());
        // Uses instance, so it must stay after the assignment above; the channel comes from the
        // APP_CHANNEL meta-data, and uploads are automatic on any network.
        com.netease.mobidroid.DATracker.getInstance(this, new com.netease.mobidroid.TrackerConfig().setAppChannel(AppUtils.getMetaDataString(instance, "APP_CHANNEL")).setAutoUploadEnabled(true).setWifiOnlyUpload(false));
        // Configures the image loader before any later ImageLoader.getInstance() call, such as the one in
        // AlertPopupDialog.
        initImageLoader(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }
}
