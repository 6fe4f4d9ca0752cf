package com.netease.mobidroid.pageview;

import java.util.Map;

/**
 * Implemented by an activity or fragment to supply the url, title and extra properties for its
 * screen event.
 */
public interface PageInfoProvider {

    /**
     * URL, 用于捕获页面之间的引用关系
     */
    String getUrl();

    /**
     * PageTitle, 页面的标题 ：ScreenTracker
     */
    String getTitle();

    /**
     * Property, 页面的property
     */
    Map<String, String> getProperties();

}
