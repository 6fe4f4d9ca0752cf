/*
 * Holds a page URL and its HTML and copies them to and from an Android Bundle; getType reports 5.
 * Each key is a prefix constant plus getId(), and both fields start as null and may stay unset.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class YNoteWebpageContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_WEBPAGE = "com.youdao.note.openapi.content.webpage";
    public static final String YNOTE_CONTENT_WEBPAGE_URL = "com.youdao.note.openapi.content.webpage.url";
    public static final String YNOTE_CONTENT_WEBPAGE_TEXT = "com.youdao.note.openapi.content.webpage.text";
    private String mUrl = null;
    private String mWebPage = null;

    public YNoteWebpageContent() {
    }


    @Override
    public int getType() {
        return 5;
    }


    public String getUrl() {
        return mUrl;
    }
    public String getWebpageHtml() {
        return mWebPage;
    }
    public void setUrl(String url) {
        mUrl = url;
    }
    public void setWebpageHtml(String html) {
        mWebPage = html;
    }
    @Override
    public void toBundle(Bundle data) {
        // Only non-null fields are written, so a null field adds no key and leaves any entry
        // already in the Bundle under that key as it was.
        if (mUrl != null) {
            data.putString(YNOTE_CONTENT_WEBPAGE_URL + getId(), mUrl);
        }

        if (mWebPage != null) {
            data.putString(YNOTE_CONTENT_WEBPAGE_TEXT + getId(), mWebPage);
        }

    }

    @Override
    public void fromBundle(Bundle data) {
        // A missing key reads back as null, which restores the null state that toBundle skipped.
        mUrl = data.getString(YNOTE_CONTENT_WEBPAGE_URL + getId());
        mWebPage = data.getString(YNOTE_CONTENT_WEBPAGE_TEXT + getId());
    }
}
