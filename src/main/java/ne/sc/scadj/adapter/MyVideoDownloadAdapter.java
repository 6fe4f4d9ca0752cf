/*
 * Backs the list of cached and in-progress videos: each row reads its state from the `isDownload`
 * column of the "video" table. A downloading row shows a progress bar taken from the shared
 * `VideoDetailActivity.progressBars` map, and tapping it pauses or resumes through
 * `VideoDetailActivity.downloaders`. The static `downloadHandler` receives progress, error and
 * refresh messages, finds a row's status views by walking up from its progress bar, and on
 * completion marks the row finished in the database. In edit mode the checkboxes fill the static
 * `checkedMovies` list and update the owning activity's selection count.
 */
package ne.sc.scadj.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.ItemListAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.download.Downloader;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.ToastUtil;
import ne.sc.scadj.util.ViewUtil;
import ne.sc.scadj.video.MyVideoDownLoadActivity;
import ne.sc.scadj.video.VideoCacheUtils;
import ne.sc.scadj.video.VideoDetailActivity;

public class MyVideoDownloadAdapter extends ItemListAdapter<VideoMovieNew> {
	/**
	 * Used to start download tasks and the detail activity; kept beside the inherited `context`.
	 */
	private Context context2;

	/**
	 * Holds the holder of the row most recently bound by `createItemView`, not one per row; the
	 * listeners look up their views from the clicked view instead.
	 */
	private ViewHolder viewHolder;

	// 是否显示复选框
	public boolean editMode = false;

	// 选项中是否有未被选中的item
	public boolean canSelectAll = true;

	/**
	 * Static and replaced by an empty list in each constructor, so building a new adapter drops
	 * any earlier selection.
	 */
	public static List<VideoMovieNew> checkedMovies;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built in the constructors: a placeholder image for loading, empty URL and failure, memory
	 * and disk caching, and RGB_565 bitmaps.
	 */
	private DisplayImageOptions displayOptions;

	/**
	 * Set only by the four-argument constructor; `toggleMovieSelection` dereferences it, so
	 * selection needs an adapter built that way.
	 */
	private MyVideoDownLoadActivity activity;
	private ItemLongClickListener longClickListener;
	/**
	 * One decimal place, e.g. progress 37 of 120 gives 30.833 and prints "30.8".
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#0.0");

	/**
	 * The most recently constructed adapter; message 3 refreshes only this one.
	 */
	private static MyVideoDownloadAdapter currentAdapter;

