/*
 * Holds the AB config text, the experiment list and the variable values in memory, and writes them
 * to one JSON file after each change. loadCache fills memory from the file; saveConfig and
 * saveExperiments replace parts of it from server text and stamp their times in AgentHolder. The
 * lookups read memory only. Public methods that read or change the collections are synchronized on
 * the instance, so a save and a lookup do not interleave. A variable can be marked with a private
 * sentinel instead of a value; lookups return the sentinel, but the file never contains it.
 */
package com.netease.mobidroid;

import com.netease.mobidroid.abtest.ExperimentInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The AB test store: the last config and experiments answers, kept in memory and in one file
 * as {"config": ..., "experiments": {"experiments": [...], "variables": {...}}}.
 */
public class DiskBasedCache {
    private static final String TAG = "DA.DiskBasedCache";
    /** Stands for a variable the server had no value for. */
    private static final Object DEFAULT = new Object();

    private final File file;
    /**
     * Raw config text as received; null until it is saved or loaded.
     */
    private String config;
    private final List<ExperimentInfo> experiments = new ArrayList<>();
    private final Map<String, Object> variables = new HashMap<>();

    public DiskBasedCache(String filePath) {
        this.file = new File(filePath);
    }

    /**
     * Adds the sentinel only when the variable is absent, so a real value is never replaced; marks
     * are also left out when persisting.
     */
    public synchronized void markAsDefault(String variable) {
        if (!variables.containsKey(variable)) {
            variables.put(variable, DEFAULT);
        }
    }

    /**
     * Identity test against the sentinel; it reads no state, so it needs no lock.
     */
    public boolean isDefault(Object value) {
        return value == DEFAULT;
    }

    /**
     * Linear scan in list order; the first experiment that lists the variable wins, and null means
     * none does.
     */
    public synchronized ExperimentInfo findExperimentByVariable(String variable) {
        for (ExperimentInfo info : experiments) {
            String[] names = info.getVariables();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equals(variable)) {
                    return info;
                }
            }
        }
        return null;
    }

    public synchronized Object getExperimentValue(String variable) {
        // Null for an unknown variable and the sentinel for a marked one, which isDefault tells
        // apart.
        return variables.get(variable);
    }

    /**
     * The variables with a value from the server.
     */
    public synchronized Map<String, Object> getExperimentMap() {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : variables.entrySet()) {
            if (entry.getValue() != DEFAULT) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public synchronized void saveConfig(String config) {
        this.config = config;
        // Stamps lastAbTestTime even when the config passed in is null.
        AgentHolder.getInstance().setLastAbTestTime(System.currentTimeMillis());
        persist();
    }

    public synchronized void saveExperiments(String json) {
        try {
            // The JSONObject constructor throws on bad text before parseExperiments clears
            // anything, so memory, the time stamp and the file stay as they were.
            parseExperiments(new JSONObject(json));
            AgentHolder.getInstance().setLastRemoteTime(System.currentTimeMillis());
            persist();
        } catch (Exception e) {
            Logger.debug(TAG, "Bad experiments: " + e);
        }
    }

    public synchronized boolean isEmpty() {
        // Counts only server values, so a cache that holds only marked variables reports empty.
        return getExperimentMap().isEmpty();
    }

    public synchronized void clearExperiments() {
        // The config is kept; only the experiments and variables are cleared before the file is
        // written.
        experiments.clear();
        variables.clear();
        persist();
    }

    public synchronized void loadCache() {
        if (!file.isFile()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // Reads the whole file into one buffer sized by its length; if the stream ends early,
            // only the bytes that arrived are parsed.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            JSONObject cache = new JSONObject(new String(data, 0, read, "UTF-8"));
            // A missing "config" key gives null.
            config = cache.has("config") ? cache.optString("config") : null;
            JSONObject stored = cache.optJSONObject("experiments");
            if (stored != null) {
                parseExperiments(stored);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Cannot read " + file + ": " + e);
        }
    }

    private void parseExperiments(JSONObject json) {
        // Replaces rather than merges: both collections are cleared first.
        experiments.clear();
        variables.clear();
        JSONArray list = json.optJSONArray("experiments");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ExperimentInfo info = new ExperimentInfo();
            info.setExperimentId(item.optString("experimentId"));
            info.setVersionId(item.optString("versionId"));
            JSONArray names = item.optJSONArray("variables");
            // A missing variables array gives a zero-length array rather than null.
            String[] vars = new String[names == null ? 0 : names.length()];
            for (int j = 0; j < vars.length; j++) {
                vars[j] = names.optString(j);
            }
            info.setVariables(vars);
            experiments.add(info);
        }
        JSONObject values = json.optJSONObject("variables");
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their JSON types; a JSON null is stored as JSONObject.NULL, not as
                // the sentinel.
                variables.put(key, values.opt(key));
            }
        }
    }

    private void persist() {
        try {
            JSONObject stored = new JSONObject();
            JSONArray list = new JSONArray();
            for (ExperimentInfo info : experiments) {
                JSONObject item = new JSONObject();
                item.put("experimentId", info.getExperimentId());
                item.put("versionId", info.getVersionId());
                JSONArray names = new JSONArray();
                for (String name : info.getVariables()) {
                    names.put(name);
                }
                item.put("variables", names);
                list.put(item);
            }
            stored.put("experiments", list);
            // getExperimentMap drops sentinel entries, so marks never reach the file.
            stored.put("variables", new JSONObject(getExperimentMap()));
            JSONObject cache = new JSONObject();
            // A null config removes the key, which loadCache then reads back as null.
            cache.put("config", config);
            cache.put("experiments", stored);
            // Missing parent directories are created first; the file is then rewritten whole.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(cache.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write failures are only logged; memory keeps the new state either way.
            Logger.debug(TAG, "Cannot write " + file + ": " + e);
        }
    }
}
