/*
 * Shows a web page in a WebView under a title bar that has a back button and a share button, and
 * is started through launch with four string extras. onCreate copies the extras into fields, then
 * initTitleBar wires the buttons and finds progressBar, and then initWebView configures the
 * WebView and starts the load. That order means progressBar is already set when the page callbacks
 * pass it to progressHelper. Back moves through the WebView's history before closing the screen,
 * and the share button opens a SharePopup2 built from the stored share title, content and URL.
 */
package ne.sc.scadj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import ne.sc.scadj.R;
import ne.sc.scadj.ProgressAnimator;
import ne.sc.scadj.share.SharePopup2;

public class WebViewShareActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_WEB_TITLE = "web_title";
    public static final String EXTRA_WEB_URL = "web_url";
    public static final String EXTRA_SHARE_TITLE = "mShareTitle";
    public static final String EXTRA_SHARE_CONTENT = "mShareContent";


    private WebView webView;
    private TextView titleView;
    /**
     * These fields stay empty strings only when the intent has no extras at all, because onCreate
     * otherwise overwrites them with whatever Bundle.getString returns, which is null for a
     * missing key.
     */
    private String title = "";
    private String url = "";
    private String shareTitle = "";
    private String shareContent = "";

    /**
     * Shared by the WebViewClient and WebChromeClient callbacks: it is reset at each page start
     * and fed the load progress.
     */
    private ProgressAnimator progressHelper = new ProgressAnimator();
    private ProgressBar progressBar;


    /**
     * Title clicks come back to onClick, which tells the buttons apart by view id; the title text
     * is whatever onCreate read from the intent.
     */
    private void initTitleBar() {

        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        TextView leftTextView = (TextView) findViewById(R.id.ivTitleBtnLeft);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        titleView.setText(title);

        TextView rightView = (TextView) findViewById(R.id.ivTitleBtnRight);
        // The right button shows the share drawable as its background and acts as the share
        // trigger.
        rightView.setBackgroundResource(R.drawable.btn_share_v2);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView(String url) {
        webView = (WebView) findViewById(R.id.myWebView);

        // A wide viewport together with overview mode lays the page out at its own viewport width
        // and then zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pins text zoom at 100 percent so page text does not follow the system font scale.
        webView.getSettings().setTextZoom(100);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // setMixedContentMode exists only from API 21, hence the guard; NEVER_ALLOW blocks plain
        // http resources inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page, including back navigation, starts the progress bar over.
                progressHelper.resetProgressBar(progressBar);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts that load, and the user gets no prompt to continue.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 as the page loads.
                progressHelper.setProgressValue(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
        webView.loadUrl(url);
    }

    /**
     * 跳转
     */
    public static void launch(Context context, String title, String url, String shareTitle, String shareContent) {
        // A null context makes the call do nothing.
        if (context != null) {
            Intent intent = new Intent(context, WebViewShareActivity.class);
            intent.putExtra(EXTRA_WEB_TITLE, title);
            intent.putExtra(EXTRA_WEB_URL, url);
            intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
            intent.putExtra(EXTRA_SHARE_CONTENT, shareContent);
            // NEW_TASK allows the call from a context that is not an activity, such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity once the WebView
        // has nowhere to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            case R.id.ivTitleBtnRight:
            	// A new popup is built on every tap; it shares the URL given at launch, not the
            	// page the user may have navigated to since.
            	SharePopup2 sharePopup2 = new SharePopup2(this, shareTitle, shareContent, url);
            	// The popup is anchored to the root layout and sits at the bottom centre.
            	sharePopup2.showAtLocation((View) findViewById(R.id.webview_share_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.webview_share);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(EXTRA_WEB_TITLE);
            url = bundle.getString(EXTRA_WEB_URL);
            shareTitle = bundle.getString(EXTRA_SHARE_TITLE);
            shareContent = bundle.getString(EXTRA_SHARE_CONTENT);
        }
        initTitleBar();
        initWebView(url);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity goes away.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }


}
