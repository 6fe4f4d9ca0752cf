/*
 * Holds the experiments and variable values of one version and writes them out as a JSON string.
 * toJsonString builds an object with an experiments array, one entry per ExperimentInfo with its
 * id, version id and variable names. It adds a variables object copied from the map. Each key is
 * written only when its source field is non-null.
 */
package com.netease.mobidroid.abtest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单个版本下实验和变量
 */
public class ExperimentPayload {
    private ExperimentInfo[] experiments;
    private Map<String, Object> variables;

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public void setExperiments(ExperimentInfo[] experiments) {
        this.experiments = experiments;
    }

    public ExperimentInfo[] getExperiments() {
        return experiments;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public String toJsonString() {
        JSONObject experimentObj = new JSONObject();
        JSONArray expArray = new JSONArray();
        JSONObject varObj = new JSONObject();
        try {
            if (experiments != null) {
                for (ExperimentInfo exp : experiments) {
                    JSONObject expObj = new JSONObject();
                    expObj.put("experimentId", exp.getExperimentId());
                    expObj.put("versionId", exp.getVersionId());
                    JSONArray vars = new JSONArray();
                    String[] _vars = exp.getVariables();
                    // A null variables array on any ExperimentInfo, or a null entry in
                    // experiments, throws here. The catch below then drops the whole experiments
                    // key, while the variables section is still written.
                    for (String v : _vars) {
                        vars.put(v);
                    }
                    expObj.put("variables", vars);
                    expArray.put(expObj);
                }
                experimentObj.put("experiments", expArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (variables != null) {
                for (Map.Entry<String, Object> entry : variables.entrySet()) {
                    varObj.put(entry.getKey(), entry.getValue());
                }
                experimentObj.put("variables", varObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With both fields null the result is an empty JSON object.
        return experimentObj.toString();
    }
}
