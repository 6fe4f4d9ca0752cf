/*
 * Contract an app uses to talk to the note app: check installation and API support, register, list
 * note metadata, send messages and dispatch incoming intents; YNoteAPIV1 implements it and
 * YNoteAPIFactory hands it out.
 */
package com.youdao.note.sdk.openapi;

import android.content.Intent;

import java.util.List;

public interface IYNoteAPI {
    List<NoteMeta> getNoteMetaList();
    
    int getSupportAPIVersion();
    
    boolean handleIntent(Intent intent, IYNoteEventHandler handler);
    
    boolean isRegistered();
    
    boolean isYNoteAppInstalled();
    
    boolean isYNoteAppSupportAPI();
    
    boolean openYNoteApp();
    
    void registerApp();
    
    boolean sendRequest(BaseMessage message);
    
    boolean sendResponse(BaseMessage message);
    
    void unregisterApp();
}
