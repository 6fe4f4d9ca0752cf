/*
 * Attachment piece of note content, given by path, URI and name and encoded as type 4. It writes
 * and reads three bundle keys made of a fixed prefix plus the object's id, so several attachments
 * can share one bundle without clashing; the URI is kept as a string and parsed again on each
 * getUri call, yielding null when unset.
 */
package com.youdao.note.sdk.openapi;

import android.net.Uri;
import android.os.Bundle;

public class YNoteAttachment
extends YNoteContentObject {
    public YNoteAttachment() {
    }
    
    public YNoteAttachment(Uri uri, String path) {
        this.setUri(uri);
        this.mPath = path;
    }
    
    public YNoteAttachment(Uri uri) {
        this.setUri(uri);
    }
    
    public YNoteAttachment(String path) {
        this.mPath = path;
    }
    
    /**
     * Needs setId to have run first, because the id picks which suffixed keys are read;
     * YNoteContent.fromBundle sets it before calling here.
     */
    @Override
    public void fromBundle(Bundle bundle) {
        this.mPath = bundle.getString("com.youdao.note.openapi.content.attachmentpath" + this.getId());
        this.mUri = bundle.getString("com.youdao.note.openapi.content.attachmenturi" + this.getId());
        this.mName = bundle.getString("com.youdao.note.openapi.content.attachmentname" + this.getId());
    }
    
    public String getName() {
        return this.mName;
    }
    
    public String getPath() {
        return this.mPath;
    }
    
    public Uri getUri() {
        Uri uri;
        if (this.mUri != null) {
            uri = Uri.parse(this.mUri);
        } else {
            uri = null;
        }
        return uri;
    }
    
    @Override
    public int getType() {
        return 4;
    }
    
    public void setName(String name) {
        this.mName = name;
    }
    
    public void setPath(String path) {
        this.mPath = path;
    }
    
    /**
     * A null URI is ignored and leaves any earlier value in place.
     */
    public void setUri(Uri uri) {
        if (uri != null) {
            this.mUri = uri.toString();
        }
    }
    
    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("com.youdao.note.openapi.content.attachmentpath" + this.getId(), this.mPath);
        bundle.putString("com.youdao.note.openapi.content.attachmenturi" + this.getId(), this.mUri);
        bundle.putString("com.youdao.note.openapi.content.attachmentname" + this.getId(), this.mName);
    }
    
    public static final String YNOTE_CONTENT_ATTACHMENT_NAME = "com.youdao.note.openapi.content.attachmentname";
    public static final String YNOTE_CONTENT_ATTACHMENT_PATH = "com.youdao.note.openapi.content.attachmentpath";
    public static final String YNOTE_CONTENT_ATTACHMENT_URI = "com.youdao.note.openapi.content.attachmenturi";
    private String mName;
    private String mPath;
    private String mUri;
}
