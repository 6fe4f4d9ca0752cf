/*
 * Tests the shop screen against the stub server. setUp waits until two goods and a footer row are
 * listed. buyDialog, type and buy walk through the buy and confirm dialogs and return the intent
 * for Payment. pay builds Payment from that intent, loads its order page and, if it is still open,
 * the callback page, and feeds its result back to the shop. Finally it reads the result dialog.
 */
package ne.sc.scadj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ApiUrls;
import ne.sc.scadj.R;
import ne.sc.scadj.bean.Commodity;
import ne.sc.scadj.server.ServiceRoutes;
import ne.sc.scadj.server.StubServer;
import ne.sc.scadj.shopping.GoShopingActivity;
import ne.sc.scadj.shopping.Payment;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Rebuilt before each test, together with list, and shared by the helpers.
	 */
	private GoShopingActivity shop;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		shop = Robolectric.buildActivity(GoShopingActivity.class).setup().get();
		list = (ListView) shop.findViewById(R.id.commodity_list);
		// two goods and the footer row
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
	}

	private AlertDialog buyDialog(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Each click opens a new dialog, so the latest one is the dialog for this row.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Fills both account fields and presses buy; a bad or mismatched account only shows a toast
	 * and opens nothing.
	 */
	private void type(AlertDialog dialog, String account, String confirm) {
		((EditText) dialog.findViewById(R.id.shopping_ed_account)).setText(account);
		((EditText) dialog.findViewById(R.id.shopping_ed_account_confirm)).setText(confirm);
		dialog.findViewById(R.id.buy_sure).performClick();
	}

	/** Goes through the buy and confirm dialogs and returns the Payment intent. */
	private Intent buy(int position, String account) {
		type(buyDialog(position), account, account);
		// After a valid buy, the latest dialog is the confirm dialog that repeats the account.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(account, ((TextView) confirm.findViewById(R.id.bt_account)).getText().toString());
		confirm.findViewById(R.id.shopping_to_buy).performClick();
		return shadowOf(shop).getNextStartedActivity();
	}

	/** Payment as the WebView drives it: the order page, then the callback page; returns the result shown. */
	private String pay(Intent toPayment, boolean markPaid) throws Exception {
		Payment payment = Robolectric.buildActivity(Payment.class, toPayment).setup().get();
		WebView webView = (WebView) payment.findViewById(R.id.paymentview);
		// The order page is whatever URL Payment loaded during setup.
		Host.loadPage(webView, shadowOf(webView).getLastLoadedUrl(), false);
		// Payment can finish on the order page alone, as it does for the unknown good "999", and
		// then the callback page is skipped.
		if (!payment.isFinishing()) {
			// The order number is taken to be the count of orders the stub has recorded, so the
			// first purchase is order "1" and the second is "2".
			String order = String.valueOf(ServiceRoutes.orders.size());
			if (markPaid) {
				ServiceRoutes.markPaid(order);
			}
			Host.loadPage(webView, ApiUrls.httpsAppBaseUrl + "wybcb?order=" + order, false);
		}
		assertTrue(payment.isFinishing());
		// Robolectric does not pass results between separately built activities, so Payment's
		// result is handed to the shop by hand.
		shadowOf(shop).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Title and content are joined with one space, the form the assertions compare against.
		return ((TextView) result.findViewById(R.id.payresult_title)).getText() + " "
				+ ((TextView) result.findViewById(R.id.payresult_content)).getText();
	}

	@Test
	public void listsTheGoodsAndRejectsABadAccount() throws Exception {
		assertEquals("购物中心", ((TextView) shop.findViewById(R.id.ivTitleName)).getText().toString());
		assertEquals("人族皮肤", ((Commodity) list.getAdapter().getItem(1)).getName());
		// each row's picture comes from the server
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		assertEquals("人族皮肤", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.commodity_name)).getText().toString());
		Host.waitFor(() -> StubServer.requests().contains("/2/app/goods/2.png"));

		AlertDialog dialog = buyDialog(0);
		assertEquals("购买 星灵头像", ((TextView) dialog.findViewById(R.id.commodity_name)).getText().toString());
		assertEquals("30元", ((TextView) dialog.findViewById(R.id.commodity_price)).getText().toString());
		// An account without "@" and an account whose confirmation differs both give the same
		// toast.
		type(dialog, "player.example.com", "player.example.com");
		assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
		type(dialog, "player@example.com", "player@example.cn");
		assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt may have started Payment.
		assertEquals(null, shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void aPurchaseComesBackUnpaidUnlessMarkedPaid() throws Exception {
		Intent toPayment = buy(1, "player@example.com");
		assertEquals("player@example.com", toPayment.getStringExtra("btl"));
		// Row 1 is the good with id "102", and its id travels to Payment in the "id" extra.
		assertEquals("102", toPayment.getStringExtra("id"));
		// The first order is never marked paid, so the callback reports failure; the second
		// purchase, marked paid, reports success.
		assertEquals("支付失败 网络或系统有误，请稍后再试", pay(toPayment, false));
		assertEquals("支付成功 商品将发放到你的战网账号", pay(buy(1, "player@example.com"), true));

		// Reusing the first intent with an unknown id makes Payment finish on the order page with
		// the delisted message.
		toPayment.putExtra("id", "999");
		assertEquals("支付失败 商品已下架", pay(toPayment, false));
	}
}
