/*
 * Drives video downloads end to end through VideoDetailActivity, the quality dialog and
 * VideoDownloadActivity. It checks the outcome in three places: the video table's isDownload
 * column, the download_info chunk records, and the cached file compared byte for byte with the
 * server's copy. Downloads run off the main thread, so each check is polled with waitFor from
 * HomeTestBase. The helpers query the same databases the app writes, so a test can watch a
 * download's state without touching the UI.
 */
package ne.sc.scadj.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ne.sc.scadj.R;
import ne.sc.scadj.activity.ToastdialogActivity;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.DownloadDatabaseHelper;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.server.HomeRoutes;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.video.DownloadedVideoFragment;
import ne.sc.scadj.video.DownloadingVideoFragment;
import ne.sc.scadj.video.VideoCacheUtils;
import ne.sc.scadj.video.VideoDetailActivity;
import ne.sc.scadj.video.VideoDownloadActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends HomeTestBase {

	/**
	 * Returns the isDownload column of one video row. In these tests it reads "0" when the video
	 * is absent or deleted, "1" while a download is running, and "2" when it has finished. The row
	 * must exist, because getString on an empty cursor fails.
	 */
	private static String isDownload(String id) {
		Cursor c = VideoDatabaseHelper.getDatabase(null).query("video", new String[] { "isDownload" }, "_id = ?",
				new String[] { id }, null, null, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	/**
	 * Sums compelete_size over every chunk record for the URL. With no records it returns -1
	 * instead of 0, which lets a test tell "records removed" apart from "nothing written yet". For
	 * example, chunks of 1000 and 500 give 1500.
	 */
	private int completeSize(String url) {
		Cursor c = new DownloadDatabaseHelper(app).getReadableDatabase().rawQuery(
				"select sum(compelete_size), count(*) from download_info where url=?", new String[] { url });
		c.moveToFirst();
		// The count is checked first because SUM over no rows is NULL, and getInt would read that
		// as 0.
		int v = c.getInt(1) == 0 ? -1 : c.getInt(0);
		c.close();
		return v;
	}

	/** The detail screen's download button, then the quality dialog's button. */
	private void download(VideoMovieNew movie, int qualityButton) throws Exception {
		// Gives the shadow player a length of 61000 ms for the low-quality URL, so the detail
		// screen can start playing it. This is registered even when the test later picks another
		// quality.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(61000, 0));
		VideoDetailActivity detail = VideoDetailTest.open(movie);
		detail.findViewById(R.id.btn_movie_download).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The button id chosen in the quality dialog decides which stream URL is downloaded.
		dialog.getWindow().findViewById(qualityButton).performClick();
	}

	/**
	 * Finds the first fragment of the given class on the download screen and returns its list. It
	 * throws if no fragment of that class is attached.
	 */
	private static ListView list(VideoDownloadActivity screen, Class<?> fragment) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.lv_my_video_download);
			}
		}
		throw new AssertionError("no " + fragment);
	}

	private File cached(String url) {
		// Builds the path where the app writes the file: the cache folder set in HomeTestBase,
		// plus the file name NetworkUtils derives from the URL.
		return new File(VideoCacheUtils.cacheDir + NetworkUtils.getFileNameFromUrl(url));
	}

	@Test
	public void aDownloadRunsToTheEndAndTheRowMovesToDownloaded() throws Exception {
		VideoMovieNew movie = find("5005");
		download(movie, R.id.choose_quality_alert_btn_quality_low);
		assertEquals("1", isDownload("5005"));
		// The state becomes "1" at once on the click, but reaching "2" depends on the background
		// download, so it is polled.
		waitFor(() -> "2".equals(isDownload("5005")));
		assertEquals("下载完成！", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(serverFile(movie.getVideoUrl()).toPath()), Files.readAllBytes(cached(movie.getVideoUrl()).toPath()));
		// the chunk records go once the file is whole
		assertEquals(-1, completeSize(movie.getVideoUrl()));

		// A freshly built screen fills both tabs from the database, so these counts reflect what
		// was stored and not any in-memory state.
		VideoDownloadActivity screen = Robolectric.buildActivity(VideoDownloadActivity.class).setup().get();
		assertEquals(0, list(screen, DownloadingVideoFragment.class).getAdapter().getCount());
		ListView done = list(screen, DownloadedVideoFragment.class);
		assertEquals(1, done.getAdapter().getCount());
		// Passing a null convertView makes the adapter build a new row even when the list has not
		// been laid out.
		View row = done.getAdapter().getView(0, null, done);
		assertEquals(movie.getTitle(), ((TextView) row.findViewById(R.id.menu_video_movie_name)).getText().toString());

		// a long press deletes the cached file (this video has only the low quality)
		done.getOnItemLongClickListener().onItemLongClick(done, row, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.video_delete_dialog_confirm).performClick();
		// Removing the row and resetting isDownload happen at once, but the file is deleted later,
		// so only the file check waits.
		assertEquals(0, done.getAdapter().getCount());
		assertEquals("0", isDownload("5005"));
		waitFor(() -> !cached(movie.getVideoUrl()).exists());
	}

	@Test
	public void pauseAndResumeContinueFromWhereTheDownloadStopped() throws Exception {
		VideoMovieNew movie = find("5000");
		String url = movie.getVideoUrl_high();
		download(movie, R.id.choose_quality_alert_btn_quality_high);
		VideoDownloadActivity screen = Robolectric.buildActivity(VideoDownloadActivity.class).setup().get();
		ListView downloading = list(screen, DownloadingVideoFragment.class);
		assertEquals(1, downloading.getAdapter().getCount());
		// Waiting until some bytes are recorded makes sure the pause lands partway through the
		// download.
		waitFor(() -> completeSize(url) > 0);

		// a tap on the running row pauses it
		View row = downloading.getChildCount() > 0 ? downloading.getChildAt(0) : downloading.getAdapter().getView(0, null, downloading);
		row.findViewById(R.id.my_video_downlload_all_new_layout).performClick();
		Thread.sleep(300);
		idle();
		int stoppedAt = completeSize(url);
		Thread.sleep(300);
		idle();
		// Two settle periods with an equal total show that nothing more is written after the
		// pause.
		assertEquals(stoppedAt, completeSize(url));
		int size = (int) serverFile(url).length();
		// stoppedAt must be below the file size, which proves the pause came before the download
		// finished.
		assertTrue(stoppedAt + " of " + size, stoppedAt < size);
		assertTrue(((TextView) row.findViewById(R.id.my_video_downlload_state)).getText().toString().startsWith("已暂停"));
		byte[] whole = Files.readAllBytes(serverFile(url).toPath());
		// The cached file's first stoppedAt bytes must already equal the server file's, so a
		// resume can append from that offset.
		assertArrayEquals(Arrays.copyOf(whole, stoppedAt), Arrays.copyOf(Files.readAllBytes(cached(url).toPath()), stoppedAt));

		// after leaving the app, a tap in the download manager resumes from there and the row shows the bar at once
		VideoDetailActivity.downloaders.clear();
		VideoDetailActivity.progressBars.clear();
		// With both static maps emptied, this screen has no running downloader to reuse and must
		// resume from the stored chunk records.
		VideoDownloadActivity again = Robolectric.buildActivity(VideoDownloadActivity.class).setup().get();
		ListView resumed = list(again, DownloadingVideoFragment.class);
		idle();
		resumed.getChildAt(0).findViewById(R.id.my_video_downlload_all_new_layout).performClick();
		// The resumed row must both register a progress bar under the video id and attach it to a
		// view.
		waitFor(() -> VideoDetailActivity.progressBars.get("5000") != null && VideoDetailActivity.progressBars.get("5000").getParent() != null);
		waitFor(() -> "2".equals(isDownload("5000")));
		// the completion broadcast reloads both tabs of the open screen
		waitFor(() -> resumed.getAdapter().getCount() == 0 && list(again, DownloadedVideoFragment.class).getAdapter().getCount() == 1);
		// HomeRoutes.ranges logs each request's path and Range header. A Range end is inclusive,
		// so if stoppedAt is 4096 and size is 10000, the expected entry is "bytes=4096-9999".
		assertTrue(HomeRoutes.ranges.toString(), HomeRoutes.ranges.contains("/video/v1_high.mp4 bytes=" + stoppedAt + "-" + (size - 1)));
		assertArrayEquals(whole, Files.readAllBytes(cached(url).toPath()));
	}

	@Test
	public void onAMobileNetworkPlayAndDownloadAskFirst() throws Exception {
		// On a mobile network the detail screen asks before playing, and the download button
		// starts a confirmation activity instead of the quality dialog.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		VideoMovieNew movie = find("5000");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(61000, 0));
		VideoDetailActivity detail = VideoDetailTest.open(movie);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前网络为非WIFI环境，是否继续观看？", shadowOf(ask).getMessage().toString());
		// Nothing has played yet, so the end time still shows its initial value.
		assertEquals("00:00", ((TextView) detail.findViewById(R.id.hero_end_time)).getText().toString());
		// In this dialog the negative button is the one that goes on playing, as the end time
		// changing to 01:01 then shows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("01:01", ((TextView) detail.findViewById(R.id.hero_end_time)).getText().toString());

		detail.findViewById(R.id.btn_movie_download).performClick();
		Intent confirm = shadowOf(detail).getNextStartedActivity();
		assertEquals(ToastdialogActivity.class.getName(), confirm.getComponent().getClassName());
		// The started intent is only recorded, so the confirmation activity is built from it by
		// hand.
		ToastdialogActivity dialog = Robolectric.buildActivity(ToastdialogActivity.class, confirm).setup().get();
		dialog.findViewById(R.id.toast_dialog_confirm).performClick();
		assertTrue(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.choose_quality_alert_btn_quality_high).isShown());
	}

	@Test
	public void aMissingFileShowsTheDownloadError() throws Exception {
		VideoMovieNew movie = find("5002");
		// Renaming the file in the URL makes the server have nothing to serve for it.
		movie.setVideoUrl(movie.getVideoUrl().replace("v2_low", "gone"));
		download(movie, R.id.choose_quality_alert_btn_quality_low);
		waitFor(() -> "下载异常".equals(ShadowToast.getTextOfLatestToast()));
		// After the error the row stays in the running state "1" and does not fall back to "0".
		assertEquals("1", isDownload("5002"));
	}
}
