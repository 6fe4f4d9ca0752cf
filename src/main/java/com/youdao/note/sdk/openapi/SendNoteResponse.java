/*
 * Response of type 2 carrying only the base type and a time-based transaction;
 * YNoteAPIV1.handleIntent routes this type to the handler's handleResponse.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class SendNoteResponse
extends BaseMessage {
    public SendNoteResponse() {
        this.setMsgType(2);
        this.setTransaction(String.valueOf(System.currentTimeMillis()));
    }
    
    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
    }
    
    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
    }
}
