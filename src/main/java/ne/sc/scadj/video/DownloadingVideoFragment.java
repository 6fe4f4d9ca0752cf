/*
 * Lists the video rows whose isDownload column is 1 and lets a long press delete one after
 * confirmation; the downloaded fragment does the same for isDownload 2. onCreateView inflates the
 * layout and finds the list and empty view. onActivityCreated creates the shared list, database
 * handle and adapter, runs the first loadVideos and registers the adapter's long-press callback.
 * Rows here have no click action. loadVideos, which the hosting activity also calls when its
 * broadcast arrives, depends on onActivityCreated having run.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter.MyVideoDownloadAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;

public class DownloadingVideoFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private MyVideoDownloadAdapter adapter;
    private List<VideoMovieNew> videos;
    private LinearLayout emptyView;
    private SQLiteDatabase database;

    /**
     * Removes vmn through VideoCacheUtils, shows the empty view if no item is left in the list,
     * and refreshes the adapter; the confirm handler follows it with a full reload.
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
     * Runs from onCreateView, after inflation, because both lookups search rootView.
     */
    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_my_video_download);
        emptyView = (LinearLayout)rootView.findViewById(R.id.menu_video_download);
    }

    private void showDeleteDialog(int pos) {
        // Confirming removes this row and reloads; cancel, back or a touch outside closes the
        // dialog and leaves the row alone.
        final VideoMovieNew target = videos.get(pos);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Shown first so that the custom layout set on the window next replaces the AlertDialog's
        // own content.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.video_delete_dialog);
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
        bindViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videos = new ArrayList<>();
        database = VideoDatabaseHelper.getDatabase(getActivity());
        // Long presses come from the adapter's own callback with the row's position, not from a
        // ListView listener, and that position indexes the videos list.
        adapter = new MyVideoDownloadAdapter(getActivity(), videos);
        listView.setAdapter(adapter);
        loadVideos();
        adapter.setLongClickListener(new MyVideoDownloadAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                showDeleteDialog(position);
            }
        });
    }

    public void loadVideos() {
        videos.clear();
        // Every row with isDownload equal to 1 is read with all columns; the empty view is decided
        // from the row count before the rows are copied.
        Cursor cursor = database.query(
                "video",
                null,
                " isDownload = 1 ",
                null,
                null,
                null,
                null);
        if (cursor.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        while (cursor.moveToNext()) {
            VideoMovieNew vmn = new VideoMovieNew();
            VideoCacheUtils.fillMovieFromCursor(cursor, vmn);
            videos.add(vmn);
        }
        // The cursor is closed once all rows are copied, and the refilled list then goes to the
        // adapter.
        cursor.close();
        adapter.setItems(videos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
