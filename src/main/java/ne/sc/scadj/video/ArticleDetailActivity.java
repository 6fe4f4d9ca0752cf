/*
 * Shows one article in a WebView and lets the user share it or mark it as collected, keeping a
 * matching row in the local "video" table. onCreate reads the VideoMovieNew passed in the intent
 * and builds the page URL from its id. It then looks up the row with the same _id: an existing row
 * supplies the saved collect state and gets a fresh watch_date, and a missing row is inserted from
 * the bean's fields. Only after that are the views set up and the page loaded. The collect button
 * then flips isCollect on that same row.
 */
package ne.sc.scadj.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.ApiUrls;
import ne.sc.scadj.ProgressAnimator;
import ne.sc.scadj.R;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.database.VideoDatabaseHelper;
import ne.sc.scadj.share.SharePopup2;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.ToastUtil;

public class ArticleDetailActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private ProgressAnimator progressHelper;
    private TextView shareButton;
    private TextView collectButton;
    private ProgressBar progressBar;
    private VideoMovieNew videoMovie;
    private SQLiteDatabase database;
    /**
     * Key of this item's row in the "video" table; every query and update in this class matches
     * _id against it.
     */
    private String videoId;
    private String title = "";
    private String shareUrl = "";
    /**
     * Holds 0 (not collected) or 1 (collected), read from isCollect; initViews and toggleCollect
     * act only on these two values.
     */
    private int collectState = 0;

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and leaves the screen only when there
        // is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Needs progressHelper and progressBar already set by initViews, because the page-start and
     * progress callbacks below use them as soon as loading begins.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadWebView(final String url) {
        webView = findViewById(R.id.myWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The HTML5 app cache and web database live in app-private directories named "cache" and
        // "db" under the application's data folder.
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        String databaseDir = this.getApplicationContext().getDir("db", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setDatabasePath(databaseDir);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, a secure page is not allowed to load plain-HTTP subresources;
            // older versions keep the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page start resets the bar, so progress from the previous page does not
                // carry over.
                progressHelper.resetProgressBar(progressBar);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView rather than handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate cannot be verified
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards the 0 to 100 load progress to the shared progress bar through
                // ProgressAnimator.
                progressHelper.setProgressValue(progressBar, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
            }
        });
        webView.loadUrl(url);
    }

    private void initViews() {
        TextView ivTitleBtnLeft = findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setVisibility(View.VISIBLE);
        ivTitleBtnLeft.setOnClickListener(this);
        TextView ivTitleName = findViewById(R.id.ivTitleName);
        ivTitleName.setText("帖子详情");

        shareButton = findViewById(R.id.article_detail_share);
        shareButton.setOnClickListener(this);

        collectButton = findViewById(R.id.article_detail_collect);
        collectButton.setOnClickListener(this);

        this.progressBar = findViewById(R.id.myProgressBar);
        progressHelper = new ProgressAnimator();
        webView = findViewById(R.id.myWebView);
        // collectState has already been filled from the database by onCreate, so the button starts
        // in the saved state.
        if (collectState == 0) {
            collectButton.setBackgroundResource(R.drawable.btn_video_me_notcollect);
        } else if (collectState == 1) {
            collectButton.setBackgroundResource(R.drawable.btn_video_me_collected);
        }
    }

    /**
     * A null context is ignored. The bean travels as a Serializable extra under "videoMovie", the
     * key onCreate reads back.
     */
    public static void start(Activity context, VideoMovieNew videoMovie) {
        if (context != null)  {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("videoMovie", videoMovie);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                this.finish();
                break;
            case R.id.article_detail_share:
            	// The share text embeds the title, and the link shared is the same URL this screen
            	// loads.
            	SharePopup2 sharePopup = new SharePopup2(ArticleDetailActivity.this, title, "我从随身星际副官看到了一个有趣的内容——" + title + "，快来看看吧。", shareUrl);
                // Anchors the popup at the bottom centre of the root layout, with no offset.
                sharePopup.showAtLocation((View) findViewById(R.id.article_detail_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                AnalyticsHelper.trackEvent("资讯分享数");
                break;
            case R.id.article_detail_collect:
                toggleCollect();
                break;
            default:
                break;
        }
    }

    private void toggleCollect() {
        // Flips the saved state in both the database and the field. For example, with state 0,
        // isCollect becomes "1", the button shows the collected image and collectState becomes 1.
        // A second tap reverses each of those steps.
        if (collectState == 0) {
            AnalyticsHelper.trackEvent("资讯收藏数");
            ContentValues data = new ContentValues();
            data.put("isCollect", "1");
            // Updates the row that onCreate found or inserted, matched on videoId.
            database.update("video", data, " _id = ? ", new String[]{videoId});
            collectButton.setBackgroundResource(R.drawable.btn_video_me_collected);
            collectState = 1;
            ToastUtil.showTextToast(this, "已加入收藏列表");
        } else if (collectState == 1) {
            ContentValues data = new ContentValues();
            data.put("isCollect", "0");
            database.update("video", data, " _id = ? ", new String[]{videoId});
            collectButton.setBackgroundResource(R.drawable.btn_video_me_notcollect);
            collectState = 0;
            ToastUtil.showTextToast(this, "取消收藏");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);

        // The same database handle from VideoDatabaseHelper is used by the other video screens, so
        // changes made here appear there.
        database = VideoDatabaseHelper.getDatabase(this.getApplicationContext());

        Intent intent = getIntent();
        videoMovie = (VideoMovieNew) intent.getSerializableExtra("videoMovie");
        videoId = videoMovie.getId();
        title = videoMovie.getTitle();
        // The page URL is the id with every hyphen removed. For example, an id "a1-b2-c3" gives
        // sc2Url + "touch/app-article/?id=a1b2c3".
        shareUrl = ApiUrls.sc2Url + "touch/app-article/?id=" + videoMovie.getId().replace("-", "");

        Cursor cursor = database.query("video", null, " _id = ? ", new String[]{videoId}, null, null, null);
        // At most the first matching row is read, and it decides whether to refresh the existing
        // entry or insert a new one.
        if (cursor.moveToNext()) {
            // 视频已经存在
            collectState = cursor.getInt(cursor.getColumnIndex("isCollect"));
            // 更新 最近观看日期
            ContentValues data = new ContentValues();
            // Refreshing watch_date makes this item count as recently viewed and moves it up in
            // lists sorted by watch_date.
            data.put("watch_date", DateUtils.getCurrentTimestamp());
            database.update("video", data, " _id = ? ", new String[]{videoId});
        } else {
            try {
                ContentValues data = new ContentValues();
                data.put("_id", videoId);
                data.put("title", videoMovie.getTitle());
                data.put("label", videoMovie.getLabel());
                data.put("publishTime", videoMovie.getPublishTime());
                data.put("videoUrl", videoMovie.getVideoUrl());
                data.put("description", videoMovie.getDescription());
                data.put("thumbnailUrl", videoMovie.getThumbnailUrl());
                data.put("publisher", videoMovie.getPublisher());
                data.put("videoLength", videoMovie.getVideoLength());
                data.put("videoUrl_middle", videoMovie.getVideoUrl_middle());
                data.put("videoUrl_high", videoMovie.getVideoUrl_high());
                data.put("type", videoMovie.getType());
                data.put("shareUrl", videoMovie.getShareUrl());
                data.put("source", videoMovie.getSource());
                data.put("topIndex", videoMovie.getTopIndex());
                // No row existed, so collectState still holds its initial 0 and the new entry
                // starts out uncollected.
                data.put("isCollect", collectState);
                // New rows start marked as not downloaded and with quality "0".
                data.put("isDownload", "0");
                data.put("video_quality", "0");
                data.put("watch_date", DateUtils.getCurrentTimestamp());

                database.insert("video", null, data);
                Log.v("tags", "insert");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        // initViews must run after the database lookup, which sets collectState, and before
        // loadWebView, which uses the progress helper that initViews creates.
        initViews();
        loadWebView(shareUrl);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing the WebView when the activity pauses stops its page activity in the background;
        // onResume resumes it.
        webView.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

}
