/*
 * Shows the recently watched videos and lets the user open one or clear it from the history.
 * onCreate sets the layout, and initViews creates the records list, database handle and adapter
 * and wires the click handlers. onResume then calls loadRecords, so the list is rebuilt each time
 * the screen comes to the front. loadRecords keeps the rows whose watch_date
 * DateUtils.isWithinSevenDays accepts, sorted by watch_date descending. A confirmed long press
 * clears the chosen row's watch_date through removeRecord. The title bar's left button closes the
 * screen.
 */
package ne.sc.scadj.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.ToastUtil;

public class RecentWatchActivity extends Activity implements View.OnClickListener {

    private LinearLayout emptyView;
    private ListView listView;
    private VideoMovieAdapter adapter;
    private List<VideoMovieNew> records;
    private SQLiteDatabase database;

    /**
     * vmn must be the instance held in records so List.remove finds it. The row is kept and only
     * its watch_date is cleared, so it leaves the history but keeps its favourite and download
     * state. When no row matches the id, records stays as it is, but the adapter is still
     * refreshed and the toast still shows.
     */
    private void removeRecord(VideoMovieNew vmn) {
        // The id query only tests whether the row exists; the update below writes to the same id.
        Cursor cursor = database.query("video", null, " _id = ? ", new String[] {vmn.getId()}, null, null, null);
        if (cursor.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("watch_date", "");
            database.update("video", cv, " _id = ? ", new String[] {vmn.getId()});
            records.remove(vmn);
            if (records.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        cursor.close();
        adapter.setItems(records);
        ToastUtil.showTextToast(getApplicationContext(), "已删除");
    }

    private void initViews() {

        // The title bar's left button is shown and routed to onClick, which finishes the activity.
        TextView tvLeft = (TextView) this.findViewById(R.id.ivTitleBtnLeft);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) this.findViewById(R.id.ivTitleName);
        tvTitle.setText(R.string.menu_video_recently_watch);

        emptyView = (LinearLayout)findViewById(R.id.menu_video_none);
        listView = (ListView) findViewById(R.id.lv_my_video);
        // records, database and adapter are created here in onCreate, before onResume first runs
        // loadRecords, which needs all three.
        records = new ArrayList<>();
        database = VideoDatabaseHelper.getDatabase(getApplicationContext());
        adapter = new VideoMovieAdapter(records, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes records directly; type "3" opens the video detail screen, type
                // "1" the article screen, and other types do nothing.
                VideoMovieNew vmn = records.get(position);
                String type = vmn.getType();
                if (type.equals("3")) {
                    VideoDetailActivity.start(RecentWatchActivity.this, vmn);
                } else if (type.equals("1")) {
                    ArticleDetailActivity.start(RecentWatchActivity.this, vmn);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so the item click does not also fire.
                showDeleteDialog(position);
                return true;
            }
        });
    }

    private void showDeleteDialog(int pos) {
        // Only the position is kept; the record is looked up when confirm is pressed, so it is
        // whatever records holds at that index then.
        final int position = pos;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Shown before the window gets the custom layout, so that layout replaces the
        // AlertDialog's own content.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.video_delete_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView title = (TextView)window.findViewById(R.id.video_delete_dialog_title);
        title.setText("是否确认清除最近浏览记录");
        TextView confirm = (TextView)window.findViewById(R.id.video_delete_dialog_confirm);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoMovieNew vmn = records.get(position);
                removeRecord(vmn);
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView)window.findViewById(R.id.video_delete_dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void loadRecords() {
        records.clear();
        // All video rows are read, ordered by the watch_date text descending, and filtered one by
        // one in Java.
        Cursor cursor = database.query(
                "video",
                null,
                null,
                null,
                null,
                null," watch_date desc ");
        // count ends equal to the number of kept records and sets the empty view after the loop,
        // unlike the download fragments, which use the cursor's row count.
        int count = 0;
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("watch_date"));
            // only keep records whose watch date passes the date check
            if (DateUtils.isWithinSevenDays(date)) {
                VideoMovieNew vmn = new VideoMovieNew();
                VideoCacheUtils.fillMovieFromCursor(cursor, vmn);
                records.add(vmn);
                count++;
            }
        }
        cursor.close();
        if (count > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(records);
    }

    /**
     * A null activity is ignored, so callers need not check it.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, RecentWatchActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_watch_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rebuilds the history whenever the screen returns to the front, such as
        // after coming back from a detail screen opened from this list.
        loadRecords();
    }

}
