package com.youdao.note.sdk.openapi;

import android.os.Bundle;

/**
 * One part of a note body; its id is its position in the note and suffixes its Bundle keys.
 */
public abstract class YNoteContentObject {
    private int mId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public abstract int getType();

    public abstract void toBundle(Bundle bundle);

    public abstract void fromBundle(Bundle bundle);
}
