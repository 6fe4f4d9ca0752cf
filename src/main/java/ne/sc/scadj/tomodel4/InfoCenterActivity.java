/*
 * Shows a list of pushed messages, fetching the latest from the server and falling back to a copy
 * cached through PreferenceStore. initView queues message 1 on handler, which starts fetchMessages
 * on a background thread. That thread posts message 2 carrying the response string, and
 * handleMessage on the main thread caches it with a save date and loads it into messageAdapter.
 * Tapping a row flips that row's expand flag and redraws the list.
 */
package ne.sc.scadj.tomodel4;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.HttpStringFetcher;

import ui.message.adapter.MessageListAdapter;

import app.common.ApiUrls;
import app.common.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.util.AnalyticsHelper;

public class InfoCenterActivity extends BaseActivity {
    TextView noMessageView;
    View rootView;
    LayoutInflater inflater;

    TextView titleView;

    Animation animSlideIn;
    Animation animSlideOut;
    Animation animFadeIn;
    Animation animFadeOut;
    Animation animZoomIn;
    Animation animZoomOut;

    Bundle extras;
    private TextView backButton;
    MessageListAdapter messageAdapter;
    SimpleDateFormat saveDateFormat;
    SimpleDateFormat dateFormat;
    Message refreshMessage;
    String saveDate;

    String tempText;
    String tempText2;
    String unusedText;
    String prefsKeyApprove = "approvelmer";
    String prefsKeyDate = "datedate";
    String prefsName = "traplemer";

    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferences.Editor cacheEditor;

    ListView msgList;
    public int selectedIndex;
    public boolean loaded = false;

    private ConnectivityManager connectivityManager;



    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * views; the background fetch reaches the UI only through it.
     */
    public final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    loadMessages();
                    break;
                case 2:
                    String msgInfo = (String)msg.obj;

                    // A null, empty or "[]" response counts as no new data: the cached msg_info is
                    // shown instead unless it is "-1". The method then returns early without
                    // changing which view is visible or updating the save date.
                    if(msgInfo==null||msgInfo.equals("[]")||msgInfo.equals("")) {
                        if(!PreferenceStore.getStoredValue("msg_info").equals("-1")){
                            if(messageAdapter != null) {
                                messageAdapter.setData(PreferenceStore.getStoredValue("msg_info"));
                                msgList.setAdapter(messageAdapter);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                    // The response is cached with today's date before display, so a later empty
                    // response can fall back to it.
                    updateSaveDate();
                    PreferenceStore.putValue("msg_info", msgInfo);
                    PreferenceStore.putValue("savedate_info", saveDate);

                    if(messageAdapter != null) {
                        messageAdapter.setData(msgInfo);
                    }

                    if(msgList != null) {
                        msgList.setAdapter(messageAdapter);
                    }

                    if(messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }

                    // msgList and noMessageView are already set here because initView assigns both
                    // before the queued message 1 is handled.
                    msgList.setVisibility(View.VISIBLE);
                    noMessageView.setVisibility(View.GONE);

                    break;
            }
        }
    };

    void loadMessages() {
        fetchMessages();
    }

    void refreshList() {

        String msg = PreferenceStore.getStoredValue("msg_info");

        messageAdapter.setData(msg);
        messageAdapter.notifyDataSetChanged();
        msgList.setAdapter(messageAdapter);
    }

    public void fetchMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread so the network read does not block the UI; the request
                // passes num=20 in its query.
                String tempStr = HttpStringFetcher.fetch(ApiUrls.appBaseUrl+"getpushchat?num=20");

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = tempStr;

                handler.sendMessage(msg);
            }
        }).start();
    }

    void updateSaveDate() {
        // saveDate keeps the first 10 characters: 4 year digits, 年, 2 month digits, 月 and 2 day
        // digits, which drops the final 日 and the time.
        saveDateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        String fullDate = saveDateFormat.format(new Date());
        saveDate = fullDate.substring(0, 10);
    }

    void initView() {
        rootView = findViewById(android.R.id.content);
        rootView.startAnimation(animFadeIn);

        this.backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        this.backButton.setVisibility(View.VISIBLE);
        this.titleView = (TextView) findViewById(R.id.ivTitleName);
        titleView.setText("信息中心");

        msgList = (ListView) InfoCenterActivity.this.findViewById(R.id.Msglist);
        msgList.setDivider(new ColorDrawable(getResources().getColor(android.R.color.background_dark)));

        Message msg = handler.obtainMessage();
        refreshMessage = msg;

        msg.what = 1;
        // The message is only queued, so the rest of initView and onCreate finish before
        // handleMessage starts the fetch.
        handler.sendMessage(msg);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InfoCenterActivity.this.finish();
            }
        });
        loaded = false;
        selectedIndex = -1;
        msgList.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InfoCenterActivity.this.selectedIndex = position;
                AnalyticsHelper.trackEvent("查看信息"
                        + InfoCenterActivity.this.messageAdapter.titles
                        .get(selectedIndex));
                // Any state other than 1 becomes 1, so a row toggles between 0 and 1 on each tap;
                // titles and expandStates are both indexed by the row position, so they need an
                // entry for every row.
                if (InfoCenterActivity.this.messageAdapter.expandStates[selectedIndex] == 1)
                    InfoCenterActivity.this.messageAdapter.expandStates[selectedIndex] = 0;
                else {
                    InfoCenterActivity.this.messageAdapter.expandStates[selectedIndex] = 1;
                }
                InfoCenterActivity.this.messageAdapter.notifyDataSetChanged();
            }
        });

        noMessageView = (TextView) InfoCenterActivity.this.findViewById(R.id.NoMessageNotice);

        // Initial visibility depends only on the cache: "-1" shows the no-message notice, and any
        // other value shows the list until the fetch result arrives.
        if(PreferenceStore.getStoredValue("msg_info").equals("-1")) {
            msgList.setVisibility(View.GONE);
            noMessageView.setVisibility(View.VISIBLE);
        } else {
            if(noMessageView.getVisibility() == View.VISIBLE) {
                noMessageView.setVisibility(View.GONE);
            }
            msgList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.xml_infocenter);
        extras = new Bundle();

        inflater = LayoutInflater.from(InfoCenterActivity.this);
        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.transparent_view);
        // messageAdapter is created before initView, so the handler paths that check it for null
        // find it set.
        messageAdapter = new MessageListAdapter(this);
        // prefs and cacheEditor are static, so each onCreate replaces values shared by every
        // instance of this activity.
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        cacheEditor = getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        initView();
    }

}
