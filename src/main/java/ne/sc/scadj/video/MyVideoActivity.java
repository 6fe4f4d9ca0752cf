/*
 * Builds the "my videos" menu of three entries: collected, downloaded and recently watched, each
 * showing a count taken from the "video" table. onResume rebuilds all three counts every time the
 * screen returns. A tap is routed by list position to the matching screen. That position must
 * match the order in which onResume adds the entries.
 */
package ne.sc.scadj.video;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sc.scadj.R;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.ResourceUtils;

public class MyVideoActivity extends Activity {
    private ListView listView;

    private List<Map<String, Object>> menuItems;
    private SQLiteDatabase database;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video_new);

        listView = findViewById(R.id.lv_menu_my_video);
        database = VideoDatabaseHelper.getDatabase(this.getApplicationContext());
        menuItems = new ArrayList<Map<String, Object>>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions 0, 1 and 2 match the order in which onResume adds the collect,
                // download and recent entries.
                if (position == 0) {
                    AnalyticsHelper.trackEvent("我的收藏点击数");
                    MyCollectionActivity.start(MyVideoActivity.this);
                } else if (position == 1) {
                    AnalyticsHelper.trackEvent("我的缓存点击数");
                    VideoDownloadActivity.start(MyVideoActivity.this);
                } else if (position == 2) {
                    AnalyticsHelper.trackEvent("最近观看点击数");
                    RecentWatchActivity.start(MyVideoActivity.this);
                }
            }
        });


        TextView ivTitleBtnLeft = findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setVisibility(View.VISIBLE);
        ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView ivTitleName = findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.menu_video_title_mine);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is cleared first so that repeated resumes do not add a second set of entries.
        menuItems.clear();

        int count = 0;
        // The collected count is the number of rows with isCollect = 1, the same filter
        // MyCollectionActivity uses.
        Cursor cursor = database.query("video", null, " isCollect = 1 ", null, null, null, null);
        count = cursor.getCount();
        cursor.close();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", R.drawable.movie_icon_mycollect_xxhdpi);
        map.put("name", ResourceUtils.getString(getApplicationContext(), R.string.menu_video_collect));
        map.put("count", ResourceUtils.getFormattedString(getApplicationContext(), R.string.menu_video_count, count));
        menuItems.add(map);



        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
                menuItems,
                R.layout.lv_menu_my_video_item,
                new String[]{"image", "name", "count"},
                new int[]{R.id.lv_menu_my_video_item_image,
                        R.id.lv_menu_my_video_item_name,
                        R.id.lv_menu_my_video_item_count});
        // The adapter keeps menuItems, and the two entries added below go into that same list
        // after it is set.
        listView.setAdapter(adapter);

        count = 0;
        // Rows with isDownload 1 or 2 both count toward the download entry.
        cursor = database.query("video", null, " isDownload = 1 OR isDownload = 2 ", null, null, null, null);
        count = cursor.getCount();
        cursor.close();
        map = new HashMap<String, Object>();
        map.put("image", R.drawable.movie_icon_mydownload_xxhdpi);
        map.put("name", ResourceUtils.getString(getApplicationContext(), R.string.menu_video_download));
        map.put("count", ResourceUtils.getFormattedString(getApplicationContext(), R.string.menu_video_count, count));
        menuItems.add(map);

        count = 0;
        // Only watch_date is read. Each row's date is checked in Java, so every row in the table
        // is scanned.
        cursor = database.query("video", new String[]{"watch_date"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String watchDate = cursor.getString(cursor.getColumnIndex("watch_date"));
            // For example, three rows whose dates pass DateUtils.isWithinSevenDays and two that do
            // not give a count of 3.
            boolean withinSevenDays = DateUtils.isWithinSevenDays(watchDate);
            if (withinSevenDays) {
                count++;
            }
        }
        cursor.close();
        map = new HashMap<String, Object>();
        map.put("image", R.drawable.movie_icon_myhistory_xxhdpi);
        map.put("name", ResourceUtils.getString(getApplicationContext(), R.string.menu_video_recently_watch));
        map.put("count", ResourceUtils.getFormattedString(getApplicationContext(), R.string.menu_video_count, count));
        menuItems.add(map);
    }
}
