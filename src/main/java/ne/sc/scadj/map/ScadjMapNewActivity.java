/*
 * Shows the list of maps, opens a detail screen when a row is tapped, and keeps a SQLite copy of
 * the list. onCreate opens the writable database and calls initViews, which starts a loading
 * spinner and calls loadMaps. When the stored version matches the current map version, loadMaps
 * reads the table directly. Otherwise it fetches JSON asynchronously: the success handler parses
 * the JSON into maps and rewrites the table, and the failure handler falls back to the table.
 * Every path shares the maps list and the database, and onDestroy closes the database, which the
 * network callbacks check before using it.
 */
package ne.sc.scadj.map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.bean.MapData;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.pullrefresh.PullToRefreshBase;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.FileUtil;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ToastUtil;
import ne.sc.scadj.util.ViewUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScadjMapNewActivity extends Activity {
    /**
     * A single list instance is created in onCreate. Every loader clears and refills it in place,
     * and row clicks index into it by position.
     */
    private List<MapData> maps;
    private ListView listView;
    private PullToRefreshListView pullRefreshList;
    private SQLiteDatabase database;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Preference key holding the content version saved after the last parse that produced entries;
     * a stored "-1" means the cache is not used.
     */
    public static String mapVersionKey = "myMapVersion";
    private MapDataAdapter adapter;

    /**
     * Replaces the contents of maps with every row of the scadj_map table in query order, reading
     * each column by name. An empty table leaves maps empty.
     */
    private void loadCachedMaps() {
        maps.clear();
        Cursor cursor = database.query("scadj_map", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String ver = cursor.getString(cursor.getColumnIndex("ver"));
            String miaoshu = cursor.getString(cursor.getColumnIndex("miaoshu"));
            String yaodian = cursor.getString(cursor.getColumnIndex("yaodian"));
            String size = cursor.getString(cursor.getColumnIndex("size"));
            String cap = cursor.getString(cursor.getColumnIndex("cap"));
            String list_url = cursor.getString(cursor.getColumnIndex("list_url"));
            String small_url = cursor.getString(cursor.getColumnIndex("small_url"));
            String big_url = cursor.getString(cursor.getColumnIndex("big_url"));

            MapData mapData = new MapData();
            mapData.setId(id);
            mapData.setName(name);
            mapData.setVer(ver);
            mapData.setMiaoshu(miaoshu);
            mapData.setYaodian(yaodian);
            mapData.setSize(size);
            mapData.setCap(cap);
            mapData.setBig_url(big_url);
            mapData.setSmall_url(small_url);
            mapData.setList_url(list_url);
            maps.add(mapData);
        }
        cursor.close();
    }

    private void loadMaps() {
        // The cache is used only when the current map version from VersionCache compares equal to
        // the stored value and the stored value is not "-1". For example, stored 5 and current 5
        // reads the table, while stored 4 and current 5 fetches.
        boolean shouldUseCache =
                VersionCache.getMapVersion().compareTo(
                        PreferenceStore.getStoredValue(mapVersionKey)) == 0
                        && !PreferenceStore.getStoredValue(mapVersionKey).equals(
                        "-1");
        if (!shouldUseCache) {
            // The fetch returns at once and its handler runs later, so the loading views stay up
            // until one of the callbacks below hides them.
            NetworkUtils.asyncGet(ApiUrls.mapJsonUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int status, Header[] headers, byte[] content, Throwable error) {
                    // onDestroy may already have closed the database by the time the response
                    // arrives; returning here skips every query and every view update.
                    if (!database.isOpen()) {
                        return;
                    }
                    loadCachedMaps();

                    // On failure the adapter is replaced only when the table had rows. With no
                    // rows, a toast saying data could not be fetched appears and any earlier
                    // adapter stays in place.
                    if (maps.size() == 0) {
                        ToastUtil.showTextToast(ScadjMapNewActivity.this, "获取数据失败");
                    } else {
                        adapter = new MapDataAdapter(maps, getApplicationContext());
                        listView.setAdapter(adapter);
                    }

                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (loadingImage != null) {
                        loadingImage.clearAnimation();
                    }
                }

                @Override
                public void onSuccess(int status, Header[] headers, byte[] content) {
                    if (!database.isOpen()) {
                        return;
                    }
                    String jsonString = new String(content);
                    // parseMapObject refills maps. When it got entries, it also rewrites the table
                    // and stores the new version; otherwise it reloads maps from the table.
                    parseMapObject(jsonString);
                    if (maps.size() == 0) {
                        ToastUtil.showTextToast(ScadjMapNewActivity.this, "获取数据失败");
                    }
                    // Unlike the failure path, this path sets an adapter even for an empty list,
                    // after showing the toast.
                    adapter = new MapDataAdapter(maps, getApplicationContext());
                    listView.setAdapter(adapter);
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (loadingImage != null) {
                        loadingImage.clearAnimation();
                    }
                }
            });

        } else {
            loadCachedMaps();

            if (maps.size() == 0) {
                ToastUtil.showTextToast(ScadjMapNewActivity.this, "获取数据失败");
            } else {
                adapter = new MapDataAdapter(maps, getApplicationContext());
                listView.setAdapter(adapter);
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (loadingImage != null) {
                loadingImage.clearAnimation();
            }
        }

    }

    private File resolveMapDir(String id) {
        // Each map's files live in a subdirectory of this base named by the map id.
        File base = new File(getExternalFilesDir(null) + "/.sc2/map/");
        File dir = new File(base, id);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            // Canonical paths resolve ".." segments, so an id such as "../x" lands outside the
            // base and the method returns null. The trailing separator makes the base itself and
            // siblings such as ".sc2/mapx" fail the prefix test. An IOException also leads to
            // null.
            if (dir.getCanonicalPath().startsWith(basePath)) {
                return dir;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a bare JSON array of map objects. getString throws on any missing key, which ends the
     * loop and skips the table rewrite, leaving maps holding only the entries read so far.
     */
    private void parseMapArray(String jsonString) {
        maps.clear();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                String ver = jsonArray.getJSONObject(i).getString("ver");
                String miaoshu = jsonArray.getJSONObject(i).getString("miaoshu");
                String yaodian = jsonArray.getJSONObject(i).getString("yaodian");
                String size = jsonArray.getJSONObject(i).getString("size");
                String cap = jsonArray.getJSONObject(i).getString("cap");
                String list_url = jsonArray.getJSONObject(i).getString("list_url");
                String small_url = jsonArray.getJSONObject(i).getString("small_url");
                String big_url = jsonArray.getJSONObject(i).getString("big_url");

                Cursor cursor = database.query("scadj_map",
                        null, " _id = ? ", new String[]{id}, null, null, null);
                if (cursor.moveToNext()) {
                    String localVer = cursor.getString(cursor.getColumnIndex("ver"));
                    if (localVer != null) {
                        // Versions compare as strings, so the directory is deleted only when the
                        // remote ver sorts after the stored one. For example, "2" against "10"
                        // counts as newer because '2' sorts after '1'.
                        if (ver.compareTo(localVer) > 0) {
                            // delete old
                            new Thread(new Runnable() {
                                public void run() {
                                    File dir = resolveMapDir(id);
                                    if (dir != null) {
                                        FileUtil.deleteRecursively(dir);
                                    }
                                }
                            }).start();
                        }
                    }
                }
                cursor.close();

                MapData mapData = new MapData();
                mapData.setId(id);
                mapData.setName(name);
                mapData.setVer(ver);
                mapData.setMiaoshu(miaoshu);
                mapData.setYaodian(yaodian);
                mapData.setSize(size);
                mapData.setCap(cap);
                mapData.setList_url(list_url);
                mapData.setSmall_url(small_url);
                mapData.setBig_url(big_url);
                maps.add(mapData);
            }

            // save to db
            database.delete("scadj_map", null, null);
            for (MapData d : maps) {
                ContentValues cv = new ContentValues();
                cv.put("_id", d.getId());
                cv.put("name", d.getName());
                cv.put("ver", d.getVer());
                cv.put("miaoshu", d.getMiaoshu());
                cv.put("yaodian", d.getYaodian());
                cv.put("size", d.getSize());
                cv.put("cap", d.getCap());
                cv.put("big_url", d.getBig_url());
                cv.put("list_url", d.getList_url());
                cv.put("small_url", d.getSmall_url());
                database.insert("scadj_map", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an object whose "content" array holds the maps and whose "version" string is saved
     * once entries are stored. The opt getters return "" for a missing key instead of throwing. A
     * missing "content" array or a non-object element yields null, and the resulting exception
     * ends in loadCachedMaps.
     */
    private void parseMapObject(String jsonString) {
        maps.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.optJSONArray("content");

            String content_version = jsonObject.optString("version");

            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.optJSONObject(i).optString("id");
                String name = jsonArray.optJSONObject(i).optString("name");
                String ver = jsonArray.optJSONObject(i).optString("ver");
                String miaoshu = jsonArray.optJSONObject(i).optString("miaoshu");
                String yaodian = jsonArray.optJSONObject(i).optString("yaodian");
                String size = jsonArray.optJSONObject(i).optString("size");
                String cap = jsonArray.optJSONObject(i).optString("cap");
                String list_url = jsonArray.optJSONObject(i).optString("list_url");
                String small_url = jsonArray.optJSONObject(i).optString("small_url");
                String big_url = jsonArray.optJSONObject(i).optString("big_url");

                Cursor cursor = database.query("scadj_map",
                        null, " _id = ? ", new String[]{id}, null, null, null);
                if (cursor.moveToNext()) {
                    String localVer = cursor.getString(cursor.getColumnIndex("ver"));
                    if (localVer != null) {
                        // Here any difference in ver, newer or older, deletes the map's local
                        // directory; parseMapArray instead requires the remote ver to sort higher.
                        if (ver.compareTo(localVer) != 0) {
                            // delete old
                            new Thread(new Runnable() {
                                public void run() {
                                    File dir = resolveMapDir(id);
                                    if (dir != null) {
                                        FileUtil.deleteRecursively(dir);
                                    }
                                }
                            }).start();
                        }
                    }
                }
                cursor.close();

                MapData mapData = new MapData();
                mapData.setId(id);
                mapData.setName(name);
                mapData.setVer(ver);
                mapData.setMiaoshu(miaoshu);
                mapData.setYaodian(yaodian);
                mapData.setSize(size);
                mapData.setCap(cap);
                mapData.setList_url(list_url);
                mapData.setSmall_url(small_url);
                mapData.setBig_url(big_url);
                maps.add(mapData);
            }

            // An empty "content" array leaves the table and the stored version unchanged, and maps
            // is refilled from the cached rows instead.
            if (maps.size() > 0) {

                // save to db
                database.delete("scadj_map", null, null);
                for (MapData d : maps) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", d.getId());
                    cv.put("name", d.getName());
                    cv.put("ver", d.getVer());
                    cv.put("miaoshu", d.getMiaoshu());
                    cv.put("yaodian", d.getYaodian());
                    cv.put("size", d.getSize());
                    cv.put("cap", d.getCap());
                    cv.put("big_url", d.getBig_url());
                    cv.put("list_url", d.getList_url());
                    cv.put("small_url", d.getSmall_url());
                    database.insert("scadj_map", null, cv);
                }

                // Because the version is stored after the rows are written, a later loadMaps with
                // an equal VersionCache value reads this table instead of fetching.
                PreferenceStore.putValue(mapVersionKey, content_version);
            } else {
                loadCachedMaps();
            }

        } catch (Exception e) {
            // Any parse or database error discards partial results by reloading maps from the
            // table.
            e.printStackTrace();
            loadCachedMaps();
        }
    }

    private void initViews() {
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.lv_scadj_map);
        loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        // The layout is hidden and then shown again before the spinner starts, so the loading view
        // is visible from here until loadMaps hides it.
        loadingLayout.setVisibility(View.GONE);
        loadingImage = (ImageView) findViewById(R.id.add_loading_turn);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(BaseApplication.loadingAnimation);

        TextView leftButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        leftButton.setVisibility(View.VISIBLE);
        TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScadjMapNewActivity.this.finish();
            }
        });
        ivTitleName.setText("地图分析");

        pullRefreshList.setPullRefreshEnabled(false);
        pullRefreshList.setPullLoadEnabled(false);
        pullRefreshList.setScrollLoadEnabled(false);

        listView = pullRefreshList.getRefreshableView();
        configureListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes maps directly. Each adapter in this class is built over
                // this same list, so the order matches.
                MapData mapData2Pass = maps.get(position);
                Intent intent = new Intent(view.getContext(), ScadjMapDetailActivity.class);
                intent.putExtra("mapData", mapData2Pass);
                startActivity(intent);
                // Reports an analytics event named after the map, followed by the word for map.
                AnalyticsHelper.trackEvent(""+mapData2Pass.getName()+"地图");
            }
        });

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // When the cache is stale, loadMaps only starts an asynchronous fetch, so the
                // refresh is marked complete before any network result arrives.
                loadMaps();
                pullRefreshList.onPullDownRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // This initial load needs listView, loadingLayout and loadingImage assigned above, because
        // both the cached path and the network path update them.
        loadMaps();
    }

    private void configureListView(ListView listView) {
        // The divider drawable is removed but a 6 dp gap is kept between rows, with 12 dp side
        // padding and a transparent cache hint and selector.
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setDividerHeight(ViewUtil.dpToPx(6.0F));
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        listView.setPadding(ViewUtil.dpToPx(12.0F), 0, ViewUtil.dpToPx(12.0F), 0);
        listView.setSelector(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scadj_map);
        // maps and database must both be ready before initViews, because initViews calls loadMaps,
        // which reads the table and fills this list.
        maps = new ArrayList<MapData>();
        // getWritableDatabase creates or upgrades the scadj_map table through MapDatabaseHelper
        // when it is first opened.
        database = new MapDatabaseHelper(getApplicationContext())
                .getWritableDatabase();
        initViews();

    }

    @Override
    protected void onDestroy() {
        // After this close, pending network callbacks see isOpen() return false and exit without
        // touching the table or the views.
        database.close();
        super.onDestroy();
    }
}
