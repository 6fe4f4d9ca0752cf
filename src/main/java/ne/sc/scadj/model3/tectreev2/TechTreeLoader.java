/*
 * Caches three race-specific tech tree image URLs and their version in PreferenceStore. load
 * answers from the cache when the stored version equals VersionCache's tree version and neither is
 * "-1". Otherwise it downloads the JSON from ApiUrls.treeJsonUrl, stores it via parseResponse and
 * reports through a TreeLoadListener. A failed download or parse still counts as success if URLs
 * remain; onError comes only when any of the three keys holds "-1". getImageUrl then picks one URL
 * by TechnologyTreeActivity.selectedTab.
 */
package ne.sc.scadj.model3.tectreev2;

import com.loopj.android.http.AsyncHttpResponseHandler;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;

import app.net.AsyncHttpHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechTreeLoader {

    public static String VERSION_KEY = "techtreeVersion";
    public static String TERR_IMG_KEY = "TtechtreeIMG";
    public static String PROT_IMG_KEY = "PtechtreeIMG";
    public static String ZERG_IMG_KEY = "ZtechtreeIMG";

    public String currentImageUrl;

    /**
     * Set by parseResponse when the JSON cannot be read, and checked right after it in the
     * download handler.
     */
    private boolean parseFailed;

    /**
     * Tab 0 reads the terr key, 1 prot, and any other value zerg; the result is also kept in
     * currentImageUrl.
     */
    public String getImageUrl() {
        int selectedTab = TechnologyTreeActivity.selectedTab;
        if(selectedTab == 0) {
            currentImageUrl = PreferenceStore.getStoredValue(TERR_IMG_KEY);
        } else if(selectedTab == 1) {
            currentImageUrl = PreferenceStore.getStoredValue(PROT_IMG_KEY);
        } else {
            currentImageUrl = PreferenceStore.getStoredValue(ZERG_IMG_KEY);
        }
        return currentImageUrl;
    }

    public void parseResponse(String response) {
        parseFailed = false;
        try {
            JSONObject json = new JSONObject(response);
            JSONArray content = json.getJSONArray("content");

            boolean valueError = false;

            // Any race other than terr or prot, even a missing one, is stored under the zerg key.
            // An empty URL is still stored but flags the reply.
            for(int i = 0; i < content.length(); i++) {
                JSONObject item = content.optJSONObject(i);
                String race = item.optString("race");
                String url = item.optString("image_url");

                if(url.equals("")) {
                    valueError = true;
                }

                if(race.equals("terr")) {
                    PreferenceStore.putValue(TERR_IMG_KEY, url);
                } else if(race.equals("prot")) {
                    PreferenceStore.putValue(PROT_IMG_KEY, url);
                } else {
                    PreferenceStore.putValue(ZERG_IMG_KEY, url);
                }
            }

            // The version is saved only when every URL was non-empty, so a reply with a gap is
            // fetched again on the next load.
            if(!valueError) {
                String version = json.optString("version");
                PreferenceStore.putValue(VERSION_KEY, version);
            }

        } catch (JSONException e) {
            parseFailed = true;
            e.printStackTrace();
        }

    }

    public void load(final TreeLoadListener listener) {
        // compareTo == 0 is plain string equality; "-1" on either side forces a download.
        if(PreferenceStore.getStoredValue(VERSION_KEY).compareTo(VersionCache.getTreeVersion()) == 0 &&
                !PreferenceStore.getStoredValue(VERSION_KEY).equals("-1") &&
                !VersionCache.getTreeVersion().equals("-1")) {
            if(listener != null) {
                listener.onSuccess();
            }
        } else {
            AsyncHttpHelper.getUrl(ApiUrls.treeJsonUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] binaryData) {
                    String response = new String(binaryData);
                    parseResponse(response);
                    // A reply that does not parse is treated like a failed download.
                    if(parseFailed) {
                        onFailure(statusCode, headers, binaryData, null);
                    } else if(listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes,
                                      Throwable throwable) {

                    // A key still holding "-1" means no usable image for that race; otherwise the
                    // cached URLs are reported as success.
                    if(PreferenceStore.getStoredValue(TERR_IMG_KEY).equals("-1")
                            || PreferenceStore.getStoredValue(PROT_IMG_KEY).equals("-1")
                            || PreferenceStore.getStoredValue(ZERG_IMG_KEY).equals("-1")) {
                        if(listener != null) {
                            listener.onError();
                        }
                    } else {
                        if(listener != null) {
                            listener.onSuccess();
                        }
                    }
                }
            });
        }
    }
}
