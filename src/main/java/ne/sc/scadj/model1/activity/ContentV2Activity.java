/*
 * Shows the comment thread for one tactic and lets a logged-in user post a comment, or a reply to
 * an existing poster. Every network call runs on a plain background thread and reports back
 * through the handler's integer message codes: 3 fetches the first page, loadMoreWhat (2) fetches
 * posts after the adapter's lastPostId, 5 resets the list after a successful post and requests 3
 * again, 8 reports a failed post, and 4 hands any fetched text to applyListContent on the UI
 * thread. The scroll listener and applyListContent share canLoadMore and noMoreData, so only one
 * load-more request is in flight at a time. onCreate must read the intent extras before initViews,
 * which copies them into displayName and threadName.
 */
package ne.sc.scadj.model1.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import http.HttpClientUtil;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.ScreenMetrics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ne.sc.scadj.UserProfile;
import ne.sc.scadj.R;
import ne.sc.scadj.comment.CommentAdapter;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.login.LoginMainActivity;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.NetworkUtils;

import org.apache.http.message.BasicNameValuePair;

public class ContentV2Activity extends BaseActivity {
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    Context context;

    String approveKey = "approvelmer";
    String trampleKey = "traplemer";
    String dateKey = "datedate";

    TextView sendButton;
    RelativeLayout wholeContent;

    RelativeLayout commentListLayout;
    TextView titleView;
    TextView authorView;
    TextView timeView;
    /**
     * Message code the scroll listener sends to ask for the next page. It is a case label in the
     * handler switch, so it must differ from 3, 4, 5, 6 and 8.
     */
    private final int loadMoreWhat = 2;
    /**
     * Set when a fetch returns nothing. While it is true, the scroll listener never starts another
     * load-more; any non-empty response clears it again.
     */
    boolean noMoreData = false;
    TextView contentView;
    public String postContent = "";
    TextView replyView;
    TextView dingView;

    /**
     * Sent as the threadname query and post parameter. loadIntentData replaces this default with
     * the intent's "tag" extra before any request is made.
     */
    public String threadName = "4bg";
    public String replyName = "";
    /**
     * The limit is counted as GBK bytes divided by two, so one Chinese character counts as one
     * unit and two ASCII characters count as one; see the send handler.
     */
    int maxLength = 500;
    int position;
    TextView caiView;
    TextView countView;
    TextView hintView;
    TextView statusView;
    EditText commentInput;
    ListView listView;
    LayoutInflater inflater;
    TextView backButton;
    Animation upAnimation, downAnimation;
    /**
     * Grows by the adapter's full item count after every non-empty response.
     */
    public int loadedCount = 0;
    String tacticName, tacticTag;

    /**
     * True after a list row is tapped and false after the input is tapped. It decides whether the
     * sent text gets the reply prefix with replyName.
     */
    boolean isReply = false;
    View headerView, emptyView, footerView;
    String titleText;
    public int selectedIndex;
    int listPosition;
    CommentAdapter commentAdapter;
    String tagText;
    String displayName;
    boolean isExpanded = false, isRefreshing = false;

    LoadMoreScrollListener scrollListener;
    ImageView iconView;

    /**
     * Runs on the UI thread via message 4. A non-empty response goes to the adapter and clears
     * noMoreData. A null or empty response sets noMoreData, which stops the scroll listener from
     * asking for more. The loading footer is removed and canLoadMore is re-armed in both cases.
     */
    private void applyListContent(String ret) {
        hideLoading();

        if (ret != null && !ret.equals("")) {
            if (commentAdapter != null) {
                    commentAdapter.loadComments(ret);
            }
            if (commentAdapter != null)
                commentAdapter.notifyDataSetChanged();
            noMoreData = false;
            if (commentAdapter != null)
                loadedCount += commentAdapter.getCount();
        } else {
            noMoreData = true;
        }
        if(listView!=null)
            if (footerView != null)
                listView.removeFooterView(footerView);
        if(scrollListener!=null)
            scrollListener.canLoadMore = true;

    }

