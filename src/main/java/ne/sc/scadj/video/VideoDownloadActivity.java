/*
 * Hosts two swipeable pages, the downloading list and the downloaded list, under a pair of radio
 * tabs kept in step with the pager. initViews adds the fragments in that order, so page 0 is
 * downloading and page 1 downloaded. It wires tab changes to setCurrentItem and page changes to
 * setChecked. A broadcast receiver registered in onCreate and unregistered in onDestroy listens
 * for NOTIFY_ACTION and makes both fragments reload from the database. The title bar's left button
 * finishes the activity.
 */
package ne.sc.scadj.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.view.FragmentTabAdapter;

public class VideoDownloadActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Action string that other code broadcasts to ask this screen to reload both lists.
     */
    public static final String NOTIFY_ACTION = "notify_adapter";

    private RadioButton downloadingTab;
    private RadioButton downloadedTab;
    public ViewPager viewPager;
    private List<Fragment> fragments;
    private NotifyReceiver notifyReceiver;
    private DownloadingVideoFragment downloadingFragment;
    private DownloadedVideoFragment downloadedFragment;

    /**
     * Set to the fragment of the tab last checked, starting with the downloading one.
     */
    protected Fragment currentFragment;

    private void registerNotifyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFY_ACTION);
        notifyReceiver = new NotifyReceiver();
        registerReceiver(notifyReceiver, filter);
    }

    private void initViews() {

        TextView tvLeft = (TextView) this.findViewById(R.id.ivTitleBtnLeft);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) this.findViewById(R.id.ivTitleName);
        tvTitle.setText(R.string.menu_video_download);

        downloadingTab = (RadioButton) findViewById(R.id.video_downloading_tab);
        downloadedTab = (RadioButton) findViewById(R.id.video_downloaded_tab);
        fragments = new ArrayList<>();

        downloadingFragment = new DownloadingVideoFragment();
        downloadedFragment = new DownloadedVideoFragment();
        fragments.add(downloadingFragment);
        fragments.add(downloadedFragment);

        currentFragment = downloadingFragment;

        RadioGroup group = (RadioGroup) findViewById(R.id.video_download_radiogroup);
        group.setOnCheckedChangeListener(tabCheckListener);

        viewPager = (ViewPager) findViewById(R.id.video_download_viewpager);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 keeps both pages' fragments alive whichever page is shown, so both can
        // reload when a broadcast arrives.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setVerticalScrollBarEnabled(false);
    }

    /**
     * A field initializer, so it exists before onCreate calls initViews; checking a tab moves the
     * pager to the matching page, and ids other than the two tabs are ignored.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.video_downloading_tab:
                    currentFragment = downloadingFragment;
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.video_downloaded_tab:
                    currentFragment = downloadedFragment;
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    /**
     * Also a field initializer, ready before initViews registers it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Swiping checks the matching tab, which in turn runs tabCheckListener and asks the
            // pager for the page it already shows; positions other than 0 and 1 are ignored.
            switch (position) {
                case 0:
                    downloadingTab.setChecked(true);
                    break;
                case 1:
                    downloadedTab.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Reloads both lists whichever page is visible; each loadVideos needs its fragment's
     * onActivityCreated to have run.
     */
    private void reloadData() {
        if (downloadingFragment != null) {
            downloadingFragment.loadVideos();
        }
        if (downloadedFragment != null) {
            downloadedFragment.loadVideos();
        }
    }

    /**
     * An inner class so onReceive can call the activity's reloadData; the filter admits only
     * NOTIFY_ACTION, and the action check repeats that test.
     */
    public class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(VideoDownloadActivity.NOTIFY_ACTION)) {
                reloadData();
            }
        }

    }

    /**
     * A null activity is ignored, so callers need not check it.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoDownloadActivity.class);
            activity.startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_download);
        initViews();
        registerNotifyReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, and only if registration created
        // it.
        if (notifyReceiver != null) {
            unregisterReceiver(notifyReceiver);
        }
        super.onDestroy();
    }

}
