/*
 * Plain holder for one experiment: its id, the version id and the names of its variables.
 * ExperimentPayload reads these through the getters when writing JSON. The variables array is
 * stored and returned as the same reference.
 */
package com.netease.mobidroid.abtest;

/**
 * 单个实验
 */

public class ExperimentInfo {
    private String experimentId;
    private String versionId;
    private String[] variables;

    public String getExperimentId() {
        return experimentId;
    }

    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    public void setVariables(String[] variables) {
        this.variables = variables;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String[] getVariables() {
        return variables;
    }
}
