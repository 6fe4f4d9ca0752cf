/*
 * Fills three public race lists, which BuildingAdapter reads directly. They come from the local
 * buildinglist table, or from a download of ApiUrls.buildingListJsonUrl when the versions
 * disagree. Each load replaces the lists with new ones from BuildingListDao and passes those same
 * objects to the callback. A failed download falls back to whatever the table holds. A successful
 * one goes to SoldierJsonParser.parseBuildingList, and then the table is read again.
 */
package ne.sc.scadj.model3.buildingv2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import ne.sc.scadj.beans.BuildingBean;

import org.apache.http.Header;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;
import app.net.AsyncHttpHelper;
import ne.sc.scadj.model3.soldierv2.SoldierJsonParser;

public class BuildingListLoader {
    public static String BUILDING_LIST_VERSION_KEY = "buildingListVersion";
    public ArrayList<BuildingBean> terranBuildings = new ArrayList<>();
    public ArrayList<BuildingBean> protossBuildings = new ArrayList<>();
    public ArrayList<BuildingBean> zergBuildings = new ArrayList<>();
    Context context;

    public BuildingListLoader(Context ctx) {
        this.context = ctx;
    }

    String label = "";

    public void loadBuildings(BuildingListCallback callback) {
        // Use the stored lists when the saved version matches the current one; otherwise download them
        if (PreferenceStore.getStoredValue(BUILDING_LIST_VERSION_KEY).compareTo(
                VersionCache.getBuildingListVersion()) == 0
                && !PreferenceStore.getStoredValue(BUILDING_LIST_VERSION_KEY).equals("-1")
                && !VersionCache.getBuildingListVersion().equals("-1")) {
            // compareTo returning 0 means the strings are equal, and a stored or current version
            // of -1 sends the call to the download branch. For example, stored 3 and current 3 are
            // read locally, while stored 3 and current 4 are downloaded. With a null callback this
            // branch does nothing and the lists stay as they were.
            if (callback != null) {
                terranBuildings = BuildingListDao.getInstance(context).getTerranBuildings();
                protossBuildings = BuildingListDao.getInstance(context).getProtossBuildings();
                zergBuildings = BuildingListDao.getInstance(context).getZergBuildings();
                callback.onLoaded(terranBuildings, protossBuildings, zergBuildings);
            }
        } else {
            AsyncHttpHelper.getUrl(ApiUrls.buildingListJsonUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Offline fallback: stored rows are served even though their version did not
                    // match, and an empty table ends in onEmpty.
                    if (BuildingListDao.getInstance(context).hasBuildings()) {
                        if (callback != null) {
                            terranBuildings = BuildingListDao.getInstance(context).getTerranBuildings();
                            protossBuildings = BuildingListDao.getInstance(context).getProtossBuildings();
                            zergBuildings = BuildingListDao.getInstance(context).getZergBuildings();
                            callback.onLoaded(terranBuildings, protossBuildings, zergBuildings);
                        }
                    } else {
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String json = new String(bytes);
                    // Unlike the local branch, parsing runs even when the callback is null.
                    SoldierJsonParser.parseBuildingList(json, context);
                    if (callback != null) {
                        terranBuildings = BuildingListDao.getInstance(context).getTerranBuildings();
                        protossBuildings = BuildingListDao.getInstance(context).getProtossBuildings();
                        zergBuildings = BuildingListDao.getInstance(context).getZergBuildings();
                        // All three races need at least one row; if a download leaves any race
                        // empty, the result is onEmpty even though the other lists are filled.
                        if (terranBuildings.size() > 0 && protossBuildings.size() > 0 && zergBuildings.size() > 0) {
                            callback.onLoaded(terranBuildings, protossBuildings, zergBuildings);
                        } else {
                            callback.onEmpty();
                        }
                    }
                }
            });
        }
    }
}