    /**
     * Created without a Looper on the thread that constructs the activity, so handleMessage runs
     * on the UI thread and may touch views. Worker threads only send it messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Network work cannot run on the UI thread, so the request goes to a new
                    // thread. The response, which may be null, comes back as message 4.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ret = null;

                            ret = NetworkUtils.httpGet(ApiUrls.appBaseUrl + "getposts?threadname="
                                    + threadName);

                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            msg.obj = ret;
                            handler.sendMessage(msg);
                        }
                    }).start();
                    break;
                // Sent by the send thread when the server reply is null or anything other than
                // "ok". It hides the spinner and shows a "send failed" toast.
                case 8:
                    hideLoading();
                    Toast.makeText(ContentV2Activity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    break;

                case loadMoreWhat:
                    isRefreshing = false;
                    if (commentAdapter != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String ret = null;

                                // Passes the adapter's lastPostId as startid, so the request is
                                // relative to the last loaded post rather than the first page.
                                ret = NetworkUtils.httpGet(ApiUrls.appBaseUrl + "getposts?threadname="
                                        + threadName + "&startid=" + commentAdapter.lastPostId);

                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                // A null response becomes "". applyListContent treats that like an
                                // empty page and so sets noMoreData.
                                if (ret != null)
                                    msg.obj = ret;
                                else
                                    msg.obj = "";
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }

                    break;
                // Sent after a successful post. The input and each listed adapter list are emptied
                // before message 3 refetches from the first page, so the new comment appears
                // without old rows being duplicated.
                case 5:
                    commentInput.setText("");
                    commentInput.setHint("评论:");
                    commentAdapter.contents.clear();
                    commentAdapter.posterNames.clear();
                    commentAdapter.posterNameList.clear();
                    commentAdapter.ids.clear();
                    commentAdapter.dingCounts.clear();
                    commentAdapter.caiCounts.clear();
                    commentAdapter.notifyDataSetChanged();
                    Message msg3 = handler.obtainMessage();
                    msg3.what = 3;
                    handler.sendMessage(msg3);
                    break;
                // Fetches with page=0 and, like message 3, hands the result to message 4.
                case 6:
                    isRefreshing = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ret = null;

                            ret = NetworkUtils.httpGet(ApiUrls.appBaseUrl + "getposts?threadname="
                                    + threadName + "&page=0");

                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            msg.obj = ret;
                            handler.sendMessage(msg);
                        }
                    }).start();
                    break;
                case 4:
                    String xx = (String) msg.obj;
                    applyListContent(xx);
                    break;
            }
        }

    };



    /**
     * Hides the soft keyboard attached to inputtView's window. Flags 0 put no extra conditions on
     * hiding.
     */
    public static void hideKeyboard(Context context, View inputtView) {
        ((InputMethodManager) context
                .getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputtView.getWindowToken(),
                        0);
    }

    /**
     * Must run before titleView.setText and before message 3 is sent, because both use the values
     * it copies. A missing "tag" extra leaves threadName null.
     */
    void loadIntentData() {
        displayName = tacticName;
        threadName = tacticTag;

    }

