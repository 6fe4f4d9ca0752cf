package com.youdao.note.sdk.openapi;

import android.content.Intent;

/**
 * Receives the requests and responses the note app sends back, as sorted by IYNoteAPI.handleIntent.
 */
public interface IYNoteEventHandler {
    void handleRequest(Intent intent);

    void handleResponse(Intent intent);
}
