/*
 * Gets one building's detail, using a stored row when both its id and version match. Otherwise it
 * downloads resourceBaseUrl plus the id plus .json. A successful download goes to
 * SoldierJsonParser.saveBuildingDetail with the version and is then read back by id. A failed
 * download falls back to any stored copy for the race and id, even one of another version. Each
 * path ends in onLoaded or onEmpty, and the loaded bean is also kept in the public detail field.
 */
package ne.sc.scadj.model3.buildingv2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import app.common.ApiUrls;
import app.net.AsyncHttpHelper;
import ne.sc.scadj.model3.soldierv2.SoldierJsonParser;

public class BuildingDetailLoader {
    private String id;
    private String race;
    private Context context;
    public static String TECHNOLOGY_SPIRIT_KEY = "technologySpirtString";
    public BuildingDetailBean detail = new BuildingDetailBean();
    private String version;

    public BuildingDetailLoader(Context ctx, String race, String id, String version) {
        this.id = id;
        this.race = race;
        this.context = ctx;
        this.version=version;
    }

    public void load(BuildingDetailCallback callback) {
        if (!BuildingDetailDao.getInstance(context).hasDetail(id,version)) {
            // For id 42 the request goes to ApiUrls.resourceBaseUrl followed by 42.json.
            AsyncHttpHelper.getUrl(ApiUrls.resourceBaseUrl + id + ".json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (BuildingDetailDao.getInstance(context).existsForRace(race, id)) {
                        detail = BuildingDetailDao.getInstance(context).getById(id);
                        callback.onLoaded(detail);
                    } else {
                        callback.onEmpty();
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String json = new String(bytes);
                    SoldierJsonParser.saveBuildingDetail(json, context,version);
                    detail = BuildingDetailDao.getInstance(context).getById(id);
                    if (detail != null) {
                        callback.onLoaded(detail);
                    } else {
                        callback.onEmpty();
                    }
                }
            });
        } else {
            detail = BuildingDetailDao.getInstance(context).getById(id);
            callback.onLoaded(detail);
        }
    }
}
