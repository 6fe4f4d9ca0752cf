/*
 * Talks to the note app through Android IPC: it confirms the app is installed and signed with one
 * expected certificate, queries the app's content provider for API version, registration state and
 * note metadata, and sends requests as an explicit activity intent and register or unregister as
 * broadcasts. Every outgoing intent gets the same verification extras from addVerificationParam,
 * and several public calls first check isYNoteAppInstalled, so those calls do nothing when the app
 * is missing or its signature does not match.
 */
package com.youdao.note.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class YNoteAPIV1
implements IYNoteAPI {
    public YNoteAPIV1(Context context, String userCode) {
        this.mContext = context;
        this.mUserCode = userCode;
    }
    
    /**
     * Adds API version 1, the caller's package name and user code, and a checksum that is the MD5
     * hex of user code + package name + "com.youdao.note"; for user code "abc" and package
     * "com.example.app" the hashed text is "abccom.example.appcom.youdao.note", and a null user
     * code enters as "null" through String.valueOf.
     */
    private void addVerificationParam(Intent intent) {
        intent.putExtra("ynote_openapi_version", 1);
        intent.putExtra("ynote_openapi_userPackageName", this.mContext.getPackageName());
        intent.putExtra("ynote_openapi_userCode", this.mUserCode);
        intent.putExtra("ynote_openapi_userCheckSum", this.getDigestStr(new StringBuilder(String.valueOf(this.mUserCode)).append(this.mContext.getPackageName()).append("com.youdao.note").toString()));
    }
    
    /**
     * Returns true at the first signature whose character form equals the expected certificate
     * string and false for an empty array; a null array throws, which isYNoteAppInstalled catches.
     */
    private boolean checkYNoteSignature(Signature[] signatures) {
        boolean result;
        for (Signature signature : signatures) {
            if ("3082021930820182a00302010202044e79b89a300d06092a864886f70d01010505003050310f300d06035504080c06e58c97e4baac310f300d06035504070c06e58c97e4baac31153013060355040a0c0ce7bd91e69893e69c89e9819331153013060355040b0c0ce7bd91e69893e69c89e981933020170d3131303932313130313234325a180f32303631303930383130313234325a3050310f300d06035504080c06e58c97e4baac310f300d06035504070c06e58c97e4baac31153013060355040a0c0ce7bd91e69893e69c89e9819331153013060355040b0c0ce7bd91e69893e69c89e9819330819f300d06092a864886f70d010101050003818d0030818902818100b16e8818d99c7f08624fbe86b633b1757eee788d999107417ec901bd02c4b964324930589b2c5f02aeed74526ac113b10935b0b4f320be187028cf7baa006cf88ac144695318bcd027befb37db3fe1daa4c6453db7690199764c568da7fb4f57e7aa61cf65688ca3ac3e0bc31c137a04053a9c7e93711230b680a5ae55000a590203010001300d06092a864886f70d010105050003818100b12421613918efe9e9eb8e78a5b2f00820f0cd9ad51a914cd2ddfdeaafb2beb2bfd7829b23cf0198b20c0e3746e281fe474206aadd380e882eae3918a7157812106486e515b0d5f6951e56f81670ca9de6047965182baebaf4d90dfafa16bca7880c9d9f0737039b3a92c1bbdcbd8a02156b5ef8f46d526a7a3fa7e0cff4e0ed".equals(signature.toCharsString())) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }
    
    /**
     * Builds a lowercase hex MD5 of the text's default-charset bytes, two digits per byte, giving
     * 32 characters; if MD5 is unavailable the text itself is returned unhashed.
     */
    private String getDigestStr(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 255 maps a signed byte into 0..255, so byte -1 becomes "ff" instead
                // of "ffffffff".
                String hex = Integer.toHexString(bytes[i] & 255);
                // pad each byte to two hex digits
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        }
        catch (NoSuchAlgorithmException e) {
            return text;
        }
    }
    
    /**
     * Any exception from the notebook query is printed and yields null, which getNoteMetaList
     * treats as no notes.
     */
    private Cursor getNoteMetaCursor() {
        String[] selectionArgs = new String[] {this.mContext.getPackageName(), this.mUserCode};
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(NOTEBOOK_URI, SHARE_PREFERENCES_PROJECTION, "key = 'ynote_api_version'", selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    
    /**
     * Returns true once the broadcast is handed to the system; delivery is not confirmed.
     */
    private boolean sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        this.addVerificationParam(intent);
        this.mContext.sendBroadcast(intent);
        return true;
    }
    
    /**
     * Never returns null: a null or empty cursor gives an empty list, and the cursor is closed on
     * both paths; each row becomes one NoteMeta, in cursor order, through NoteMeta.fromCursor.
     */
    @Override
    public List<NoteMeta> getNoteMetaList() {
        Cursor cursor = this.getNoteMetaCursor();
        List<NoteMeta> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        while (cursor.moveToNext()) {
            NoteMeta meta = new NoteMeta();
            meta.fromCursor(cursor);
            list.add(meta);
        }
        cursor.close();
        return list;
    }
    
    /**
     * Parses the "value" of the first ynote_api_version row; Integer.MAX_VALUE comes back when the
     * app is missing, the cursor is null or empty, or parsing fails, and the finally block closes
     * the cursor even on the early return.
     */
    @Override
    public final int getSupportAPIVersion() {
        if (this.isYNoteAppInstalled()) {
            Cursor cursor = this.mContext.getContentResolver().query(SHARE_PREFERENCES_URI, SHARE_PREFERENCES_PROJECTION, "key = 'ynote_api_version'", null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return Integer.valueOf(cursor.getString(cursor.getColumnIndex("value")));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    cursor.close();
                }
            }
        }
        return Integer.MAX_VALUE;
    }
    
    /**
     * Types 3 and 4 go to handleRequest, 2 to handleResponse, and any other type is ignored; true
     * is returned in every case.
     */
    @Override
    public final boolean handleIntent(Intent intent, IYNoteEventHandler handler) {
        switch (intent.getExtras().getInt("com.yodao.note.openapi.message.type")) {
            case 3:
            case 4:
                handler.handleRequest(intent);
                break;
            case 2:
                handler.handleResponse(intent);
                break;
        }
        return true;
    }
    
    /**
     * True only if a row has this app's package name as key and 'registered' as value; the package
     * name is spliced into the selection text, and the cursor is closed however the check ends.
     */
    @Override
    public boolean isRegistered() {
        if (this.isYNoteAppInstalled()) {
            Cursor cursor = this.mContext.getContentResolver().query(SHARE_PREFERENCES_URI, SHARE_PREFERENCES_PROJECTION, new StringBuilder("key = '").append(this.mContext.getPackageName()).append("' and value = 'registered'").toString(), null, null);
            if (cursor != null) try {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * Means installed and signed as expected: false when the context is null, the package is not
     * found, or no signature matches, with every exception turned into false.
     */
    @Override
    public final boolean isYNoteAppInstalled() {
        if (this.mContext == null) {
            return false;
        }
        try {
            boolean signed = this.checkYNoteSignature(this.mContext.getPackageManager().getPackageInfo("com.youdao.note", 64).signatures);
            if (signed) {
                return true;
            }
        } catch (Exception e) {
            // 不处理
        }
        return false;
    }
    
    /**
     * True only when getSupportAPIVersion reports 1 or less, so its Integer.MAX_VALUE fallback for
     * a missing app or value gives false.
     */
    @Override
    public final boolean isYNoteAppSupportAPI() {
        return 1 >= this.getSupportAPIVersion();
    }
    
    /**
     * Any exception while getting or starting the launch intent turns into false, as does a
     * missing or unsigned app.
     */
    @Override
    public final boolean openYNoteApp() {
        if (this.isYNoteAppInstalled()) {
            try {
                Intent launchIntent = this.mContext.getPackageManager().getLaunchIntentForPackage("com.youdao.note");
                this.mContext.startActivity(launchIntent);
                return true;
            }
            catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Silent when the app is missing; otherwise broadcasts the register action with the
     * verification extras and reports nothing back.
     */
    @Override
    public final void registerApp() {
        if (this.isYNoteAppInstalled()) {
            this.sendBroadcastAction("com.youdao.note.openapi.Intent.ACTION_REGISTER");
        }
    }
    
    /**
     * Targets the note app's entry activity by explicit class name; returns false when the app is
     * missing or startActivity throws, and true once the start call returns.
     */
    @Override
    public final boolean sendRequest(BaseMessage request) {
        if (this.isYNoteAppInstalled()) {
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            Intent intent = new Intent();
            intent.setClassName("com.youdao.note", "com.youdao.note.openapi.YNoteEntryActivity");
            this.addVerificationParam(intent);
            // Message extras are merged after the verification extras, so a message key equal to
            // one of theirs would replace it.
            intent.putExtras(bundle);
            intent.addFlags(402653184);
            try {
                this.mContext.startActivity(intent);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    @Override
    public final boolean sendResponse(BaseMessage message) {
        return true;
    }
    
    /**
     * Mirror of registerApp with the unregister action, likewise silent when the app is missing.
     */
    @Override
    public final void unregisterApp() {
        if (this.isYNoteAppInstalled()) {
            this.sendBroadcastAction("com.youdao.note.openapi.Intent.ACTION_UNREGISTER");
        }
    }
    
    /**
     * Both URIs share one provider authority: the sharedpreference table answers version and
     * registration queries, and the notebook table lists notes.
     */
    private static final Uri SHARE_PREFERENCES_URI = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
    private static final Uri NOTEBOOK_URI = Uri.parse("content://com.youdao.note.openapi.plugin.share/notebook");
    private static final String YNOTE_API_VERSION_STRING = "ynote_api_version";
    private static final String ACTION_UNREGISTER_APP = "com.youdao.note.openapi.Intent.ACTION_UNREGISTER";
    private static final String ACTION_REGISTER_APP = "com.youdao.note.openapi.Intent.ACTION_REGISTER";
    private static final String[] SHARE_PREFERENCES_PROJECTION = new String[]{"key", "value"};
    private static final String YNOTE_SIGNATURE = "3082021930820182a00302010202044e79b89a300d06092a864886f70d01010505003050310f300d06035504080c06e58c97e4baac310f300d06035504070c06e58c97e4baac31153013060355040a0c0ce7bd91e69893e69c89e9819331153013060355040b0c0ce7bd91e69893e69c89e981933020170d3131303932313130313234325a180f32303631303930383130313234325a3050310f300d06035504080c06e58c97e4baac310f300d06035504070c06e58c97e4baac31153013060355040a0c0ce7bd91e69893e69c89e9819331153013060355040b0c0ce7bd91e69893e69c89e9819330819f300d06092a864886f70d010101050003818d0030818902818100b16e8818d99c7f08624fbe86b633b1757eee788d999107417ec901bd02c4b964324930589b2c5f02aeed74526ac113b10935b0b4f320be187028cf7baa006cf88ac144695318bcd027befb37db3fe1daa4c6453db7690199764c568da7fb4f57e7aa61cf65688ca3ac3e0bc31c137a04053a9c7e93711230b680a5ae55000a590203010001300d06092a864886f70d010105050003818100b12421613918efe9e9eb8e78a5b2f00820f0cd9ad51a914cd2ddfdeaafb2beb2bfd7829b23cf0198b20c0e3746e281fe474206aadd380e882eae3918a7157812106486e515b0d5f6951e56f81670ca9de6047965182baebaf4d90dfafa16bca7880c9d9f0737039b3a92c1bbdcbd8a02156b5ef8f46d526a7a3fa7e0cff4e0ed";
    private Context mContext;
    private String mUserCode;
}
