/*
 * Base of every message exchanged with the note app: it holds an integer message type and a
 * transaction string, and copies both into and out of an Android Bundle under fixed keys that
 * subclasses extend with their own fields.
 */
package com.youdao.note.sdk.openapi;

import android.os.Bundle;

public abstract class BaseMessage {
    public BaseMessage() {
    }
    
    public void fromBundle(Bundle bundle) {
        this.mTransaction = bundle.getString("com.youdao.note.openapi.transaction");
        this.mMsgType = bundle.getInt("com.yodao.note.openapi.message.type");
    }
    
    public int getMsgType() {
        return this.mMsgType;
    }
    
    public String getTransaction() {
        return this.mTransaction;
    }
    
    public void setMsgType(int msgType) {
        this.mMsgType = msgType;
    }
    
    public void setTransaction(String transaction) {
        this.mTransaction = transaction;
    }
    
    public void toBundle(Bundle bundle) {
        // This key must stay spelled exactly as in fromBundle and in YNoteAPIV1.handleIntent,
        // which switches on the value stored under it.
        bundle.putInt("com.yodao.note.openapi.message.type", this.mMsgType);
        bundle.putString("com.youdao.note.openapi.transaction", this.mTransaction);
    }
    
    protected String mTransaction;
    private int mMsgType;
}
