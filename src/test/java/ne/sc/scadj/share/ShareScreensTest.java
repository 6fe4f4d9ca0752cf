/*
 * Tests the sharing screens against the stub server, which records posts in ShareRoutes. Sina and
 * Tencent Weibo posts must reach the server, an over-long Sina post is refused, and an unreachable
 * server gives a network toast. The Youdao note screen sends only when the note app is installed.
 * A Yixin share unlocks the discount only on success. The toast dialog calls its static listener
 * for confirm and cancel.
 */
package ne.sc.scadj.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.common.PreferenceStore;
import com.tencent.weibo.sdk.android.api.util.Util;
import im.yixin.sdk.api.ShareMessages;
import ne.sc.scadj.R;
import ne.sc.scadj.ShareToGetDiscount;
import ne.sc.scadj.activity.ToastdialogActivity;
import ne.sc.scadj.server.ShareRoutes;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.yxapi.YXEntryActivity;
import ne.share.shareUtil.SinaShareActivity;
import ne.share.shareUtil.TencentShareActivity;
import ne.share.shareUtil.YDNoteShareActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void weiboPostReachesTheServerAndOverlongTextIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinaShareActivity.class)
				.putExtra("token", "tok").putExtra("shareText", "好文http://share.example/1");
		Activity sina = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		// The counter shows 140 minus the text length: the 24-character sample leaves 116, and the
		// 141 characters used below give -1.
		assertEquals("116", ((TextView) sina.findViewById(R.id.textView_num)).getText().toString());
		sina.findViewById(R.id.button_send).performClick();
		// The screen closes at once while the post runs in the background, so the test waits for
		// the toast that reports it.
		assertTrue(sina.isFinishing());
		ShareTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Each recorded post holds the token first and the text second.
		assertEquals("tok", ShareRoutes.posts().get(0)[0]);
		assertEquals("好文http://share.example/1", ShareRoutes.posts().get(0)[1]);

		Activity longer = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		((EditText) longer.findViewById(R.id.editText_text)).setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", ((TextView) longer.findViewById(R.id.textView_num)).getText().toString());
		longer.findViewById(R.id.button_send).performClick();
		// The refused post leaves the screen open and adds nothing to the stub's list.
		assertFalse(longer.isFinishing());
		assertEquals(1, ShareRoutes.posts().size());

		// the server can't be reached: the user is told
		Activity offline = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		// The private postUrl field is overwritten through reflection to point at a port the stub
		// does not use.
		ReflectionHelpers.setField(offline, "postUrl", "http://127.0.0.1:1/");
		// The earlier toast is kept so the wait can detect a new one by identity.
		android.widget.Toast earlier = ShadowToast.getLatestToast();
		offline.findViewById(R.id.button_send).performClick();
		ShareTestSupport.waitFor(() -> ShadowToast.getLatestToast() != earlier);
		assertEquals("小伙伴你的网络不给力哦，请检查网络设置哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tencentWeiboPostFromTheDiscountScreenReachesTheServer() throws Exception {
		// The Tencent screen reads its token from the share store under ACCESS_TOKEN.
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "qq-tok");
		ShareToGetDiscount screen = Robolectric.buildActivity(ShareToGetDiscount.class).setup().get();
		// The share button opens the panel of targets, and the Tencent entry inside it starts the
		// Tencent screen.
		screen.findViewById(R.id.btndiscountshare).performClick();
		screen.findViewById(R.id.getdiscount_tencentshare).performClick();
		Activity tencent = Robolectric.buildActivity(TencentShareActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		tencent.findViewById(5002).performClick();
		ShareTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tencent.isFinishing());
		assertEquals("qq-tok", ShareRoutes.tencentPosts().get(0)[0]);
		assertEquals("sharedStr + sharedUrl", ShareRoutes.tencentPosts().get(0)[1]);
	}

	@Test
	public void youdaoNoteIsSentOnlyWhenTheNoteAppIsInstalled() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YDNoteShareActivity.class)
				.putExtra("title", "标题").putExtra("content", "内容").putExtra("url", "http://share.example/2");
		// Without the note app installed, the screen finishes at once with an install hint.
		Activity missing = Robolectric.buildActivity(YDNoteShareActivity.class, intent).setup().get();
		assertTrue(missing.isFinishing());
		assertEquals("请安装有道云笔记", ShadowToast.getTextOfLatestToast());

		// The fake package is given the signature constant read from the SDK class.
		ShareTestSupport.install("com.youdao.note", ShareTestSupport.staticString("com.youdao.note.sdk.openapi.YNoteAPIV1", "YNOTE_SIGNATURE"));
		Activity yd = Robolectric.buildActivity(YDNoteShareActivity.class, intent).setup().get();
		assertFalse(yd.isFinishing());
		((EditText) yd.findViewById(R.id.editText_text)).setText("改过的内容");
		yd.findViewById(R.id.button_send).performClick();
		Intent sent = shadowOf(yd).getNextStartedActivity();
		assertEquals("com.youdao.note.openapi.YNoteEntryActivity", sent.getComponent().getClassName());
		assertEquals("标题", sent.getStringExtra("com.youdao.note.openapi.content.title"));
		assertEquals("改过的内容", sent.getStringExtra("com.youdao.note.openapi.content.plaintext0"));
		assertEquals("http://share.example/2", sent.getStringExtra("com.youdao.note.openapi.content.htmltext1"));
		assertEquals("发送中", ShadowToast.getTextOfLatestToast());
		assertTrue(yd.isFinishing());
	}

	@Test
	public void yixinShareSuccessUnlocksTheDiscount() {
		// Yixin is installed with no signature.
		ShareTestSupport.install("im.yixin", null);
		ShareToGetDiscount screen = Robolectric.buildActivity(ShareToGetDiscount.class).setup().get();
		TextView line1 = (TextView) screen.findViewById(R.id.distextline1);
		TextView line2 = (TextView) screen.findViewById(R.id.distextline2);
		assertEquals(View.VISIBLE, line1.getVisibility());
		screen.findViewById(R.id.btndiscountshare).performClick();
		// The share button reveals the panel holding the Yixin entry.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.getdiscountshare_door).getVisibility());
		screen.findViewById(R.id.getdiscount_Yxshare).performClick();
		Intent toYixin = shadowOf(screen).getNextStartedActivity();
		assertEquals("im.yixin", toYixin.getComponent().getPackageName());
		assertEquals(ShareMessages.SendMessageReq.SCENE_SESSION, toYixin.getIntExtra("_yxapi_sendmessagetoyx_req_scene", -1));
		assertEquals("shareTitle", toYixin.getStringExtra("_yxmessage_title"));

		// 用户取消：不解锁
		Activity cancelled = Robolectric.buildActivity(YXEntryActivity.class, response(-2)).setup().get();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertTrue(cancelled.isFinishing());
		assertEquals("-1", PreferenceStore.getStoredValue("haveRightToGetDiscount"));
		assertEquals(View.VISIBLE, line1.getVisibility());

		// Error code 0 stores "1" and updates the discount screen, which is still open: the first
		// line is hidden and the second gets text.
		Activity shared = Robolectric.buildActivity(YXEntryActivity.class, response(0)).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shared.isFinishing());
		assertEquals("1", PreferenceStore.getStoredValue("haveRightToGetDiscount"));
		assertEquals(View.GONE, line1.getVisibility());
		assertTrue(line2.getText().length() > 0);
	}

	/**
	 * Packs a SendMessageResp with the given error code into intent extras, in the form
	 * YXEntryActivity reads at start.
	 */
	private static Intent response(int errCode) {
		ShareMessages.SendMessageResp resp = new ShareMessages.SendMessageResp();
		resp.errCode = errCode;
		resp.transaction = "1";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		return new Intent(RuntimeEnvironment.getApplication(), YXEntryActivity.class).putExtras(bundle);
	}

	@Test
	public void toastDialogConfirmsOrCancelsThroughItsListener() {
		// Records the order of the listener's calls so the final assertion checks both calls and
		// their order.
		final StringBuilder calls = new StringBuilder();
		ToastdialogActivity.ToastDialogListener listener = new ToastdialogActivity.ToastDialogListener() {
			public void onConfirm(View v) { calls.append("confirm;"); }
			public void onCancel(View v) { calls.append("cancel;"); }
		};
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToastdialogActivity.class)
				.putExtra(ToastdialogActivity.TITLE_KEY, "提示").putExtra(ToastdialogActivity.CONTENT_KEY, "确定删除？");
		// dialogListener is static, so it is set before each dialog is built, here and again for
		// the second dialog.
		ToastdialogActivity.dialogListener = listener;
		ToastdialogActivity dialog = Robolectric.buildActivity(ToastdialogActivity.class, intent).setup().get();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_toast_dialog_title)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_toast_dialog_title).getVisibility());
		assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.tv_toast_dialog_content)).getText().toString());
		// Back does not close the dialog; only the confirm or cancel button finishes it.
		dialog.onBackPressed();
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.toast_dialog_confirm).performClick();
		assertTrue(dialog.isFinishing());

		ToastdialogActivity.dialogListener = listener;
		ToastdialogActivity other = Robolectric.buildActivity(ToastdialogActivity.class, intent).setup().get();
		other.findViewById(R.id.toast_dialog_cancel).performClick();
		assertTrue(other.isFinishing());
		assertEquals("confirm;cancel;", calls.toString());
	}
}