	//Handler 更新下载进度
	public static Handler downloadHandler = new Handler() {

		// Dispatches on `msg.what`: 1 is a progress step, 2 a download error and 3 a list refresh.
		// Any other value is ignored.
		@Override

		public void handleMessage(Message msg) {
			DecimalFormat df = new DecimalFormat("#0.0");
			switch (msg.what) {
			case 1:
				// Payload order is URL, progress increment, save file name, video id, quality.
				Object[] params = (Object[]) msg.obj;

				String videoURL = (String) params[0];
				int incrementValue = (Integer) params[1];
				String saveFileName = (String) params[2];
				String videoId = (String) params[3];
				int quality = (Integer) params[4];

				// Bars are keyed by video id; with no bar for this id the message changes nothing.
				ProgressBar p = VideoDetailActivity.progressBars.get(videoId);
				if (p != null) {

					p.incrementProgressBy(incrementValue);

					// From the bar, two `LinearLayout` levels lead up to a `FrameLayout` whose
					// child 1 is the status text, so the item layout must keep that nesting and
					// child order.
					LinearLayout ll = (LinearLayout) p.getParent();
					if (ll != null) {
						LinearLayout ll2 = (LinearLayout) ll.getParent();
						FrameLayout frameLayout = (FrameLayout) ll2.getParent();
						TextView tv = (TextView) frameLayout.getChildAt(1);

						if (VideoDetailActivity.downloaders.get(videoId) != null) {

							if (VideoDetailActivity.downloaders.get(videoId).isRunning()) {
								// A zero max would divide by zero. For example, progress 450 of
								// max 1000 shows "45.0%".
								if (p.getMax() != 0) {
									tv.setText(
											ResourceUtils.getFormattedString(BaseApplication.getInstance(), R.string.download_state_percent, df
													.format(p.getProgress() * 100.0 / p.getMax())) + "%");
									tv.setTextColor(
											BaseApplication.getInstance().getResources().getColor(R.color.video_downloading_textColor));
								}
							}
						}
					}
					// 下载完成
					if (p.getMax() != 0 && p.getProgress() == p.getMax()) {

						// Completion is when progress equals a non-zero max. The row is marked
						// "2", the state `createItemView` shows as finished, and the chosen
						// quality is saved.
						SQLiteDatabase db = VideoDatabaseHelper.getDatabase(BaseApplication.getInstance());

						ContentValues values = new ContentValues();
						values.put("isDownload", "2");
						values.put("video_quality", quality);

						String whereClause = " _id = ? ";
						String[] whereArg = { videoId };
						db.update("video", values, whereClause, whereArg);

						VideoDetailActivity.progressBars.remove(videoId);

						// Both calls fetch the downloader through the map, so they must run before
						// its removal below.
						VideoDetailActivity.downloaders.get(videoId).finish(videoURL, videoId);
						VideoDetailActivity.downloaders.get(videoId).release();

						VideoDetailActivity.downloaders.remove(videoId);

						// The "notify_adapter" broadcast and the toast are sent only when the
						// application instance exists.
						if (BaseApplication.getInstance() != null) {

							Intent intent = new Intent();
							intent.setAction("notify_adapter");
							BaseApplication.getInstance().sendBroadcast(intent);

							Toast.makeText(BaseApplication.getInstance(), "下载完成！", Toast.LENGTH_SHORT).show();
						}
						Log.v("tags", "下载完成！");
					}

				}
				break;
			case 2:
				// Payload order is URL, save path, video id.
				Object[] objects = (Object[]) msg.obj;

				String videoURL2 = (String) objects[0];
				String savePath = (String) objects[1];
				String videoId2 = (String) objects[2];
				ProgressBar p2 = VideoDetailActivity.progressBars.get(videoId2);
				if (p2 != null) {
					LinearLayout ll = (LinearLayout) p2.getParent();
					if (ll != null) {
						LinearLayout ll2 = (LinearLayout) ll.getParent();
						FrameLayout frameLayout = (FrameLayout) ll2.getParent();

						TextView tv = (TextView) frameLayout.getChildAt(1);
						// Child 3 of the same `FrameLayout` is the state icon, reset to the
						// stopped image.
						ImageView imageView = (ImageView) frameLayout.getChildAt(3);
						tv.setText(
								ResourceUtils.getString(BaseApplication.getInstance(), R.string.download_state_download_error));
						tv.setTextColor(
								BaseApplication.getInstance().getResources().getColor(R.color.video_downloaded_textColor));
						imageView.setBackgroundResource(R.drawable.icon_video_me_cache_stop);

					}
				}
				// The error toast appears even when no bar is tracked for the id.
				Toast.makeText(BaseApplication.getInstance(), "下载异常", Toast.LENGTH_SHORT).show();
				Log.v("tags", "下载异常");
				break;
			case 3:
				// Falls through into `default`, which only breaks.
				if (currentAdapter != null) {
					currentAdapter.notifyDataSetChanged();
				}
			default:
				break;
			}
		}
	};

