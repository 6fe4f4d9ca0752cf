/*
 * Request of type 3 that carries only the base type and transaction; the constructor stamps the
 * transaction with the current time in milliseconds, and both overrides just delegate to the base
 * class.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public class CreateNoteRequest
extends BaseMessage {
    public CreateNoteRequest() {
        this.setMsgType(3);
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
