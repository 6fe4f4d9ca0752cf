/*
 * Follows one article through ArticleDetailActivity, RecentWatchActivity and MyCollectionActivity.
 * Opening the article is what records it in the history, and the collect button marks it as a
 * favourite in the same video table. The test checks that deleting the history entry leaves the
 * isCollect column and the favourites list untouched, and that the deletion still holds on a
 * freshly built history screen.
 */
package ne.sc.scadj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.HttpStringFetcher;
import ne.sc.scadj.R;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.video.ArticleDetailActivity;
import ne.sc.scadj.video.MyCollectionActivity;
import ne.sc.scadj.video.RecentWatchActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends HomeTestBase {

	@Test
	public void anArticleReadAndCollectedIsListedInHistoryAndItsDeleteKeepsTheFavourite() throws Exception {
		Intent intent = new Intent().putExtra("videoMovie", find("2016-0001"));
		ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		// The web view's last loaded URL shows which page the article screen asked for.
		String page = shadowOf((WebView) article.findViewById(R.id.myWebView)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/touch/app-article/?id=20160001"));
		// The same URL is fetched directly, to check that the server returns the article's content
		// for it.
		assertTrue(HttpStringFetcher.fetch(page).contains("资讯1：版本更新说明"));
		article.findViewById(R.id.article_detail_collect).performClick();
		assertEquals("已加入收藏列表", ShadowToast.getTextOfLatestToast());

		RecentWatchActivity history = Robolectric.buildActivity(RecentWatchActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_my_video);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("资讯1：版本更新说明",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.my_collection_item_name)).getText().toString());
		// A tap on the history row has to start the article screen again.
		list.performItemClick(null, 0, 0);
		assertEquals(ArticleDetailActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

		// a long press deletes it from the history; it stays a favourite
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.video_delete_dialog_confirm).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// The row is read straight from the database, so a history delete that also cleared the
		// favourite flag would show up here.
		Cursor c = VideoDatabaseHelper.getDatabase(null).query("video", new String[] { "isCollect" }, "_id = ?",
				new String[] { "2016-0001" }, null, null, null);
		c.moveToFirst();
		assertEquals("1", c.getString(0));
		c.close();
		MyCollectionActivity favourites = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		assertEquals(1, ((ListView) favourites.findViewById(R.id.lv_my_video)).getAdapter().getCount());
		// A new history screen reloads from the database, which proves the delete was stored and
		// not just removed from the adapter.
		history = Robolectric.buildActivity(RecentWatchActivity.class).setup().get();
		assertEquals(0, ((ListView) history.findViewById(R.id.lv_my_video)).getAdapter().getCount());
	}
}
