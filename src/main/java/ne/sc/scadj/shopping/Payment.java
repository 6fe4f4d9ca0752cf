/*
 * Shows a payment web page in a WebView and reports the outcome to the calling activity through a
 * result Intent carrying the extras rlt and words. onCreate builds the order URL from the btl and
 * id extras plus a salted MD5 token, and exposes PaymentJsBridge to page scripts as handler. When
 * a page finishes, handleStage records in the shared stage field which kind of page it was, then
 * injects script that passes the body HTML to show. show reads stage to decide whether to finish,
 * and every navigation stays inside the same WebView.
 */
package ne.sc.scadj.shopping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.common.ApiUrls;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.util.Md5Utils;

public class Payment extends Activity {
	WebView webView;
	private RelativeLayout loadingLayout;
	private ImageView loadingIcon;
	private String payUrlBase = ApiUrls.httpsAppBaseUrl + "wybpay?bnac=";
	private String btlCode, token;
	private String secretKey = "YOUR_SECRET_KEY";
	private String goodsId;
	/**
	 * Empty means the current page is of no interest; handleStage sets it to order or payment, and
	 * show reads it on the JavaScript bridge thread, while the client callbacks write it on the UI
	 * thread.
	 */
	private volatile String stage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentxml);
		
		//init loading layer and start loading
		loadingLayout = (RelativeLayout)findViewById(R.id.add_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon = (ImageView)findViewById(R.id.add_loading_turn);
		loadingIcon.startAnimation(BaseApplication.loadingAnimation);
		webView = (WebView)findViewById(R.id.paymentview);
		// Without the btl extra nothing is loaded, JavaScript stays off and the bridge is never
		// attached.
		if(getIntent().getStringExtra("btl")!=null){	//if btl extra present, load payment page
			btlCode = getIntent().getStringExtra("btl");
			goodsId = getIntent().getStringExtra("id");
			// The token is derived from the btl code and secretKey and is sent beside the btl code
			// in the query string.
			token = Md5Utils.md5Salted(btlCode, secretKey);
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new PaymentJsBridge(), "handler");
			// With btl "A1" and id "7" this loads base + "wybpay?bnac=A1&token=<md5>&goods=7"; the
			// wybpay prefix is what handleStage treats as the order page.
			webView.loadUrl(payUrlBase + btlCode + "&token=" + token + "&goods=" + goodsId);
		}
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				// Clearing stage before the new load keeps a late bridge call from the old page
				// from acting as if it came from that page; returning true means the app handled
				// the navigation itself.
				stage = "";
				loadingLayout.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler,String host,String realm){
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				stage = "";
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				handleStage(view, url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error){
				// Any certificate error aborts the load instead of proceeding.
				handler.cancel();
			}
		});
	}
	
	private void handleStage(WebView view, String url){
		// The overlay is hidden for every finished page, and stage is reset so that only the two
		// matched prefixes enable the bridge.
		loadingLayout.setVisibility(View.GONE);
		stage = "";
		if(url.startsWith(ApiUrls.httpsAppBaseUrl + "wybpay")){	//order page
			stage = "order";
			// The injected script hands the whole body HTML to show, which runs later on the
			// bridge thread and checks stage then.
			view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
		} else if(url.startsWith(ApiUrls.httpsAppBaseUrl + "wybcb")){	//payment callback page
			stage = "payment";
			view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
		}
	}
	
	private class PaymentJsBridge{
		
		@JavascriptInterface
		public void show(String result) {
			// On the order page only a body containing "error" ends the activity; any other body
			// leaves the page open.
			if(stage.equals("order") && result.contains("error")){		//error on order page
				Intent intent = new Intent();
				intent.putExtra("rlt", "failed");
				
				// A body containing "class" gets the fixed failure message; otherwise the text
				// between the first ':' and the next '<' is kept, so "error:out of stock<br>"
				// becomes "out of stock". With no ':' the search starts at 0, so "error<br>"
				// becomes "error".
				if(result.contains("class")){
					result = "支付失败";
				}else if(result.indexOf("<", result.indexOf(":")+1) >= 0){
					result = result.substring(result.indexOf(":")+1,result.indexOf("<", result.indexOf(":")+1));
				}
				intent.putExtra("words", result);
				// RESULT_OK is returned for failures too; the caller tells them apart by rlt.
				Payment.this.setResult(RESULT_OK, intent);
				Payment.this.finish();
			}else if(stage.equals("payment")){				//payment callback page
				// Success requires the body to begin with "ok"; a body with neither "ok" at the
				// start nor "error" leaves the activity open.
				if(result.indexOf("ok")==0){
					Intent intent = new Intent();
					intent.putExtra("rlt", "ok");
					intent.putExtra("words", "");
					Payment.this.setResult(RESULT_OK, intent);
					Payment.this.finish();
				}else if(result.contains("error")){
					Intent intent = new Intent();
					intent.putExtra("rlt", "failed");
					intent.putExtra("words", "网络或系统有误，请稍后再试");
					Payment.this.setResult(RESULT_OK, intent);
					Payment.this.finish();
				}
			}
		}
	}
}
