/*
 * Called by ExperimentAsyncTask once its experiment request finishes, whatever the outcome.
 */
package com.netease.mobidroid.abtest;

/**
 * 置换实验请求回调
 */
public interface ExperimentCallback {
    void onLoaded();
}
