/*
 * Static helpers for the app's external storage folder, free-space and size checks, recursive
 * deletion, decoding a bitmap from a file, reading this package's version, and starting the
 * package installer or another installed app. The methods are independent: none keeps state, and
 * each catches its own lookup failures and returns a default value, except createDirectory and
 * launchApp.
 */
package ne.sc.scadj.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class FileUtil {
    /**
     * Built once when the class loads, from the external storage root. The trailing slash lets
     * callers append a file name directly, as installApk expects of its rootDir.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scadj/";

    public static boolean hasEnoughSpace() {
        // Compares against the 35 MiB floor. getAvailableBytes returns 0 when the volume cannot be
        // read, so an unreadable volume reports false.
        return getAvailableBytes() >= MIN_FREE_BYTES;
    }

    /**
     * Returns true only if every delete in the tree succeeded. A path that does not exist returns
     * false.
     */
    public static boolean deleteRecursively(File file) {
        boolean ok = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                // Children go first because a directory can only be removed once it is empty.
                // Using &= keeps the loop going after a failure, so as much as possible is deleted
                // while the false result is still remembered.
                for (File child : file.listFiles()) {
                    ok &= deleteRecursively(child);
                }
                ok &= file.delete();
            }
            if (file.isFile()) {
                ok &= file.delete();
            }
            if (!ok) {
                Log.e(null, "Delete failed;");
            }
            return ok;
        } else {
            Log.e(null, "File does not exist.");
            return false;
        }
    }

    /**
     * 1024 * 1024 * 35 = 36,700,160 bytes. The L suffixes keep the product in long arithmetic.
     */
    private static final long MIN_FREE_BYTES = 1024L * 1024L * 35L;

    public static long getAvailableBytes() {
        File file = Environment.getExternalStorageDirectory();
        String path = file.toString();
        try {
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSize();
            long availBlocks = fs.getAvailableBlocks();
            // availBlocks is a long, so the product is computed as a long. For example, 1,000,000
            // blocks of 4096 bytes gives 4,096,000,000, which would not fit in an int.
            return availBlocks * blockSize;
        } catch (RuntimeException e) {
            // StatFs throws IllegalArgumentException for an unusable path. That is reported as
            // zero free bytes rather than thrown.
            return 0L;
        }
    }

    /**
     * 判断目录大小，返回单位为MB。
     */
    public static double getSizeMb(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                double sum = 0.0d;
                for (File each : file.listFiles()) {
                    // Sums recursively. Each file contributes length / 1024 / 1024, so a
                    // 3,145,728-byte file adds 3.0. A missing path adds 0.
                    sum += getSizeMb(each);
                }
                return sum;
            } else {
                return (1.0d * file.length() / 1024 / 1024);
            }
        } else {
            return 0.0d;
        }
    }

    /**
     * 读取给定文件并将其转成图片对象。
     */
    public static Bitmap decodeBitmapFile(String filePath) {
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // Returns null when the file cannot be opened or the bytes are not a decodable image.
            // The stream is closed in finally on both paths.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static int getVersionCode(Context context) {
        int result = 0;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Falls back to 0 if this app's own package lookup fails. getVersionName falls back to
            // null in the same case.
            result = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getVersionName(Context context) {
        String result = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 调出安装apk的窗口。
     */
    public static void installApk(Context context, String rootDir, String apkName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the last name part of apkName is used, as returned by
        // NetworkUtils.getFileNameFromUrl. rootDir must end with a separator, as ROOT_DIR does.
        String fileName = rootDir + NetworkUtils.getFileNameFromUrl(apkName);
        File apkFile = new File(fileName);

        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Targets the installer activity explicitly by package and class instead of letting the
        // system choose a handler.
        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        context.startActivity(intent);
    }

    /** 判断程序是否已安装。 */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (NameNotFoundException ex) {
            // not installed.
        }
        return isInstalled;
    }

    /**
     * 判断给定path对应的文件是否存在。
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否有SD卡。
     */
    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isStorageAvailable() {
        // Performs the same mounted-state check as isStorageMounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * 创建目录。
     */
    public static void createDirectory(String dirPath) throws IOException {
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // The boolean result of mkdirs is not checked, so a directory that could not be
            // created is not reported to the caller.
            dirFile.mkdirs();
        }
    }

    /**
     * 启动一个App, 根据包名启动。
     */
    public static void launchApp(Context context, String packageName) throws NameNotFoundException {
        PackageInfo packageinfo;
        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException to the caller when the package is not installed.
        packageinfo = packageManager.getPackageInfo(packageName, 0);

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        PackageManager pManager = context.getPackageManager();
        List apps = pManager.queryIntentActivities(resolveIntent, 0);

        // The first launcher activity the package manager returns is used. If the package has
        // none, the method does nothing.
        ResolveInfo ri = apps.isEmpty() ? null : (ResolveInfo) apps.iterator().next();
        if (null != ri) {
            String sPackageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(sPackageName, className);

            intent.setComponent(componentName);
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