    void initViews() {
        inflater = LayoutInflater.from(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        loadingLayout.setVisibility(View.GONE);
        loadingImage = (ImageView) findViewById(R.id.add_loading_turn);

        wholeContent = (RelativeLayout) findViewById(R.id.whole_content);
        commentListLayout = (RelativeLayout) findViewById(R.id.commentlist);
        titleView = (TextView) findViewById(R.id.commentdetail_name);
        commentInput = (EditText) findViewById(R.id.commentMode);
        sendButton = (TextView) findViewById(R.id.send);
        // The list is built in code and added to commentListLayout below, rather than taken from
        // the layout file.
        listView = new ListView(this);
        listView.setCacheColorHint(0);

        listView.setDivider(new ColorDrawable(getResources().getColor(
                android.R.color.background_dark)));
        loadIntentData();
        footerView = (LinearLayout) inflater.inflate(R.layout.footer,
                null);
        commentAdapter = new CommentAdapter(this);
        scrollListener = new LoadMoreScrollListener(listView, footerView);
        listView.setOnScrollListener(scrollListener);
        // The footer is attached before setAdapter, which older ListView versions require if
        // footers are to be added and removed later. It is removed right after, so the loading
        // footer shows only while the scroll listener is fetching.
        listView.addFooterView(footerView);
        listView.setAdapter(commentAdapter);
        titleView.setText(displayName);
        commentListLayout.addView(listView);
        listView.removeFooterView(footerView);
        backButton = (TextView) findViewById(R.id.commentbtn_detail_back);
        // First load. The spinner that onCreate turns on stays up until message 4 arrives.
        Message msg3 = handler.obtainMessage();
        msg3.what = 3;
        handler.sendMessage(msg3);

        hideKeyboard(context, commentInput);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(commentInput.getWindowToken(), 0);


                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                isReply = true;
                // arg2 indexes posterNameList directly. That works because no header views are
                // added, so row positions match the adapter's list order.
                replyName = commentAdapter.posterNameList.get(arg2);
                commentInput.setHint("回复" + replyName + ":");
                commentInput.setText("");
                commentInput.setFocusableInTouchMode(true);
                commentInput.setFocusable(true);
                commentInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, 0);
            }

        });

        commentInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the input leaves reply mode, so the next send posts a plain comment.
                isReply = false;
                commentInput.setFocusableInTouchMode(true);
                commentInput.setFocusable(true);
                commentInput.requestFocus();
                commentInput.setHint("回复:");
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(listView, 0);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: network, then login, then blank text, then length. Each
                // failure shows a message and sends nothing.
                if (!NetworkUtils.isNetworkConnected(ContentV2Activity.this)) {
                    Toast.makeText(ContentV2Activity.this, "请检查网络", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    String strContent = commentInput.getText().toString();
                    String loc = PreferenceStore.getStoredValue("loginname");
                    // A stored "LogOut" of "-1", or a login name that is empty or "-1", counts as
                    // logged out. The login screen is then opened with request code 2, which
                    // onActivityResult checks.
                    if (PreferenceStore.getStoredValue("LogOut").equals("-1")
                            || loc.equals("") || loc.equals("-1")) {
                        Toast.makeText(ContentV2Activity.this, "请登录", Toast.LENGTH_SHORT)
                                .show();
                        Intent intentLogin = new Intent(ContentV2Activity.this,
                                LoginMainActivity.class);
                        startActivityForResult(intentLogin, 2);
                        return;
                    } else {
                        // Both events are counted on every logged-in press, even when the text
                        // turns out blank or too long.
                        AnalyticsHelper.trackEvent("战术评论数");
                        AnalyticsHelper.trackEvent(tacticName + "评论数");
                        if (!strContent.trim().equals("")) {
                            if (isReply == true) {
                                postContent = "回复" + replyName + ":"
                                        + commentInput.getText().toString().trim();
                            } else {
                                postContent = commentInput.getText().toString()
                                        .trim();
                            }
                            try {
                                // GBK stores ASCII in one byte and Chinese characters in two, so
                                // halving the byte count gives a character count. Example: 501
                                // Chinese characters are 1002 bytes, and 1002/2 = 501 > 500, so
                                // overV = 1 and the dialog asks for one character to be removed.
                                // 1001 ASCII characters give 500 and pass.
                                if ((postContent.toString().getBytes("gbk").length / 2) > maxLength) {
                                    int overV = postContent.toString().getBytes("gbk").length / 2
                                            - maxLength;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            ContentV2Activity.this);
                                    // The message reads: exceeded the maxLength-character limit,
                                    // please remove overV characters.
                                    builder.setMessage("已超出" + maxLength
                                            + "字上线，请减去" + overV + "个字哦");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    if (PreferenceStore.getStoredValue("loginname").equals(
                                            "-1")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                context);
                                        builder.setMessage("小伙伴请先登录哦");
                                        builder.setTitle("提示");
                                        builder.setNegativeButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        backButton
                                                                .setClickable(false);
                                                        listView.setOnTouchListener(new View.OnTouchListener() {

                                                            @Override
                                                            public boolean onTouch(
                                                                    View arg0,
                                                                    MotionEvent arg1) {
                                                                return true;
                                                            }
                                                        });
                                                        hideKeyboard(context, commentInput);
                                                    }
                                                });
                                        builder.create().show();
                                    } else {
                                        // The spinner stays on until message 5 or 8 arrives.
                                        // Message 8 hides it directly; message 5 hides it through
                                        // the reload's message 4.
                                        showLoading();
                                        // Form fields for the post: the login name, the thread,
                                        // the text including any reply prefix, and
                                        // UserProfile.defaultPfId.
                                        final List params = new ArrayList<>();
                                        params.add(new BasicNameValuePair("name", PreferenceStore
                                                .getStoredValue("loginname")));
                                        params.add(new BasicNameValuePair("threadname",
                                                threadName));
                                        params.add(new BasicNameValuePair("cont", postContent));
                                        params.add(new BasicNameValuePair("pfid", UserProfile.defaultPfId));

                                        new Thread(new Runnable() {
                                            public void run() {
                                                String ret = null;
                                                ret = HttpClientUtil.doPost(ApiUrls.appBaseUrl + "postcont?",
                                                        params);
                                                // Only the exact body "ok" counts as success.
                                                // Anything else, including null, goes to message 8.
                                                if (ret != null
                                                        && ret.equals("ok")) {
                                                    Message msg = handler
                                                            .obtainMessage();
                                                    msg.what = 5;
                                                    handler
                                                            .sendMessage(msg);
                                                } else {
                                                    Message msg = handler
                                                            .obtainMessage();
                                                    msg.what = 8;
                                                    handler
                                                            .sendMessage(msg);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // If GBK is unavailable, the text is neither checked nor sent, and
                                // the user sees nothing.
                                e.printStackTrace();
                            }

                        } else {
                            // Blank or whitespace-only input shows a dialog reminding the user
                            // that nothing was typed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);
                            builder.setMessage("小伙伴你忘记输入内容咯O(∩_∩)O~~~");
                            builder.setTitle("提示");
                            builder.setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    });
                            builder.create().show();
                        }
                        // Runs after every logged-in outcome (sent, too long or blank), but not
                        // after the network or login checks, which return first.
                        hideKeyboard(context, commentInput);
                    }
                }
            }
        });

    }

    /**
     * Starts a load-more when the list is scrolled to its last row. canLoadMore is cleared here
     * and set back only by applyListContent, so only one request runs at a time.
     */
    public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        int threshold = 10;
        int prefetchCount = 5;
        int scrollOffset = 0;
        boolean canLoadMore = true;
        ListView listView;
        View footerView;

        LoadMoreScrollListener(ListView listView, View footerView) {
            this.listView = listView;
            this.footerView = footerView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
            // Example: with 20 rows and the 20th visible, getLastVisiblePosition() is 19 and 19 +
            // 1 == 20, so a load starts. Adding the footer raises totalItemCount, but canLoadMore
            // is already false, so no second load starts.
            if (((listView.getLastVisiblePosition() + 1) == totalItemCount)
                    && (totalItemCount > 0) && canLoadMore && (!noMoreData)) {

                canLoadMore = false;
                listView.addFooterView(footerView);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Waits 3 seconds before messaging the handler, so the footer stays
                            // visible for at least that long before the request starts.
                            Thread.sleep(3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = loadMoreWhat;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 matches the login request from the send button. resultCode is not checked; the profile
        // is saved only when UserProfile.loggedIn is true.
        if (requestCode == 2) {
            if (UserProfile.loggedIn) {
                LoginMainActivity.saveProfileToStorage();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downAnimation = AnimationUtils.loadAnimation(this, R.anim.down);
        upAnimation = AnimationUtils.loadAnimation(this, R.anim.up);
        context = this;

        Intent i = getIntent();
        // "position" must be a numeric string. Integer.parseInt throws NumberFormatException on
        // null or non-numeric text.
        position = Integer.parseInt(i.getStringExtra("position"));
        tacticName = i.getStringExtra("name");
        tacticTag = i.getStringExtra("tag");

        isReply = false;
        postContent = "";

        listPosition = Integer.parseInt(getIntent().getStringExtra("position"));
        // Density level 1 uses the small layout. Levels 2 and 3, and any other value, use the 1280
        // layout.
        switch (ScreenMetrics.densityLevel) {
            case 1:
                setContentView(R.layout.xml_comment);
                break;
            case 2:
                setContentView(R.layout.xml_comment_1280);
                break;
            case 3:
                setContentView(R.layout.xml_comment_1280);
                break;
            default:
                setContentView(R.layout.xml_comment_1280);
                break;
        }
        initViews();
        // Must come after initViews, which finds loadingLayout and loadingImage, because
        // showLoading does not check them for null.
        showLoading();

        HashMap<String, String> mapevent = new HashMap<String, String>();
        // The event name and its single property key and value are all "评论" followed by the
        // tactic's display name.
        String eventname = "评论" + displayName;
        mapevent.put("评论" + displayName, "评论" + displayName);

        com.netease.mobidroid.DATracker.getTrackerInstance().trackEventWithProps(eventname, mapevent);
    }

    /**
     * Null checks let this run even if it is called before initViews has found the views.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(BaseApplication.loadingAnimation);
    }

}
