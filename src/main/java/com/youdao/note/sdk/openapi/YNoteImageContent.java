/*
 * Holds an image reference as a file path, a URI or both, and copies both to and from an Android
 * Bundle under keys built from a prefix constant plus getId(); getType reports 3. The URI is kept
 * as a String and parsed again on each getUri call.
 */
package com.youdao.note.sdk.openapi;

import android.net.Uri;
import android.os.Bundle;

public class YNoteImageContent extends YNoteContentObject {
    public static final String YNOTE_CONTENT_IMAGE_URI = "com.youdao.note.openapi.content.imageuri";
    public static final String YNOTE_CONTENT_IMAGE_PATH = "com.youdao.note.openapi.content.imagepath";
    private String mUri;
    private String mPath;

    public YNoteImageContent() {
    }

    public YNoteImageContent(String imagepath) {
        mPath = imagepath;
    }

    public YNoteImageContent(Uri imageuri) {
        setUri(imageuri);
    }

    public YNoteImageContent(Uri imageuri, String imagepath) {
        setUri(imageuri);
        mPath = imagepath;
    }

    @Override
    public int getType() {
        return 3;
    }

    public String getPath() {
        return mPath;
    }

    public Uri getUri() {
        // Returns a new Uri parsed from the stored string on each call, or null when no URI was
        // ever set.
        if (mUri != null) {
            return Uri.parse(mUri);
        }
        return null;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setUri(Uri uri) {
        // A null argument is ignored, so it cannot clear a URI that was set earlier.
        if (uri != null) {
            mUri = uri.toString();
        }
    }

    @Override
    public void toBundle(Bundle data) {
        // Both keys are written even when their values are null, and fromBundle overwrites both
        // fields with whatever those keys hold.
        data.putString(YNOTE_CONTENT_IMAGE_PATH + getId(), mPath);
        data.putString(YNOTE_CONTENT_IMAGE_URI + getId(), mUri);
    }

    @Override
    public void fromBundle(Bundle data) {
        mPath = data.getString(YNOTE_CONTENT_IMAGE_PATH + getId());
        mUri = data.getString(YNOTE_CONTENT_IMAGE_URI + getId());
    }

}
