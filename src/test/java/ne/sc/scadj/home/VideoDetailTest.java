/*
 * Exercises VideoDetailActivity: playback, switching quality, volume, full screen, sharing and
 * collecting, and how a collected video then appears in MyVideoActivity and MyCollectionActivity.
 * The shadow media player needs the length of each stream URL registered before it is opened.
 * Collection state is checked in the video table's isCollect column as well as in the UI. The
 * second test covers a seek bar being dragged on mobile data after the user declined to play.
 */
package ne.sc.scadj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SeekBar;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ne.sc.scadj.R;
import ne.sc.scadj.share.ShareTestSupport;
import ne.sc.scadj.share.VideoSharePopup;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.video.MyCollectionActivity;
import ne.sc.scadj.video.MyVideoActivity;
import ne.sc.scadj.video.VideoDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest extends HomeTestBase {

	/**
	 * Opens the detail screen for a list item the way the list does, with the item as the
	 * "videoMovie" extra. DownloadTest uses it too.
	 */
	static VideoDetailActivity open(VideoMovieNew movie) {
		Intent intent = new Intent().putExtra("videoMovie", movie);
		return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads one row's isCollect column: "1" when collected and "0" after removal. The row must
	 * exist.
	 */
	private static String isCollect(String id) {
		Cursor c = VideoDatabaseHelper.getDatabase(null).query("video", new String[] { "isCollect" }, "_id = ?",
				new String[] { id }, null, null, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	@Test
	public void playsSwitchesQualityAndCollectShowsInFavouritesAndTheHub() throws Exception {
		VideoMovieNew movie = find("5000");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(61000, 0));
		// The middle stream is registered too, because switching quality makes the player open
		// that URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getVideoUrl_middle()), new ShadowMediaPlayer.MediaInfo(61000, 0));
		VideoDetailActivity detail = open(movie);
		idle();
		assertEquals("视频1：对战解说第1期", text(detail, R.id.video_detail_name));
		assertEquals("来源：官方", text(detail, R.id.video_detail_category));
		// on Wi-Fi the video starts at once; the player reports its length
		assertEquals("01:01", text(detail, R.id.hero_end_time));

		// the quality popup switches to the middle stream
		detail.findViewById(R.id.hero_play_quality).performClick();
		android.widget.PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
		((RadioButton) popup.getContentView().findViewById(R.id.videoView_quality_middle)).setChecked(true);
		idle();
		assertEquals(detail.getString(R.string.videoView_quality_middle), text(detail, R.id.hero_play_quality));

		// volume bar and full screen
		detail.findViewById(R.id.hero_play_vol).performClick();
		((SeekBar) shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.hero_vol_seekbar)).setProgress(3);
		// Setting the popup's seek bar to 3 sets the music stream volume to 3.
		assertEquals(3, ((AudioManager) detail.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		detail.findViewById(R.id.hero_play_screeen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		Configuration land = new Configuration(detail.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change is delivered by hand, so the screen runs its landscape layout
		// change: the content hides and the quality button stays.
		detail.onConfigurationChanged(land);
		assertEquals(View.GONE, detail.findViewById(R.id.video_detail_content).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hero_play_quality).getVisibility());
		detail.findViewById(R.id.back_btn_video_detail_fullscreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());

		// the share popup's first item (微信) sends to a WeChat friend
		ShareTestSupport.install("com.tencent.mm", ShareTestSupport.staticString("com.tencent.mm.opensdk.openapi.WXApiImplComm", "WX_APP_SIGNATURE"));
		detail.findViewById(R.id.btn_movie_share).performClick();
		VideoSharePopup share = (VideoSharePopup) shadowOf(detail.getApplication()).getLatestPopupWindow();
		((GridView) share.getContentView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// The started intent must carry scene 0. The -1 default would mean the extra is missing.
		assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

		detail.findViewById(R.id.btn_movie_collect).performClick();
		assertEquals("已加入收藏列表", ShadowToast.getTextOfLatestToast());
		assertEquals("1", isCollect("5000"));

		MyVideoActivity hub = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
		ListView menu = (ListView) hub.findViewById(R.id.lv_menu_my_video);
		String[] counts = new String[3];
		// Reads the count label of the hub's first three menu rows from freshly built row views.
		for (int i = 0; i < 3; i++) {
			counts[i] = ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.lv_menu_my_video_item_count)).getText().toString();
		}
		assertEquals("1个", counts[0]);
		assertEquals("0个", counts[1]);
		assertEquals("1个", counts[2]);

		// favourites: listed, and a long press removes the entry
		MyCollectionActivity favourites = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.lv_my_video);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("视频1：对战解说第1期", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.my_collection_item_name)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(VideoDetailActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
		// A long press followed by the dialog's confirm button removes the favourite from the list
		// and from the database.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.video_delete_dialog_confirm).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", isCollect("5000"));
	}

	@Test
	public void onMobileDataAStoppedVideoLetsTheSeekBarBeDragged() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		VideoDetailActivity detail = open(find("5000"));
		idle();
		// the user stops at the mobile-data warning, then drags the seek bar before anything plays
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SeekBar bar = (SeekBar) detail.findViewById(R.id.hero_play_seekbar);
		// The stop-tracking callback is called directly, with nothing loaded in the player; the
		// bar staying visible is the expected outcome.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hero_play_seekbar).getVisibility());
	}
}
