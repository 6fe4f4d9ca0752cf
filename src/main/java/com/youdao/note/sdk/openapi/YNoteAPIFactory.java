/*
 * Hands out one shared YNoteAPIV1: the context and user code of the first call are kept and later
 * arguments are ignored, and the method is synchronized so concurrent first calls still build only
 * one instance.
 */
package com.youdao.note.sdk.openapi;

import android.content.Context;

public final class YNoteAPIFactory {
    public static synchronized IYNoteAPI getYNoteAPI(Context context, String userCode) {
        if (YNOTEAPI == null) {
            YNOTEAPI = new YNoteAPIV1(context, userCode);
        }
        return YNOTEAPI;
    }
    
    private static IYNoteAPI YNOTEAPI = null;
}
