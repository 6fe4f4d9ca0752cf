/*
 * Shows a CampusHire item passed in the intent under "campushire" as a web page inside a WebView,
 * using its title as the header text. The left header button and the hardware back key both step
 * back through the WebView history first and close the screen only when no earlier page is left,
 * while the right button closes at once. Nothing is loaded when the item or its URL is null or
 * empty.
 */
package ne.sc.scadj.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.bean.CampusHire;

public class CampusHireActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_hire_main);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		titleView=(TextView) findViewById(R.id.ivTitleName);
		leftButton=(TextView) findViewById(R.id.ivTitleBtnLeft);
		rightButton=(TextView) findViewById(R.id.ivTitleBtnRight);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View paramView) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else {
					CampusHireActivity.this.finish();
				}	
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View paramView) {
				CampusHireActivity.this.finish();
			}
		});
		
		campusHire = (CampusHire) getIntent().getSerializableExtra("campushire");
		if (campusHire!=null&&campusHire.getTitle()!=null&&!campusHire.getTitle().equals("")) {
			titleView.setText(campusHire.getTitle());
		}
		if (campusHire !=null&&campusHire.getUrl()!=null&&!campusHire.getUrl().equals("")) {
			if (!campusHire.getUrl().startsWith("http://") && !campusHire.getUrl().startsWith("https://")) {
				webView.loadUrl("http://"+campusHire.getUrl());
			}else {
				webView.loadUrl(campusHire.getUrl());
			}
			/*
			 * 在当前webView中点击网页连接，处理连接转入当前的webView
			 */
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					webView.loadUrl(url);
					return false;
				}
			});
		}
	}

	private WebView webView;
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private CampusHire campusHire;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the activity stays open while there is still
			// history to go back through.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}else {
				CampusHireActivity.this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
