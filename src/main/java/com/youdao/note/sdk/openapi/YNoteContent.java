/*
 * A note's content: title, id, an editable flag and an ordered list of content objects, flattened
 * into one Bundle and rebuilt from it. addObject numbers objects from 0 in insertion order, and
 * toBundle writes each object's type under a key suffixed with its list position while the object
 * writes its own fields under keys suffixed with its id, so the two suffixes agree while objects
 * enter through addObject. fromBundle reads the type codes back and gives each new object its
 * position as id.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class YNoteContent
extends IYNoteContent {
    public YNoteContent() {
        this.mObjectNum = 0;
        this.mTitle = "";
        this.mContentId = "";
        this.mYNoteEditable = true;
    }
    
    /**
     * Gives the object the current count as its id and then bumps the count, so the first object
     * gets id 0 and the third id 2; synchronized so concurrent adds get distinct ids.
     */
    public synchronized boolean addObject(YNoteContentObject object) {
        try {
            this.mContentObjects.add(object);
            object.setId(this.mObjectNum);
            this.mObjectNum = 1 + this.mObjectNum;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public void fromBundle(Bundle bundle) {
        this.mTitle = bundle.getString("com.youdao.note.openapi.content.title");
        this.mContentId = bundle.getString("com.youdao.note.openapi.content.id");
        this.mYNoteEditable = bundle.getBoolean("com.youdao.note.openapi.content.ynote.editable");
        // A missing count reads as 0, so no objects are decoded; decoded objects are appended to
        // the current list rather than replacing it.
        this.mObjectNum = bundle.getInt("com.youdao.note.openapi.content.object.number");
        for (int i = 0; i < this.mObjectNum; ++i) {
            // Type codes pick the class: 1 plain text, 2 HTML, 3 image, 4 attachment, 5 web page;
            // a missing or unknown code skips that position, so the list can end up shorter than
            // the count.
            switch (bundle.getInt("com.youdao.note.openapi.content.object.type" + i)) {
                case 1:
                    YNotePlainTextContent plainText = new YNotePlainTextContent();
                    plainText.setId(i);
                    plainText.fromBundle(bundle);
                    this.mContentObjects.add(plainText);
                    break;
                case 2:
                    YNoteHtmlTextContent htmlText = new YNoteHtmlTextContent();
                    htmlText.setId(i);
                    htmlText.fromBundle(bundle);
                    this.mContentObjects.add(htmlText);
                    break;
                case 3:
                    YNoteImageContent image = new YNoteImageContent();
                    image.setId(i);
                    image.fromBundle(bundle);
                    this.mContentObjects.add(image);
                    break;
                case 4:
                    YNoteAttachment attachment = new YNoteAttachment();
                    attachment.setId(i);
                    attachment.fromBundle(bundle);
                    this.mContentObjects.add(attachment);
                    break;
                case 5:
                    YNoteWebpageContent webpage = new YNoteWebpageContent();
                    webpage.setId(i);
                    webpage.fromBundle(bundle);
                    this.mContentObjects.add(webpage);
                    break;
            }
        }
    }
    
    @Override
    public int getContentVersion() {
        return 1;
    }
    
    public String getContentId() {
        return this.mContentId;
    }
    
    /**
     * Returns the live list itself; objects added through it bypass the id numbering and the count
     * that toBundle writes.
     */
    public List<YNoteContentObject> getObjects() {
        return this.mContentObjects;
    }
    
    public String getTitle() {
        return this.mTitle;
    }
    
    public boolean isYNoteEditable() {
        return this.mYNoteEditable;
    }
    
    public void setContentId(String contentId) {
        this.mContentId = contentId;
    }
    
    public void setTitle(String title) {
        this.mTitle = title;
    }
    
    public void setYNoteEditable(boolean editable) {
        this.mYNoteEditable = editable;
    }
    
    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("com.youdao.note.openapi.content.title", this.mTitle);
        bundle.putString("com.youdao.note.openapi.content.id", this.mContentId);
        bundle.putBoolean("com.youdao.note.openapi.content.ynote.editable", this.mYNoteEditable);
        // The written count is mObjectNum, not the list size; the two match when objects come only
        // from addObject or from fromBundle with known type codes.
        bundle.putInt("com.youdao.note.openapi.content.object.number", this.mObjectNum);
        if (this.mContentObjects != null) {
            int index = 0;
            for (YNoteContentObject object : this.mContentObjects) {
                bundle.putInt("com.youdao.note.openapi.content.object.type" + index, object.getType());
                object.toBundle(bundle);
                index++;
            }
        }
    }
    
    private static final String YNOTE_CONTENT_VERSION1_CONTENTOBJECT_TYPE = "com.youdao.note.openapi.content.object.type";
    private static final String YNOTE_CONTENT_VERSION1_CONTENTOBJECT_NUMBER = "com.youdao.note.openapi.content.object.number";
    private static final String YNOTE_CONTENT_VERSION1_CONTENT_TITLE = "com.youdao.note.openapi.content.title";
    private static final String YNOTE_CONTENT_VERSION1_CONTENT_ID = "com.youdao.note.openapi.content.id";
    private static final String YNOTE_CONTENT_VERSION1_CONTENT_YNOTE_EDITABLE = "com.youdao.note.openapi.content.ynote.editable";
    private List<YNoteContentObject> mContentObjects = new ArrayList<>();
    private String mContentId;
    private int mObjectNum;
    private String mTitle;
    private boolean mYNoteEditable;
}
