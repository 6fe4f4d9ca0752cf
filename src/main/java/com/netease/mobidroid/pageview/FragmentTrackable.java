/*
 * A page-info provider that also reports whether tracking of its fragments is enabled.
 */
package com.netease.mobidroid.pageview;

public interface FragmentTrackable extends PageInfoProvider {
    /**
     * 判断当前类是否开启埋点。配合ScreenTracker支持自动跟踪页面跳转
     */
    boolean isTrackingEnabled();

}
