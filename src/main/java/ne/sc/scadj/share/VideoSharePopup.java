/*
 * Builds share text for the movie held by a VideoDetailActivity and shows it in a bottom sheet of
 * seven share targets, each handled by its matching helper. The constructor reads the movie's
 * title and share URL, then initViews creates the helpers, the grid items, the adapter and the two
 * listeners. Tapping a tile performs that target's share action using the title, content and url
 * fields, then dismisses the popup. Two protected methods start note-taking activities, passing
 * those values as Intent extras.
 */
package ne.sc.scadj.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.video.VideoDetailActivity;
import ne.share.shareUtil.EverNoteShareActivity;
import ne.share.shareUtil.LinkCopier;
import ne.share.shareUtil.NgaShare;
import ne.share.shareUtil.QQShare;
import ne.share.shareUtil.QzoneShare;
import ne.share.shareUtil.TiebaOpener;
import ne.share.shareUtil.WeChatShare;
import ne.share.shareUtil.WeiboShare;
import ne.share.shareUtil.YDNoteShareActivity;

public class VideoSharePopup extends PopupWindow {

    /**
     * Typed as VideoDetailActivity rather than Activity because the constructor reads its movie
     * field.
     */
    VideoDetailActivity activity;
    RelativeLayout popLayout;
    private View contentView;

    private GridView gridView;
    private ShareGridAdapter itemAdapter;
    private WeChatShare wechatShare;
    private WeiboShare weiboShare;
    private QzoneShare qzoneShare;
    private QQShare qqShare;
    private LinkCopier linkShare;
    private NgaShare ngaShare;
    private TiebaOpener tiebaShare;
    private List<ShareItem> shareItems;
    private Bitmap icon;

    /**
     * The empty defaults are overwritten in the constructor before initViews runs.
     */
    private String title = "";
    private String content = "";
    private String url = "";

    public VideoSharePopup(final VideoDetailActivity context) {
        super();
        this.activity = context;
        // Both format strings embed the same movie title once; a null title is formatted as the
        // text "null".
        this.title = String.format("【%s】最新最全星际视频尽在官方APP【随身副官】", context.movie.getTitle());
        this.content = String.format("我在【随身副官】观看了【%s】推荐大家一起来观看学习", context.movie.getTitle());
        String shareUrl = context.movie.getShareUrl();
        // The fallback is used for a null URL, an empty URL, or the literal text "null". For
        // example, a movie whose getShareUrl returns "null" gets the fixed address below.
        if (shareUrl != null && !shareUrl.equals("null") && !shareUrl.equals("")) {
            this.url = context.movie.getShareUrl();
        } else {
            this.url = "http://share.example/fg/";
        }
        initViews();
        // Runs after initViews and replaces the AnimBottom style that initViews set.
        setAnimationStyle(R.style.activity_dialog_style);
    }

    private void initViews() {
        initHelpers();

        Resources resources = BaseApplication.getInstance().getResources();
        // The thumbnail is decoded once here and used only by the two WeChat cases.
        icon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.slot_share_grid_layout, null);
        popLayout = (RelativeLayout) contentView.findViewById(R.id.pop_layout);
        gridView = (GridView) contentView.findViewById(R.id.gridview);

        // List order is the tile position that the onItemClick switch keys on, so the two must
        // change together.
        shareItems = new ArrayList<ShareItem>();
        shareItems.add(new ShareItem("微信", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_wechat_xxhdpi)));
        shareItems.add(new ShareItem("朋友圈", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_wechatfriend_xxhdpi)));

        shareItems.add(new ShareItem("NGA", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_nga_xxhdpi)));
        shareItems.add(new ShareItem("新浪微博", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_sweibo_xxhdpi)));
        shareItems.add(new ShareItem("QQ", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_qq_xxhdpi)));
        shareItems.add(new ShareItem("百度贴吧", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_tieba_xxhdpi)));
        shareItems.add(new ShareItem("复制链接", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.share_icon_copy)));
        // The adapter renders shareItems in list order, which is what keeps grid positions aligned
        // with the switch.
        itemAdapter = new ShareGridAdapter(activity);
        itemAdapter.setItems(shareItems);
        gridView.setAdapter(itemAdapter);

        this.setContentView(contentView);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A non-null background, transparent here, lets the focusable popup handle the back key
        // and outside touches.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Touching above the panel closes the popup
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // If pop_layout begins at y = 600 in contentView and the finger lifts at y = 150,
                // then 150 < 600 and the popup closes; touches over the panel do not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, keeps the gesture coming to this
                // listener until ACTION_UP, where the dismiss check happens.
                return true;
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike SharePopup2, no analytics events are logged on tap.
                switch (position) {
                    case 0:// weixin haoyou
                        wechatShare.shareToFriend(title, content, icon, url);
                        dismiss();
                        break;

                    case 1:// pengyouquan
                        wechatShare.shareToTimeline(title, content, icon, url);
                        dismiss();
                        break;
                    case 2:// nga
                        // The url is copied first because the NGA opener is given only a label and
                        // never the link.
                        linkShare.copyLink(url);
                        ngaShare.openNga("NGA");
                        dismiss();
                        break;

                    case 3:// xinlang weibo
                        // The text sent is content followed immediately by url, with nothing in
                        // between.
                        weiboShare.shareText(content + url);
                        dismiss();
                        break;
                    case 4:// qq
                        // Only title, content and url are passed to QQShare; the remaining
                        // arguments are null.
                        qqShare.share(title, content, null, url, null, null, null, null);
                        dismiss();
                        break;

                    case 5:// baidu tieba
                        linkShare.copyLink(url);
                        tiebaShare.openTieba("百度贴吧");
                        dismiss();
                        break;
                    case 6:// fuzhilianjie
                        linkShare.copyLink(url);
                        dismiss();
                        break;
                }

            }
        });
    }

    /**
     * Creates each missing helper once against the activity; calling it again keeps the instances
     * already made.
     */
    private void initHelpers() {

        if (wechatShare == null) {
            wechatShare = new WeChatShare(activity);
        }

        if (weiboShare == null) {
            weiboShare = new WeiboShare(activity);
        }
        if (ngaShare == null) {
            ngaShare = new NgaShare(activity);
        }
        if (tiebaShare == null) {
            tiebaShare = new TiebaOpener(activity);
        }
        if (qzoneShare == null) {
            qzoneShare = new QzoneShare(activity);
        }
        if (qqShare == null) {
            qqShare = new QQShare(activity);
        }
        if (linkShare == null) {
            linkShare = new LinkCopier(activity);
        }
    }

    /**
     * The Evernote activity gets content and url joined as one content_url extra.
     */
    protected void shareToEverNote(String title, String content, String url) {
        Intent shareIntent = new Intent(activity, EverNoteShareActivity.class);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content_url", content + url);
        activity.startActivity(shareIntent);
    }

    /**
     * The Youdao activity gets title, content and url as three separate extras.
     */
    protected void shareToYouDao(String title, String content, String url) {
        Intent shareIntent = new Intent(activity, YDNoteShareActivity.class);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content", content);
        shareIntent.putExtra("url", url);
        activity.startActivity(shareIntent);

    }


}
