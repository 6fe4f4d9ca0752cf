package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * Note body carried by a request; it writes itself into and reads itself from the message Bundle.
 */
public abstract class IYNoteContent {
    public abstract void toBundle(Bundle bundle);

    public abstract void fromBundle(Bundle bundle);

    public abstract int getContentVersion();
}