	/**
	 * Leaves `activity` null. Like the other constructor, it registers itself as `currentAdapter`
	 * and resets `checkedMovies`.
	 */
	public MyVideoDownloadAdapter(Context context, List<VideoMovieNew> mFeedItemList) {
		super(mFeedItemList, context);

		this.context2 = context;

		currentAdapter = this;

		checkedMovies = new ArrayList<VideoMovieNew>();

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.movie_pic_xxhdpi)
				.showImageForEmptyUri(R.drawable.movie_pic_xxhdpi).showImageOnFail(R.drawable.movie_pic_xxhdpi)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Also keeps the activity whose `selectedCount` and count text the selection toggle updates.
	 */
	public MyVideoDownloadAdapter(MyVideoDownLoadActivity activity, List<VideoMovieNew> mFeedItemList, Context context,
			SQLiteDatabase database) {
		super(mFeedItemList, context);

		this.activity = activity;
		this.context2 = context;

		currentAdapter = this;

		checkedMovies = new ArrayList<VideoMovieNew>();

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.movie_pic_xxhdpi)
				.showImageForEmptyUri(R.drawable.movie_pic_xxhdpi).showImageOnFail(R.drawable.movie_pic_xxhdpi)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View createItemView(final int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myvideo_download_new_item, null);

			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.my_video_downlload_img);
			viewHolder.coverImage2 = (ImageView) convertView.findViewById(R.id.my_video_downlload_img2);

			viewHolder.movieName = (TextView) convertView.findViewById(R.id.my_video_downlload_movie_name);

			viewHolder.stateText = (TextView) convertView.findViewById(R.id.my_video_downlload_state);
			viewHolder.stateImage = (ImageView) convertView.findViewById(R.id.my_video_downlload_state_img);
			viewHolder.progressLayout = (LinearLayout) convertView.findViewById(R.id.ll_my_video_downlload_progressbar);

			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.my_video_downlload_mycheckbox);
			viewHolder.checkBoxLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_ll_mycheckbox);
			viewHolder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_all_new_layout);
			viewHolder.downloadedLayout = (LinearLayout) convertView.findViewById(R.id.my_video_downlload_all_new_layout2);

			viewHolder.titleText = (TextView) convertView.findViewById(R.id.menu_video_movie_name);
			viewHolder.publisherText = (TextView) convertView.findViewById(R.id.menu_video_movie_publisher);
			viewHolder.labelText = (TextView) convertView.findViewById(R.id.menu_video_movie_label);
			viewHolder.videoLengthText = (TextView) convertView.findViewById(R.id.menu_video_movie_videoLength);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Captured for the checkbox listeners; the row click listener re-reads the item by
		// position instead.
		final VideoMovieNew movie = items.get(position);

		// Recycled rows keep the previous item's checkbox state, so it is set from
		// `movie.isChecked()` each time.
		if (editMode) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			if (movie.isChecked()) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}

		String title = movie.getTitle();

		viewHolder.movieName.setText(title);

		String contentID = movie.getId();

		String coverImgUrl = movie.getThumbnailUrl();

		String type = movie.getType();

		// Null when no downloader has been created for this video id.
		Downloader downloader = VideoDetailActivity.downloaders.get(contentID);

		imageLoader.displayImage(coverImgUrl, viewHolder.coverImage, displayOptions);

		imageLoader.displayImage(coverImgUrl, viewHolder.coverImage2, displayOptions);

		SQLiteDatabase mDatabase = VideoDatabaseHelper.getDatabase(BaseApplication.getInstance());

		Cursor cursor = mDatabase.query("video", new String[] { "isDownload" }, " _id = ?", new String[] { contentID },
				null, null, null);

		// Stays -1 when the table has no row for the id. 1 means started (running or paused), 2
		// means finished, and anything else shows the download layout with no progress.
		int d = -1;
		if (cursor.moveToNext()) {

			d = cursor.getInt(cursor.getColumnIndex("isDownload"));

		}
		cursor.close();

		// Clears what a recycled row may carry from another video (bar, mask, text, icon) before
		// this row's state is applied.
		ViewUtil.setBackgroundCompat(viewHolder.progressLayout, null);
		viewHolder.progressLayout.removeAllViews();
		viewHolder.stateText.setText("");
		viewHolder.stateImage.setBackgroundResource(R.drawable.icon_video_me_cache_stop);

		if (d == 1) {

			viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			viewHolder.downloadedLayout.setVisibility(View.GONE);

			// With state 1 but no downloader, the row keeps the cleared status text and stopped
			// icon.
			if (downloader != null) {
				ProgressBar progressBar = VideoDetailActivity.progressBars.get(contentID);

				// 如果运行中
				if (downloader.isRunning()) {

					// Each video has one bar view that may still sit in another row's layout. A
					// view can have only one parent, and `addView` throws `IllegalStateException`
					// otherwise, so the old parent is emptied first.
					if (progressBar != null) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

						if ((LinearLayout) progressBar.getParent() != null) {
							((LinearLayout) progressBar.getParent()).removeAllViews();
						}
						viewHolder.progressLayout.addView(progressBar, params);
					}

					// Does nothing when there is no bar.
					setPercentText(viewHolder.stateText, progressBar, R.string.download_state_ing);

					viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.video_downloading_textColor));

					viewHolder.stateImage.setBackgroundResource(R.drawable.icon_video_me_cache_start);

				} else {
					// A paused row shows a mask background and no bar, but the percent text still
					// comes from the bar if one exists.
					viewHolder.progressLayout.setBackgroundResource(R.drawable.movie_mask_bg);

					setPercentText(viewHolder.stateText, progressBar, R.string.download_state_pause);

					viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.video_downloaded_textColor));

					viewHolder.stateImage.setBackgroundResource(R.drawable.icon_video_me_cache_stop);
				}
			}

		} else if (d == 2) {
			viewHolder.downloadLayout.setVisibility(View.GONE);
			viewHolder.downloadedLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			viewHolder.downloadedLayout.setVisibility(View.GONE);
		}

		viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The database is queried again at click time because the handler may have changed
				// the state since the row was bound.
				final VideoMovieNew newVideoMovie = items.get(position);
				String contentID = newVideoMovie.getId();

				String type = newVideoMovie.getType();

				Downloader downloader = VideoDetailActivity.downloaders.get(contentID);
				ProgressBar progressBar = VideoDetailActivity.progressBars.get(contentID);

				int isDownload = -1;
				int quality = 0;
				SQLiteDatabase mDatabase = VideoDatabaseHelper.getDatabase(BaseApplication.getInstance());
				Cursor cursor = mDatabase.query("video", new String[] { "isDownload", "video_quality" }, " _id = ? ",
						new String[] { contentID }, null, null, null);
				if (cursor.moveToNext()) {
					isDownload = cursor.getInt(cursor.getColumnIndex("isDownload"));
					quality = cursor.getInt(cursor.getColumnIndex("video_quality"));
				}
				cursor.close();

				Log.v("tags", "isDownload" + isDownload);
				Log.v("tags", "video_quality" + quality);
				String videoUrl = "";
				// Quality 0, 1 or 2 picks the normal, middle or high URL; any other value leaves
				// the URL empty.
				if (quality == 0) {
					videoUrl = newVideoMovie.getVideoUrl();
				} else if (quality == 1) {
					videoUrl = newVideoMovie.getVideoUrl_middle();
				} else if (quality == 2) {
					videoUrl = newVideoMovie.getVideoUrl_high();
				}

				// `v` is the download layout, so these lookups stay inside the clicked row.
				TextView tv = (TextView) v.findViewById(R.id.my_video_downlload_state);
				ImageView imageView = (ImageView) v.findViewById(R.id.my_video_downlload_state_img);
				LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_my_video_downlload_progressbar);

				// 正在下载
				if (isDownload == 1) {
					// A running downloader is paused. A stopped one gets its bar re-attached and a
					// new `DownloadTask`. With no downloader, a task starts without attaching a
					// bar.
					if (downloader != null) {
						// 如果运行中
						if (downloader.isRunning()) {
							// 暂停下载
							VideoDetailActivity.downloaders.get(contentID).pause();
							setPercentText(tv, progressBar, R.string.download_state_pause);

							tv.setTextColor(context.getResources().getColor(R.color.video_downloaded_textColor));
							imageView.setBackgroundResource(R.drawable.icon_video_me_cache_stop);

						} else {// 取消暂停

							ViewUtil.setBackgroundCompat(linearLayout, null);
							linearLayout.removeAllViews();

							if (progressBar != null) {
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

								if ((LinearLayout) progressBar.getParent() != null) {
									((LinearLayout) progressBar.getParent()).removeAllViews();
								}

								linearLayout.addView(progressBar, params);
							}
							String name = NetworkUtils.getFileNameFromUrl(videoUrl);
							// The save path is the video cache directory plus the file name taken
							// from the chosen URL.
							String saveFileName = VideoCacheUtils.cacheDir + name;

							VideoDetailActivity.DownloadTask downloadTask = new VideoDetailActivity.DownloadTask(context2,
									downloadHandler);
							// Arguments in order: URL, save path, "1", type, id, quality as text;
							// the handler passed in receives this task's messages.
							downloadTask.execute(
									new String[] { videoUrl, saveFileName, "1", type, contentID, String.valueOf(quality) });

							setPercentText(tv, progressBar, R.string.download_state_ing);

							tv.setTextColor(context.getResources().getColor(R.color.video_downloading_textColor));
							imageView.setBackgroundResource(R.drawable.icon_video_me_cache_start);

						}
					} else {
						String name = NetworkUtils.getFileNameFromUrl(videoUrl);
						String saveFileName = VideoCacheUtils.cacheDir + name;

						VideoDetailActivity.DownloadTask downloadTask = new VideoDetailActivity.DownloadTask(context2,
								downloadHandler);
						downloadTask.execute(
								new String[] { videoUrl, saveFileName, "1", type, contentID, String.valueOf(quality) });

						setPercentText(tv, progressBar, R.string.download_state_ing);

						tv.setTextColor(context.getResources().getColor(R.color.video_downloading_textColor));
						imageView.setBackgroundResource(R.drawable.icon_video_me_cache_start);

					}

				} else if (isDownload == 2) {

					// Finished videos open the detail activity with flag 1.
					// `FLAG_ACTIVITY_NEW_TASK` lets `context2` start it even when it is not an
					// Activity.
					ToastUtil.showTextToast(context2, "跳转");
					Intent intent = new Intent(v.getContext(), VideoDetailActivity.class);
					intent.putExtra("videoMovie", newVideoMovie);
					intent.putExtra("flag", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context2.startActivity(intent);
				}
			}
		});

		// Returning true consumes the long press, so no click follows it.
		viewHolder.downloadLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (longClickListener != null) {
					longClickListener.onItemLongClick(position);
				}
				return true;
			}
		});

		// The checkbox and its surrounding layout both toggle. `findViewById` on the checkbox
		// itself returns the checkbox, so the lookup in the toggle works from either view.
		viewHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMovieSelection(movie, v);
			}
		});

		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMovieSelection(movie, v);
			}
		});

		final String movieName = movie.getTitle();

		viewHolder.titleText.setText(movieName);

		viewHolder.publisherText.setText(movie.getPublisher());

		String label = movie.getLabel();
		// Visibility is reset to visible first because a recycled row may have hidden it. A blank
		// label hides the view, the two named labels get their own colors, and any other label
		// gets a third.
		if (label != null) {
			viewHolder.labelText.setVisibility(View.VISIBLE);
			if (label.trim().equals("")) {
				viewHolder.labelText.setVisibility(View.GONE);
			} else if (label.trim().equals("解说")) {
				// #398455
				viewHolder.labelText.setBackgroundColor(Color.parseColor("#398455"));
			} else if (label.trim().equals("比赛")) {
				// #ce3d3d
				viewHolder.labelText.setBackgroundColor(Color.parseColor("#ce3d3d"));
			} else {
				viewHolder.labelText.setBackgroundColor(Color.parseColor("#5268c6"));
			}
		} else {
			viewHolder.labelText.setVisibility(View.GONE);
		}
		viewHolder.labelText.setText(label);

		// The literal text "null" counts as no length. A non-numeric value makes `Integer.valueOf`
		// throw. `INVISIBLE` keeps the row's spacing when no length is shown.
		if (movie.getVideoLength() != null && !movie.getVideoLength().equals("null")) {
			viewHolder.videoLengthText.setText(DateUtils.formatDuration(Integer.valueOf(movie.getVideoLength())));
			viewHolder.videoLengthText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoLengthText.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views, stored as the row view's tag.
	 */
	public final class ViewHolder {
		public ImageView coverImage;
		public ImageView coverImage2;
		public TextView movieName;
		public TextView stateText;
		public ImageView stateImage;
		public ProgressBar progressBar;
		public LinearLayout progressLayout;
		public CheckBox checkBox;
		public LinearLayout checkBoxLayout;
		public LinearLayout downloadLayout;
		public LinearLayout downloadedLayout;
		public TextView titleText;
		public TextView publisherText;
		public TextView labelText;
		public TextView videoLengthText;
	}

	public interface ItemLongClickListener {
		/**
		 * Receives the adapter position of the long-pressed row.
		 */
		void onItemLongClick(int position);
	}

	public void setLongClickListener(ItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	/**
	 * Flips the movie's checked state, keeping `checkedMovies` and `activity.selectedCount` in
	 * step. `canSelectAll` turns false when the count reaches the item count and true at zero, and
	 * is left as is in between; e.g. with 3 items, checking the third sets the count to 3 and
	 * `canSelectAll` to false.
	 */
	private void toggleMovieSelection(VideoMovieNew movie, View view) {
		boolean isChecked = movie.isChecked();
		final CheckBox cb = (CheckBox) view.findViewById(R.id.my_video_downlload_mycheckbox);
		if (!isChecked) {
			cb.setChecked(true);
			movie.setChecked(true);
			checkedMovies.add(movie);

			activity.selectedCount++;
			if (activity.selectedCount == items.size()) {
				canSelectAll = false;

			}
			activity.selectedCountText.setText(
					ResourceUtils.getFormattedString(activity, R.string.menu_choise_count, activity.selectedCount));
		} else {
			cb.setChecked(false);
			movie.setChecked(false);
			checkedMovies.remove(movie);

			activity.selectedCount--;
			if (activity.selectedCount == 0) {
				canSelectAll = true;
			}
			activity.selectedCountText.setText(
					ResourceUtils.getFormattedString(activity, R.string.menu_choise_count, activity.selectedCount));
		}
	}

	/**
	 * Returns silently without a context or bar; a zero max prints "0.0". For example, progress 1
	 * of 3 gives 33.333, shown as "33.3%" after the formatted string.
	 */
	private void setPercentText(TextView textView, ProgressBar progressBar, int strResId) {
		if (context == null || progressBar == null) {
			return;
		}
		String percentStr = percentFormat.format(progressBar.getMax() == 0 ? 0 : progressBar.getProgress() * 100.0 / progressBar.getMax());
		textView.setText(ResourceUtils.getFormattedString(context, strResId, percentStr) + "%");
	}
}
