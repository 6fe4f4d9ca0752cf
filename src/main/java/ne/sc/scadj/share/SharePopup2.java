/*
 * Shows a bottom sheet of seven share targets for a title, content and url supplied by the caller,
 * and passes a tapped target to the matching share helper. The constructor stores the three
 * strings, then initViews creates the helpers, builds the item list and adapter, and wires two
 * listeners. The click listener reads the stored strings and helpers only when a tile is tapped.
 * Each handled tap logs analytics events, performs one share action and dismisses the popup. Two
 * protected methods start note-taking activities, passing the three values as Intent extras.
 */
package ne.sc.scadj.share;

import android.app.Activity;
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
import ne.sc.scadj.util.AnalyticsHelper;
import ne.share.shareUtil.EmailSharer;
import ne.share.shareUtil.EverNoteShareActivity;
import ne.share.shareUtil.EvernoteShare;
import ne.share.shareUtil.LinkCopier;
import ne.share.shareUtil.NgaShare;
import ne.share.shareUtil.QQShare;
import ne.share.shareUtil.QzoneShare;
import ne.share.shareUtil.TiebaOpener;
import ne.share.shareUtil.WeChatShare;
import ne.share.shareUtil.WeiboShare;
import ne.share.shareUtil.WeixinShare;
import ne.share.shareUtil.YDNoteShareActivity;

public class SharePopup2 extends PopupWindow {

    Activity activity;
    RelativeLayout popLayout;
    private View contentView;

    private GridView gridView;
    private ShareGridAdapter itemAdapter;
    private WeChatShare wechatShare;
    private WeiboShare weiboShare;
    private QzoneShare qzoneShare;
    private EvernoteShare evernoteShare;
    private EmailSharer emailShare;
    private WeixinShare weixinShare;
    private NgaShare ngaShare;
    private TiebaOpener tiebaShare;
    private LinkCopier linkShare;
    private QQShare qqShare;
    private List<ShareItem> shareItems;
    private Bitmap icon;

    private String title;
    private String content;
    private String url;

    /**
     * The three strings are stored unchanged, with no null or empty checks, and are read later by
     * the click listener on every tap.
     */
    public SharePopup2(final Activity context, String title, String content, String url) {
        super();
        this.activity = context;
        this.title = title;
        this.content = content;
        this.url = url;
        initViews();
        // This call runs after initViews, so this style replaces AnimBottom, which initViews set
        // earlier.
        setAnimationStyle(R.style.activity_dialog_style);
    }

    private void initViews() {
        // Helpers are created before the listeners are attached, so every switch case finds its
        // helper non-null.
        initHelpers();

        Resources resources = BaseApplication.getInstance().getResources();
        // Decoded once from the application's resources rather than the activity's, and passed as
        // the thumbnail only by positions 0 and 1.
        icon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.slot_share_grid_layout, null);
        popLayout = (RelativeLayout) contentView.findViewById(R.id.pop_layout);
        gridView = (GridView) contentView.findViewById(R.id.gridview);

        // The insertion order here fixes each tile's grid position, and the switch in onItemClick
        // dispatches on that same position, so reordering or inserting an item needs the matching
        // case changes.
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
        itemAdapter = new ShareGridAdapter(activity);
        itemAdapter.setItems(shareItems);
        gridView.setAdapter(itemAdapter);

        this.setContentView(contentView);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input; together with the non-null background below,
        // PopupWindow can close on the back key and on touches outside the window.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Touching above the panel closes the popup
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // getTop is measured in contentView's coordinates, the same space as event.getY()
                // here. For example, if pop_layout's top is 800 and a finger lifts at y = 300,
                // then 300 < 800 and the popup closes; lifting inside the panel leaves it open.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes ACTION_DOWN, so the rest of the gesture up to ACTION_UP
                // keeps reaching this listener; returning false would stop the dismiss check from
                // ever seeing the lift.
                return true;
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged before the switch, so this counter fires once on every tap and the
                // per-target event follows it.
                AnalyticsHelper.trackEvent("战术分享数");
                switch (position) {
                    case 0:// weixin haoyou
                        AnalyticsHelper.trackEvent("视频分享数" + " [微信好友]");
                        wechatShare.shareToFriend(title, content, icon, url);
                        dismiss();
                        break;

                    case 1:// pengyouquan
                        AnalyticsHelper.trackEvent("视频分享数" + " [微信朋友圈]");
                        wechatShare.shareToTimeline(title, content, icon, url);
                        dismiss();
                        break;
                    case 2:// nga
                        AnalyticsHelper.trackEvent("视频分享数" + " [NGA]");
                        // NgaShare receives only a label, never url, so copying url to the
                        // clipboard first is the only way the link travels with this target.
                        linkShare.copyLink(url);
                        ngaShare.openNga("NGA");
                        dismiss();
                        break;

                    case 3:// xinlang weibo
                        AnalyticsHelper.trackEvent("视频分享数" + " [新浪微博]");
                        // content and url are joined with no separator, so the text ends directly
                        // in the link.
                        weiboShare.shareText(content + url);
                        dismiss();
                        break;
                    case 4:// qq
                        AnalyticsHelper.trackEvent("视频分享数" + " [QQ]");
                        // Only title, content and url are supplied; every other argument is null.
                        qqShare.share(title, content, null, url, null, null, null, null);
                        dismiss();
                        break;

                    case 5:// baidu tieba
                        AnalyticsHelper.trackEvent("视频分享数" + " [百度贴吧]");
                        linkShare.copyLink(url);
                        // Same pattern as position 2: the opener gets a label only, so url goes
                        // through the clipboard.
                        tiebaShare.openTieba("百度贴吧");
                        dismiss();
                        break;
                    case 6:// fuzhilianjie
                        AnalyticsHelper.trackEvent("视频分享数" + " [复制链接]");
                        linkShare.copyLink(url);
                        dismiss();
                        break;
                }

            }
        });
    }

    /**
     * Each null check creates a helper only when it is missing, so a repeated call keeps the
     * existing instances; every helper is bound to activity.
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
     * content and url are joined into the single content_url extra, while title goes in its own
     * extra.
     */
    protected void shareToEverNote(String title, String content, String url) {
        Intent shareIntent = new Intent(activity, EverNoteShareActivity.class);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content_url", content + url);
        activity.startActivity(shareIntent);
    }

    /**
     * Unlike shareToEverNote, content and url go in separate extras here.
     */
    protected void shareToYouDao(String title, String content, String url) {
        Intent shareIntent = new Intent(activity, YDNoteShareActivity.class);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content", content);
        shareIntent.putExtra("url", url);
        activity.startActivity(shareIntent);

    }


}
