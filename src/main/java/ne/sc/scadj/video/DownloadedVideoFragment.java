/*
 * Lists the video rows whose isDownload column is 2 and lets the user open one or delete it.
 * onCreateView inflates the layout and wires the list's click and long-click handlers.
 * onActivityCreated then builds the list, database handle and adapter and runs the first
 * loadVideos. loadVideos clears the one shared videos list, refills it from the database and hands
 * it to the adapter. A long press opens a confirm dialog whose confirm button removes the row
 * through VideoCacheUtils and reloads. loadVideos relies on onActivityCreated having run, since it
 * uses the list, database and adapter created there.
 */
package ne.sc.scadj.video;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter.VideoMovieAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;

public class DownloadedVideoFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private VideoMovieAdapter adapter;
    private List<VideoMovieNew> videos;
    private LinearLayout emptyView;
    private SQLiteDatabase database;

    /**
     * Time in milliseconds of the last accepted item click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    /**
     * Removes vmn through VideoCacheUtils, then sets the empty view's visibility from the list
     * size left after that call and gives the list to the adapter; the confirm handler reloads
     * from the database right after.
     */
    private void deleteVideo(VideoMovieNew vmn) {
        VideoCacheUtils.removeDownload(videos, vmn, database);
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(videos);
    }

    /**
     * Looks up the list and empty view in rootView, so it must run after the layout is inflated;
     * returning true from the long-press handler keeps the press from also firing the item click.
     */
    private void bindListeners() {
        listView = (ListView) rootView.findViewById(R.id.lv_my_video_download);
        emptyView = (LinearLayout)rootView.findViewById(R.id.menu_video_download);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // ignore clicks within one second of the previous one
                if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                    // Only an accepted click moves the timestamp: with one accepted at 5000 ms, a
                    // click at 5800 is dropped and one at 6100 is accepted, since 1100 ms have
                    // passed since 5000.
                    lastClickTime = System.currentTimeMillis();
                } else {
                    return;
                }
                // Positions outside the list are dropped here rather than passed to get, which
                // would throw.
                if (position < 0 || position >= videos.size()) {
                    return;
                }
                VideoMovieNew vmn = videos.get(position);
                String type = vmn.getType();
                // Type "3" opens the video detail screen and type "1" the article detail screen;
                // any other type does nothing.
                if (type.equals("3")) {
                    VideoDetailActivity.start(getActivity(), vmn);
                } else if (type.equals("1")) {
                    ArticleDetailActivity.start(getActivity(), vmn);
                }
            }
        });

    }

    private void showDeleteDialog(int pos) {
        final VideoMovieNew target = videos.get(pos);
        // Confirming deletes the row and reloads; cancel, back or a touch outside closes the
        // dialog and leaves the row alone.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dialog is shown before its window gets the custom layout, so that layout replaces
        // the AlertDialog's own content instead of being replaced by it.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.video_delete_dialog);
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView title = (TextView)window.findViewById(R.id.video_delete_dialog_title);
        title.setText("是否确认清除视频缓存");
        TextView confirm = (TextView)window.findViewById(R.id.video_delete_dialog_confirm);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the row was taken when the dialog opened, so a reload meanwhile cannot change it;
                // the list is read again, so a reloaded copy of the row goes too.
                deleteVideo(target);
                loadVideos();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloading, container, false);
        bindListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is created once and the same instance is cleared and refilled on each load, so
        // the adapter built on it keeps holding the current data.
        videos = new ArrayList<>();
        database = VideoDatabaseHelper.getDatabase(getActivity());
        adapter = new VideoMovieAdapter(videos, getActivity());
        listView.setAdapter(adapter);
        loadVideos();
    }

    public void loadVideos() {
        videos.clear();
        Cursor cursor = database.query(
                                   "video",
                                   null,
                                   " isDownload = 2 ",
                                   null,
                                   null,
                                   null,
                                   null);
        // The empty view is set from the cursor's row count before any row is read.
        if (cursor.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Each row becomes a new VideoMovieNew filled by VideoCacheUtils.fillMovieFromCursor,
        // added in the cursor's order.
        while (cursor.moveToNext()) {
            VideoMovieNew vmn = new VideoMovieNew();
            VideoCacheUtils.fillMovieFromCursor(cursor, vmn);
            videos.add(vmn);
        }
        cursor.close();
        adapter.setItems(videos);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
