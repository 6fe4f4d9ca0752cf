/*
 * Lists every item the user has collected, newest watched first, and lets them open or uncollect
 * it. The list is rebuilt from the "video" table on each onResume, so changes made in a detail
 * screen show up on return. A tap opens the matching detail screen based on the item's type. A
 * long press asks for confirmation and then clears isCollect for that row. The in-memory list is
 * the same one held by the adapter, so list positions and adapter rows stay in step.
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

public class MyCollectionActivity extends Activity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout emptyView;

    private List<VideoMovieNew> videoList;
    private VideoMovieAdapter adapter;
    private SQLiteDatabase database;

    /**
     * Clears the flag only when the row still exists; otherwise the list is left as it is. The
     * empty view and the adapter are refreshed either way.
     */
    private void removeFromCollection(VideoMovieNew selectVideoMovie) {
        Cursor cursor = database.query("video", null, " _id = ? ", new String[]{selectVideoMovie.getId()}, null, null, null);
        if (cursor.moveToNext()) {
            ContentValues data = new ContentValues();
            data.put("isCollect", "0");
            database.update("video", data, " _id = ? ", new String[]{selectVideoMovie.getId()});
            // Removing the entry from videoList keeps the screen in step with the database without
            // running the query again.
            videoList.remove(selectVideoMovie);
        }
        cursor.close();
        if (videoList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(videoList);
    }

    private void initViews() {
        TextView ivTitleBtnLeft = findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setVisibility(View.VISIBLE);
        ivTitleBtnLeft.setOnClickListener(this);
        TextView ivTitleName = findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.menu_video_collect);

        emptyView = findViewById(R.id.menu_video_none);
        listView = findViewById(R.id.lv_my_video);
        // This list is given to the adapter and also read by position in the click handlers, so it
        // must stay in the same order as the rows shown.
        videoList = new ArrayList<VideoMovieNew>();
        database = VideoDatabaseHelper.getDatabase(this.getApplicationContext());
        adapter = new VideoMovieAdapter(videoList, MyCollectionActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VideoMovieNew videoMovie = videoList.get(position);
                String type = videoMovie.getType();
                // Type "3" opens the video screen and "1" opens the article screen; items of any
                // other type do nothing when tapped.
                if (type.equals("3")) {
                    VideoDetailActivity.start(MyCollectionActivity.this, videoMovie);
                } else if (type.equals("1")) {
                    ArticleDetailActivity.start(MyCollectionActivity.this, videoMovie);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    private void showDeleteDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dialog is shown before its window content is replaced, so the custom layout replaces
        // the default one already in place.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.video_delete_dialog);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView textTips = window.findViewById(R.id.video_delete_dialog_title);
        textTips.setText("是否确认清除最近浏览记录");
        TextView textConfirm = window.findViewById(R.id.video_delete_dialog_confirm);
        textConfirm.setText(R.string.confirm);
        textConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by position only when confirm is tapped, using the list as
                // it stands at that moment.
                VideoMovieNew selectVideoMovie = videoList.get(position);
                removeFromCollection(selectVideoMovie);
                dialog.dismiss();
            }
        });

        TextView textCancel = window.findViewById(R.id.video_delete_dialog_cancel);
        textCancel.setText(R.string.cancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void loadCollection() {
        videoList.clear();
        // Only rows whose isCollect is 1 are loaded, with the most recently watched first.
        Cursor cursor = database.query("video", null, " isCollect = 1 ", null, null, null, " watch_date desc ");
        if (cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        while (cursor.moveToNext()) {
            VideoMovieNew videoMovie = new VideoMovieNew();
            // Each row is copied into a new bean by VideoCacheUtils, and the beans are added in
            // cursor order.
            VideoCacheUtils.fillMovieFromCursor(cursor, videoMovie);
            videoList.add(videoMovie);
        }
        cursor.close();
        adapter.setItems(videoList);
    }

    public static void start(Activity context) {
        if (context != null)  {
            Intent intent = new Intent(context, MyCollectionActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                this.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_list);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, rather than once in onCreate, picks up collect changes made in the
        // screens this one opens.
        loadCollection();
    }

}
