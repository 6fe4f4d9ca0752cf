/*
 * Holds one note's metadata taken from a content-provider cursor row: id, title, encryption flag
 * and times come from plain columns, while summary, snippet and attachment flags come from a JSON
 * "props" column. fromCursor fills the fields and the getters only return them, so a NoteMeta
 * keeps its defaults (empty summary, all flags false) until fromCursor runs.
 */
package com.youdao.note.sdk.openapi;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

public class NoteMeta {
    public void fromCursor(Cursor cursor) {
        this.mNoteId = cursor.getString(cursor.getColumnIndex("_id"));
        this.mTitle = cursor.getString(cursor.getColumnIndex("title"));
        // Any nonzero is_encrypted value marks the note encrypted; only 0 clears it.
        boolean flag = true;
        if (cursor.getInt(cursor.getColumnIndex("is_encrypted")) == 0) {
            flag = false;
        }
        this.mIsEncrypted = flag;
        this.mCreateTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        this.mModifyTime = cursor.getLong(cursor.getColumnIndex("modify_time"));
        String props = null;
        // Encrypted notes skip the props column, so their summary stays "" and the snippet and
        // attachment flags stay false.
        if (!this.mIsEncrypted) {
            props = cursor.getString(cursor.getColumnIndex("props"));
        }
        if (!TextUtils.isEmpty(props)) {
            try {
                JSONObject json = new JSONObject(props);
                this.mSummary = json.optString("dg");
                if (TextUtils.isEmpty(this.mSummary)) {
                    this.mSummary = "";
                }
                // A note counts as having a snippet whenever the "thmurl" value is non-empty.
                if (!TextUtils.isEmpty(json.optString("thmurl"))) {
                    flag = true;
                } else {
                    flag = false;
                }
                this.mHasSnippet = flag;
                int type;
                // JSONObject.get throws when "tp" is absent, and the cast throws if the value is
                // not a string; the catch below then leaves mHasAttachment unchanged, while the
                // summary and snippet set above keep their values.
                if (json.get("tp") != null) {
                    type = Integer.parseInt((String)json.get("tp"));
                } else {
                    type = 0;
                }
                // the "tp" value is a bit set; the attachment bit marks notes with attachments
                if ((type & 2) > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                this.mHasAttachment = flag;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public long getCreateTime() {
        return this.mCreateTime;
    }
    
    public long getModifyTime() {
        return this.mModifyTime;
    }
    
    public String getNoteId() {
        return this.mNoteId;
    }
    
    public String getSummary() {
        return this.mSummary;
    }
    
    public String getTitle() {
        return this.mTitle;
    }
    
    public boolean hasAttachment() {
        return this.mHasAttachment;
    }
    
    public boolean hasSnippet() {
        return this.mHasSnippet;
    }
    
    public boolean isEncrypted() {
        return this.mIsEncrypted;
    }
    private static final String PROP = "props";
    private static final String PROP_CREATE_TIME = "create_time";
    private static final String PROP_ENCRYPTED = "is_encrypted";
    private static final String PROP_ID = "_id";
    private static final String PROP_MODIFY_TIME = "modify_time";
    private static final String PROP_SNIPPET = "thmurl";
    private static final String PROP_SUMMARY_NAME = "dg";
    private static final String PROP_TITLE = "title";
    private static final String PROP_TP = "tp";
    private static final int NOTE_TYPE_ATTACH = 2;
    private String mTitle;
    private String mSummary = "";
    private boolean mHasSnippet = false;
    private boolean mIsEncrypted = false;
    private boolean mHasAttachment = false;
    private long mCreateTime;
    private long mModifyTime;
    private String mNoteId;
}
