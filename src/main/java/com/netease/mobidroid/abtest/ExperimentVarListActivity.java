/*
 * Hosts the version list as a screen that stays open only while a visual tracking connection is
 * up. start launches it in a new task without animation, and onCreate places an
 * ExperimentListFragment in the container under a fixed tag. A tap on the empty area closes the
 * screen. A local broadcast receiver is registered in onResume and removed in onPause, so
 * broadcasts are handled only while the activity is in front. A close action finishes the
 * activity, and a version change refreshes the fragment found by its tag.
 */
package com.netease.mobidroid.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mobidroid.ConnectionHandle;
import com.netease.mobidroid.DATracker;
import ne.sc.scadj.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ExperimentVarListActivity extends AppCompatActivity {
    /**
     * The same tag is used to add the fragment and to find it again when a refresh broadcast
     * arrives.
     */
    private static final String FRAGMENT_TAG = "ExperimentVarListFragment";
    private ExperimentReceiver receiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExperimentVarListActivity.class);
        // NEW_TASK lets start be called with a context that is not an activity. NO_ANIMATION pairs
        // with the zero transition set in onPause.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da_activity_experiment_var_list);

        FragmentTransaction mFGTransaction = getSupportFragmentManager().beginTransaction();

        // replace removes whatever the container already holds, so a recreated activity still ends
        // up with a single list fragment.
        mFGTransaction.replace(R.id.da_var_list_container, ExperimentListFragment.newInstance(), FRAGMENT_TAG);
        mFGTransaction.commit();


        receiver = new ExperimentReceiver();
        findViewById(R.id.da_v_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the exit transition so the screen disappears without animation.
        overridePendingTransition(0, 0);
        // Paired with the registration in onResume, so the receiver is never left registered while
        // the activity is paused.
        LocalBroadcastManager.getInstance(ExperimentVarListActivity.this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These literal action strings must match the ones the sender broadcasts. onReceive
        // compares them ignoring case.
        IntentFilter intentFilter = new IntentFilter("com.netease.mobidroid.Constants.DA_CLOSE_ACTION");
        intentFilter.addAction("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED");
        LocalBroadcastManager.getInstance(ExperimentVarListActivity.this).registerReceiver(receiver, intentFilter);

        // Checked on every resume, so coming back to this screen after the connection has dropped
        // closes it at once.
        ConnectionHandle connection = DATracker.getTrackerInstance().getVisualTracker();
        if (connection == null || !connection.isConnected()) {
            finish();
        }
    }

    private class ExperimentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.netease.mobidroid.Constants.DA_CLOSE_ACTION".equalsIgnoreCase(intent.getAction())) {
                finish();
            }
            if ("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED".equalsIgnoreCase(intent.getAction())) {
                // Null when no fragment carries the tag, in which case the refresh is skipped.
                ExperimentListFragment fragment = (ExperimentListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (fragment != null) {
                    fragment.refreshList();
                }
            }
        }
    }

}
