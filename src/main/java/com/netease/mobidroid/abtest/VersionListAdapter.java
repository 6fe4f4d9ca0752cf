/*
 * Binds a JSON array of versions to RecyclerView rows and highlights the version currently
 * selected. onCreateViewHolder and onBindViewHolder delegate to createVersionViewHolder and
 * bindVersionViewHolder. Binding reads the selected version from the AgentHolder singleton and
 * compares names ignoring case. Each row gets its JSON object and the listener, so a tap reports
 * that object back.
 */
package com.netease.mobidroid.abtest;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mobidroid.Logger;
import ne.sc.scadj.R;
import com.netease.mobidroid.AgentHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
class VersionListAdapter extends RecyclerView.Adapter {

    interface OnVersionClickListener {
        void onVersionSelected(JSONObject versionInfo);
    }

    /**
     * Holds the three text views of one row plus the JSON it last showed. The root view's click
     * reports that stored object. Before the first bind the listener is null, so taps do nothing.
     */
    static class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView variableText;
        TextView valueText;
        private JSONObject item;
        private OnVersionClickListener listener;


        VersionViewHolder(View rootView) {
            super(rootView);
            nameText = (TextView) rootView.findViewById(R.id.da_tv_version_var);
            variableText = (TextView) rootView.findViewById(R.id.da_tv_version_var_name);
            valueText = (TextView) rootView.findViewById(R.id.da_tv_version_var_value);
            rootView.setOnClickListener(this);
        }

        /**
         * Clearing the background matters because holders are reused. Without it, a row drawn as
         * selected would keep the grey when rebound to another version.
         */
        private void updateBackground(boolean selected) {
            if (selected) {
                itemView.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
            } else {
                itemView.setBackground(null);
            }
        }

        /**
         * JSONObject format
         * <pre>
         *     {
         *          "name": "value",
         *          "variable": "value2",
         *          "varValue": "123456"
         *     }
         * </pre>
         *
         * @param versionInfo json
         */
        void bind(JSONObject versionInfo, boolean selected, OnVersionClickListener listener) {
            this.listener = listener;
            this.item = versionInfo;
            // optString never returns null, so a missing key shows as blank text after the label.
            nameText.setText(versionInfo.optString("name"));
            variableText.setText(String.format("变量：%s", versionInfo.optString("variable")));
            valueText.setText(String.format("变量值：%s", versionInfo.optString("varValue")));
            updateBackground(selected);
        }

        @Override
        public void onClick(View v) {
            if (this.listener != null) {
                this.listener.onVersionSelected(item);
            }
        }
    }


    final Context context;
    final JSONArray items;
    final OnVersionClickListener listener;

    VersionListAdapter(Context context, JSONArray items, OnVersionClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    public VersionViewHolder createVersionViewHolder(@NonNull ViewGroup parent, int layoutId) {
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.da_version_list_item, parent, false);
        return new VersionViewHolder(rootView);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void bindVersionViewHolder(@NonNull VersionViewHolder holder, int position) {
        try {
            AgentHolder settings = AgentHolder.getInstance();
            // Read on every bind, so rows rebound after a version change reflect the new
            // selection.
            JSONObject selected = settings.getSelectedVersion();
            JSONObject version = this.items.getJSONObject(position);
            // A row is highlighted when its name equals the selected name ignoring case. For
            // example, a row named "B" is highlighted when the selected version is named "b".
            holder.bind(version, version.optString("name").equalsIgnoreCase(selected.optString("name")), this.listener);
        } catch (JSONException e) {
            Logger.i(ExperimentListFragment.TAG, "onBindViewHolder", e);
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the array length at each call, so notifyDataSetChanged is enough after
        // the array changes in place.
        return this.items.length();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VersionViewHolder instances.
        bindVersionViewHolder((VersionViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVersionViewHolder(parent, viewType);
    }
}
