/*
 * Holds one HTML string and copies it to and from an Android Bundle; getType reports 2. The Bundle
 * key is the prefix constant followed by getId(), so fromBundle finds the text only under the same
 * id that toBundle used.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class YNoteHtmlTextContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_HTML_TEXT = "com.youdao.note.openapi.content.htmltext";
    private String mText;

    public YNoteHtmlTextContent() {
    }

    public YNoteHtmlTextContent(String text) {
        mText = text;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getHtmlText() {
        return mText;
    }

    public void setHtmlText(String text) {
        mText = text;
    }

    @Override
    public void toBundle(Bundle data) {
        data.putString(YNOTE_CONTENT_HTML_TEXT + getId(), mText);
    }

    @Override
    public void fromBundle(Bundle data) {
        mText = data.getString(YNOTE_CONTENT_HTML_TEXT + getId());
    }

}
