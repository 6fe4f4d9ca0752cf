/*
 * Supplies the PageEventData describing one page when asked.
 */
package com.netease.mobidroid.pageview.i;

import com.netease.mobidroid.pageview.PageEventData;

public interface PageDataProvider {
    PageEventData getPageData();
}
