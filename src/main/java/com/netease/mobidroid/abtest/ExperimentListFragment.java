/*
 * Shows the list of selectable versions during a visual tracking session and passes the user's
 * choice on. After the layout is inflated, onViewCreated wires the close button and builds a
 * RecyclerView whose adapter gets the version list from the AgentHolder singleton. Tapping a row
 * finishes the hosting activity and hands that row's version JSON to the tracker's connection
 * handle. The hosting activity calls refreshList when a version-changed broadcast arrives.
 */
package com.netease.mobidroid.abtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mobidroid.ConnectionHandle;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.DialogHelper;
import ne.sc.scadj.R;
import com.netease.mobidroid.AgentHolder;

import org.json.JSONObject;

/**
 * fragment显示置换的实验
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ExperimentListFragment extends Fragment implements View.OnClickListener, VersionListAdapter.OnVersionClickListener {
    static final String TAG = "Da.ExperimentList";
    private RecyclerView recyclerView;
    private VersionListAdapter adapter;

    /**
     * Closes nothing by itself; it shows the disconnect dialog for the current activity.
     */
    private void closeConnection() {
        DialogHelper.showDisconnectDialog(getActivity());
    }

    private void setupCloseButton(View rootView) {
        View closeBtn = rootView.findViewById(R.id.da_tv_close_connection);
        closeBtn.setOnClickListener(this);
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.da_rcv_version_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The adapter keeps the array returned here, and refreshList redraws from that same array.
        // Changes made to it in place show up, but a different array returned later does not.
        AgentHolder settings = AgentHolder.getInstance();
        adapter = new VersionListAdapter(getActivity(), settings.getVersionList(), this);
        recyclerView.setAdapter(adapter);
    }

    public static ExperimentListFragment newInstance() {
        return new ExperimentListFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.da_fragment_var_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCloseButton(view);
        setupRecyclerView(view);
    }

    @Override
    public void onVersionSelected(JSONObject versionInfo) {
        // The handle may be null. The activity is finished either way, before the selection is
        // passed on.
        ConnectionHandle connectionHandle = DATracker.getTrackerInstance().getVisualTracker();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        if (connectionHandle != null) {
            connectionHandle.selectVersion(versionInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.da_tv_close_connection) {
            closeConnection();
        }
    }

    /**
     * Only valid after onViewCreated, because adapter is null until setupRecyclerView runs.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }
}
