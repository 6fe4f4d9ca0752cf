/*
 * Shows the page named by the "url" extra under a title bar that displays the "title" extra. The
 * back TextView closes the activity, and a WebViewClient cancels any load with a certificate
 * error.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ne.sc.scadj.R;

public class WebViewAcitivty extends Activity {
    String url;
    TextView backButton,titleView;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_webview);

        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        // The left title-bar item is made visible because it serves as the back control.
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        titleView.setText(title);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled so pages that build their content with scripts still render.
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width, and
        // the zoom controls let the user enlarge it.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不加载页面
                handler.cancel();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The load starts last, after the client is installed, so the certificate handler applies
        // from the first request.
        webView.loadUrl(url);
    }
}
