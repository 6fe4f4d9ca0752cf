/*
 * Keeps per-resource version strings for maps, the tech tree, training, restraints and the unit
 * and building lists, read from PreferenceStore under fixed keys, so PreferenceStore.open must
 * have run first. fetchVersionsAsync downloads the combined version list on a new thread, parses
 * it with Gson into VersionAllBean and calls its save method; the getters report -1 for any key
 * not yet stored.
 */
package app.common;

import com.google.gson.Gson;

import ne.sc.scadj.beans.VersionAllBean;
import ne.sc.scadj.util.NetworkUtils;

public class VersionCache {

    //地图缓存在本地的版本号
    public static final String mapVersionKey = "map_version";
    //科技树本地版本
    public static final String treeVersionKey = "tree_version";
    //培训本地版本
    public static final String trainingVersionKey = "training_version";
    //约束信息
    public static final String restraintVersionKey = "restraint_version";
    //单位列表信息
    public static final String unitListVersionKey = "unit_list_version";

    public static final String buildingListVersionKey = "building_list_version";

    private VersionCache() {
    }

    public static void fetchVersionsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking download off the calling thread; nothing waits for or reports
                // its completion.
                loadVersionAll();
            }
        }).start();
    }

    public static String getBuildingListVersion() {
        return PreferenceStore.getStoredValue(buildingListVersionKey);
    }

    public static String getMapVersion() {
        return PreferenceStore.getStoredValue(mapVersionKey);
    }

    public static String getRestraintVersion() {
        return PreferenceStore.getStoredValue(restraintVersionKey);
    }

    public static String getTrainingVersion() {
        return PreferenceStore.getStoredValue(trainingVersionKey);
    }

    public static String getTreeVersion() {
        return PreferenceStore.getStoredValue(treeVersionKey);
    }

    public static String getUnitListVersion() {
        return PreferenceStore.getStoredValue(unitListVersionKey);
    }

    public static void loadVersionAll() {
        String sJson = NetworkUtils.httpGet(ApiUrls.versionAllJsonUrl);
        // A null body from httpGet counts as a failed fetch.
        if (sJson == null) {
            onSyncFailed();
            return;
        }
        VersionAllBean versionAll = null;
        Gson gson = new Gson();
        try {
            versionAll = gson.fromJson(sJson, VersionAllBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse exception leaves versionAll null, so the else branch below calls
            // onSyncFailed once more.
            onSyncFailed();
        }
        if (versionAll != null) {
            versionAll.save();
        } else {
            onSyncFailed();
        }
    }

    /**
     * Has an empty body, so a failure changes no state and the versions already stored stay in
     * place.
     */
    private static void onSyncFailed() {
    }


}
