/*
 * Opens the URL passed in the "URL" extra, as AlertPopupDialog sends it, in a full-screen WebView
 * with JavaScript on, pinch zoom and the page fitted to the screen width. Setting a plain
 * WebViewClient keeps link navigation inside this WebView rather than handing it to a browser.
 */
package ne.sc.scadj.adAndNoticev2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ne.sc.scadj.R;

/**
 * 点击广告栏展示的webView
 */

public class MainPopupWebActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_popop_webview);
        Intent intent = getIntent();
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        //设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("URL"));
    }

}
