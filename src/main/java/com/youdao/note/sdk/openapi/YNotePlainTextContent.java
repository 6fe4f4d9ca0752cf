/*
 * Holds one plain-text string and copies it to and from an Android Bundle; getType reports 1. The
 * key is the prefix constant plus getId(), so reading it back needs the same id that was used when
 * writing.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class YNotePlainTextContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_PLAINTEXT = "com.youdao.note.openapi.content.plaintext";
    private String mText;

    public YNotePlainTextContent() {
    }

    public YNotePlainTextContent(String text) {
        mText = text;
    }

    @Override
    public int getType() {
        return 1;
    }

    public String getPlainText() {
        return mText;
    }

    public void setPlainText(String text) {
        mText = text;
    }

    @Override
    public void toBundle(Bundle data) {
        // A null text is still written, so fromBundle restores null.
        data.putString(YNOTE_CONTENT_PLAINTEXT + getId(), mText);
    }

    @Override
    public void fromBundle(Bundle data) {
        mText = data.getString(YNOTE_CONTENT_PLAINTEXT + getId());
    }

}
