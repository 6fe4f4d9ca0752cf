/*
 * Shows a popup that slides in from the bottom with a grid of six share targets, and runs the
 * matching share action when a cell is tapped. The constructor runs init once, which first creates
 * the per-target handler objects, then inflates the layout, builds the ShareItem list and hands it
 * to a ShareGridAdapter. A tap on a cell logs analytics events, calls a handler with the fixed
 * title, text, icon and link fields, and closes the popup. A tap on the content view above the
 * panel also closes it.
 */
package ne.sc.scadj.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.tomodel4.AboutUsActivity;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.share.shareUtil.EverNoteShareActivity;
import ne.share.shareUtil.YDNoteShareActivity;
import ne.share.shareUtil.NgaShare;
import ne.share.shareUtil.QQShare;
import ne.share.shareUtil.QzoneShare;
import ne.share.shareUtil.WeiboShare;
import ne.share.shareUtil.WeChatShare;
import ne.share.shareUtil.EvernoteShare;
import ne.share.shareUtil.EmailSharer;
import ne.share.shareUtil.TiebaOpener;
import ne.share.shareUtil.LinkCopier;

/**
 * 用来显示分享窗口的POPUP菜单
 */
public class SharePopup extends PopupWindow {
    /**
     * Owner activity; it supplies the context for inflating, decoding icons and every share
     * handler, and it starts the note-sharing screens.
     */
    AboutUsActivity activity;
    private View contentView;
    private GridView gridView;
    private ShareGridAdapter adapter;
    private List<ShareItem> shareItems;
    private Bitmap icon;
    private WeChatShare wechatShare;
    private WeiboShare weiboShare;
    private EvernoteShare evernoteShare;
    private EmailSharer emailShare;
    private NgaShare ngaShare;
    private TiebaOpener tiebaShare;
    private LinkCopier linkShare;
    private QQShare qqShare;
    private QzoneShare qzoneShare;

    public HashMap<String, String> extras;

    /**
     * Fixed share content read only by onItemClick; nothing in this class changes these three
     * fields.
     */
    private String shareTitle = "星际争霸随身副官";
    private String shareText = "谁言星际对抗难，随身副官来助你！无论是在家奋战天梯还是在网吧与兄弟“群殴”，随身副官将助你驰骋星际，所向披靡！";
    private String shareUrl = "http://app.example/fg/";

    RelativeLayout popupLayout;


    public SharePopup(AboutUsActivity activity) {
        this.activity = activity;
        extras = new HashMap<String, String>();
        init();
    }

    private void init() {
        // Handlers are created first so they exist before any click listener below can fire.
        initShareHandlers();

        // icon is decoded once and reused as the thumbnail for the two wechatShare calls.
        icon = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.ic_launcher);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.slot_share_grid_layout, null);

        popupLayout = (RelativeLayout) contentView.findViewById(R.id.pop_layout);

        gridView = (GridView) contentView.findViewById(R.id.gridview);
        // 新建数据
        shareItems = new ArrayList<ShareItem>();

        // The add order fixes each cell's position, and the switch in onItemClick matches on
        // positions 0 to 5, so reordering or inserting items here must be mirrored there.
        shareItems.add(new ShareItem("微信", BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_wechat_xxhdpi)));
        shareItems.add(new ShareItem("朋友圈", BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_wechatfriend_xxhdpi)));
        shareItems.add(new ShareItem("NGA", BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_nga_xxhdpi)));
        shareItems.add(new ShareItem("新浪微博", BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_sweibo_xxhdpi)));
        shareItems.add(new ShareItem("QQ", BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_qq_xxhdpi)));
        shareItems.add(new ShareItem("百度贴吧", BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_tieba_xxhdpi)));

        adapter = new ShareGridAdapter(activity);
        adapter.setItems(shareItems);
        gridView.setAdapter(adapter);

        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出和关闭时的动画
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置PopupWindow的宽度和高度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Full width, and height sized to the content, so the panel spans the screen and fits the
        // grid.
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可获得焦点
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 设置PopupWindow的触摸事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top is its offset inside contentView, so a touch whose y is smaller
                // lands in the space above the panel; for example, with top 300 an up event at y
                // 120 dismisses, while one at y 450 does not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on contentView, including down and move, so
                // only ACTION_UP is checked for dismissal.
                return true;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 统计分享次数
                AnalyticsHelper.trackEvent("APP分享数");
                // Each case logs its own event after the general one above, then dismisses; a
                // position outside 0 to 5 only logs the general event and leaves the popup open.
                switch (position) {
                    case 0:    //微信
                        AnalyticsHelper.trackEvent("视频分享数 [微信好友]");
                        wechatShare.shareToFriend(shareTitle, shareText, icon, shareUrl);
                        dismiss();
                        break;
                    case 1:    //朋友圈
                        AnalyticsHelper.trackEvent("视频分享数 [微信朋友圈]");
                        wechatShare.shareToTimeline(shareTitle, shareText, icon, shareUrl);
                        dismiss();
                        break;
                    case 2:    //NGA Copy Link
                        AnalyticsHelper.trackEvent("视频分享数 [NGA]");
                        // The link is handed to linkShare before the forum app is opened, the same
                        // two-step path used at position 5.
                        linkShare.copyLink(shareUrl);
                        ngaShare.openNga("NGA");
                        dismiss();
                        break;
                    case 3:    //新浪微博
                        AnalyticsHelper.trackEvent("视频分享数 [新浪微博]");
                        // Text and link are joined with no separator, so the link directly follows
                        // the last character of shareText.
                        weiboShare.shareText(shareText + shareUrl);
                        dismiss();
                        break;
                    case 4:    //QQ
                        AnalyticsHelper.trackEvent("视频分享数 [QQ]");
                        // Only title, text and link are supplied; the third argument and the last
                        // four are null.
                        qqShare.share(shareTitle, shareText, null, shareUrl, null, null, null, null);
                        dismiss();
                        break;
                    case 5:    //百度贴吧
                        AnalyticsHelper.trackEvent("视频分享数 [百度贴吧]");
                        linkShare.copyLink(shareUrl);
                        tiebaShare.openTieba("百度贴吧");
                        dismiss();
                        break;

                }
            }
        });

    }

    /**
     * The null checks keep existing handler instances if this runs again. evernoteShare and
     * emailShare are not set here.
     */
    private void initShareHandlers() {
        if (wechatShare == null) wechatShare = new WeChatShare(activity);
        if (weiboShare == null) weiboShare = new WeiboShare(activity);
        if (ngaShare == null) ngaShare = new NgaShare(activity);
        if (tiebaShare == null) tiebaShare = new TiebaOpener(activity);
        if (qzoneShare == null) qzoneShare = new QzoneShare(activity);
        if (qqShare == null) qqShare = new QQShare(activity);
        if (linkShare == null) linkShare = new LinkCopier(activity);
    }

    /**
     * Starts EverNoteShareActivity with the title and a single content_url extra holding content
     * and url joined with no separator.
     */
    protected void shareToEvernote(String title, String content, String url) {
        Intent intent = new Intent(activity, EverNoteShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content_url", content + url);
        activity.startActivity(intent);
    }

    /**
     * Unlike shareToEvernote, this puts the content and url into separate extras for
     * YDNoteShareActivity.
     */
    protected void shareToYoudao(String title, String content, String url) {
        Intent intent = new Intent(activity, YDNoteShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
