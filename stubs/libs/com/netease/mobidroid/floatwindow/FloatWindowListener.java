// Stand-in for the float-window library the analytics SDK imports (outside code, not served
// by a package registry): the permission callback of a float window.
package com.netease.mobidroid.floatwindow;

public interface FloatWindowListener {
    void onSuccess();

    void onFail();
}
