/*
 * Request of type 1 that can carry note content alongside the base type and time-stamped
 * transaction; the content adds its own keys to the same Bundle.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class SendNoteRequest
extends BaseMessage {
    public SendNoteRequest() {
        this.setMsgType(1);
        this.setTransaction(String.valueOf(System.currentTimeMillis()));
    }
    
    @Override
    public void fromBundle(Bundle bundle) {
        // Only content attached earlier with setYNoteContent is filled from the bundle; without it
        // the content keys are ignored.
        super.fromBundle(bundle);
        if (this.mYNoteContent != null) {
            this.mYNoteContent.fromBundle(bundle);
        }
    }
    
    public void setYNoteContent(IYNoteContent content) {
        this.mYNoteContent = content;
    }
    
    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        if (this.mYNoteContent != null) {
            this.mYNoteContent.toBundle(bundle);
        }
    }
    
    private IYNoteContent mYNoteContent;
}
