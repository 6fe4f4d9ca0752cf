/*
 * Generic callback that receives one result of type V.
 */
package com.netease.mobidroid.abtest;

public interface ValueCallback<V> {

    void onResult(V result);
}
