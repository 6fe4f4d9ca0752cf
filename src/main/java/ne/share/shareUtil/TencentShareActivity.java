/*
 * Editor screen that posts the passed-in text through the Tencent Weibo SDK. onCreate needs a
 * stored access token, builds the WeiboAPI, fills the editor and shows how many characters remain.
 * Send calls addWeibo with this activity as the HttpCallback, and onResult reports the outcome and
 * closes on success. onActivityResult swaps in a returned image and rebuilds the layout, or
 * appends returned text. Timer threads and messageHandler move keyboard and view work onto the
 * main thread.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import ne.sc.scadj.R;

/**
 * The same instance handles button clicks (ids 5001 and 5002) and the network result in onResult.
 */
public class TencentShareActivity extends Activity implements View.OnClickListener, HttpCallback {
    private Button cancelButton;
    private Button sendButton;
    private EditText contentEditText;
    private String accessToken;
    /**
     * Holds the text being composed. It starts from the intent, the watcher keeps it equal to the
     * editor, and results 5006 and 5007 append to it.
     */
    private String content = "";
    private FrameLayout mainFrame;
    private FrameLayout overlayFrame;
    private TextView countText;
    private PopupWindow popupWindow;
    private LinearLayout anchorLayout;
    private Location location;
    /**
     * Starts as the bundled drawable and is replaced by an image returned to onActivityResult.
     */
    private Bitmap shareImage = null;
    private WeiboAPI weiboApi = null;
    private InputMethodManager inputMethodManager;
    /**
     * This Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. what 5 makes both frames visible. what 0 drops the popup below
     * anchorLayout and hides the keyboard if the input method is active.
     */
    private Handler messageHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5) {
                TencentShareActivity.this.overlayFrame.setVisibility(View.VISIBLE);
                TencentShareActivity.this.mainFrame.setVisibility(View.VISIBLE);
            } else if (msg.what == 0) {
                TencentShareActivity.this.popupWindow.showAsDropDown(TencentShareActivity.this.anchorLayout);
                // The service is stored in the shared field that onClick, onResume and onResult
                // also use.
                TencentShareActivity.this.inputMethodManager = (InputMethodManager) TencentShareActivity.this.getSystemService("input_method");
                Log.d("alive", "" + TencentShareActivity.this.inputMethodManager.isActive());
                if (TencentShareActivity.this.inputMethodManager.isActive()) {
                    TencentShareActivity.this.inputMethodManager.hideSoftInputFromWindow(TencentShareActivity.this.contentEditText.getWindowToken(), 0);
                    Log.d("alive", "" + TencentShareActivity.this.inputMethodManager.isActive());
                }
            }
        }
    };

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView is
        // called.
        requestWindowFeature(1);
        // A non-null "content" extra is expected, because its length is taken a few lines below.
        this.content = getIntent().getStringExtra("content");
        this.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.uf1);
        this.accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
        // With no stored token nothing can be posted. The activity prompts for authorization,
        // finishes, and returns before any view or API object is created.
        if (this.accessToken == null || "".equals(this.accessToken)) {
            Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        AccountModel account = new AccountModel(this.accessToken);
        // The API wraps the token's account and is the object onClick posts through.
        this.weiboApi = new WeiboAPI(account);
        setContentView(R.layout.sharecontent_common);
        this.cancelButton = (Button) findViewById(R.id.button_esc);
        // The button ids are overwritten with 5001 and 5002 because onClick switches on those
        // numbers. Every later setContentView must repeat this.
        this.cancelButton.setId(5001);
        this.sendButton = (Button) findViewById(R.id.button_send);
        this.sendButton.setId(5002);
        this.contentEditText = (EditText) findViewById(R.id.editText_text);
        this.countText = (TextView) findViewById(R.id.textView_num);
        SpannableString textContent = new SpannableString(this.content);
        this.contentEditText.setText(textContent);
        // Puts the cursor after the existing text so typing continues at the end.
        this.contentEditText.setSelection(this.content.length());
        try {
            // GBK uses two bytes per Chinese character and one per ASCII character, so halving the
            // byte count weighs each ASCII character at one half, rounded down. For example, 10
            // Chinese characters give 20 bytes and 130 remaining; "ab" plus one Chinese character
            // gives 4 bytes and 138.
            String num = "" + (140 - (this.content.getBytes("gbk").length / 2));
            this.countText.setText(num);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Listeners are attached only after the text is set, so filling the editor does not go
        // through the watcher here.
        setupListeners();
        // After 400 ms a Timer thread forces the keyboard open (flag 2 is SHOW_FORCED). The delay
        // gives the new window time to focus the editor.
        new Timer().schedule(new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                TencentShareActivity.this.inputMethodManager = (InputMethodManager) TencentShareActivity.this.getSystemService("input_method");
                TencentShareActivity.this.inputMethodManager.showSoftInput(TencentShareActivity.this.contentEditText, 2);
            }
        }, 400L);
    }

    /**
     * Makes this activity the click handler for both buttons and adds a counting watcher to the
     * editor. It must run after the views are bound, and again after each re-inflation.
     */
    private void setupListeners() {
        this.cancelButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.contentEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                try {
                    // Keeping the field in step means the appends in onActivityResult build on
                    // what the user has typed.
                    TencentShareActivity.this.content = s.toString();
                    // The same GBK half-byte count as in onCreate. A negative value is what later
                    // blocks sending.
                    String num = "" + (140 - (s.toString().getBytes("gbk").length / 2));
                    Log.d("contentafter", num);
                    TencentShareActivity.this.countText.setText(num);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only logs the raw GBK byte length; the counter is updated in
                    // afterTextChanged.
                    Log.d("contentafter", "" + s.toString().getBytes("gbk").length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // On every resume the keyboard is hidden while the popup is showing; otherwise it is
        // forced open again after the same 400 ms delay.
        this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.inputMethodManager.hideSoftInputFromWindow(this.contentEditText.getWindowToken(), 0);
        } else {
            new Timer().schedule(new TimerTask() {
                @Override // java.util.TimerTask, java.lang.Runnable
                public void run() {
                    TencentShareActivity.this.inputMethodManager.showSoftInput(TencentShareActivity.this.contentEditText, 2);
                }
            }, 400L);
        }
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    /**
     * Prints an IOException instead of throwing it, so closing in a finally block cannot replace
     * the decode result with an exception.
     */
    private static void closeQuietly(FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 with RESULT_OK (-1) and data: the returned Uri is resolved to a file path
        // through the "_data" column.
        if (requestCode == 1000 && resultCode == -1 && data != null) {
            Uri photoUri = data.getData();
            String[] filePathColumn = {"_data"};
            ContentResolver cr = getContentResolver();
            // The cursor is closed in the outer finally block whether decoding succeeds or the
            // file is missing.
            Cursor cursor = cr.query(photoUri, filePathColumn, null, null, null);
            try {
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                FileInputStream fis = new FileInputStream(filePath);
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                // Decodes at reduced size. The decoder rounds non-power-of-two values down, so 6
                // acts as 4: a 4000x3000 image decodes to 1000x750.
                option.inSampleSize = 6;
                Bitmap pic;
                try {
                    pic = BitmapFactory.decodeStream(fis, null, option);
                } finally {
                    // The stream is closed even if decodeStream throws.
                    closeQuietly(fis);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                this.shareImage = pic;
                // setContentView replaces every view, so each view is looked up again, ids are
                // reset to 5001 and 5002, the current content goes back in with the cursor at the
                // end, and the listeners are re-attached.
                setContentView(R.layout.sharecontent_common);
                this.cancelButton = (Button) findViewById(R.id.button_esc);
                this.cancelButton.setId(5001);
                this.sendButton = (Button) findViewById(R.id.button_send);
                this.sendButton.setId(5002);
                this.contentEditText = (EditText) findViewById(R.id.editText_text);
                this.countText = (TextView) findViewById(R.id.textView_num);
                SpannableString textContent = new SpannableString(this.content);
                this.contentEditText.setText(textContent);
                this.contentEditText.setSelection(this.content.length());
                setupListeners();
                if (this.mainFrame != null) { this.mainFrame.setVisibility(View.VISIBLE); }
                if (this.overlayFrame != null) { this.overlayFrame.setVisibility(View.VISIBLE); }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
            // An open popup is dismissed. After 100 ms a Timer thread toggles the keyboard (hide
            // flag 2 is HIDE_NOT_ALWAYS) and posts what 5, so the frames are shown on the main
            // thread.
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
                new Timer().schedule(new TimerTask() {
                    @Override // java.util.TimerTask, java.lang.Runnable
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) TencentShareActivity.this.getSystemService("input_method");
                        Log.d("mks", "" + imm.isActive());
                        imm.toggleSoftInput(0, 2);
                        Message msg = TencentShareActivity.this.messageHandler.obtainMessage();
                        msg.what = 5;
                        TencentShareActivity.this.messageHandler.sendMessage(msg);
                    }
                }, 100L);
            }
        } else if (requestCode == 2000 && resultCode == -1 && data != null) {
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            Bundle bundle = data.getExtras();
            Bitmap bitmap = (Bitmap) bundle.get("data");
            Intent inten = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            // If sendBroadcast throws a SecurityException, it is printed and the returned bitmap
            // is still used.
            try {
                sendBroadcast(inten);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
            this.shareImage = bitmap;
            // The same re-inflation and re-binding as in the 1000 branch, so the ids and listeners
            // stay valid.
            setContentView(R.layout.sharecontent_common);
            this.cancelButton = (Button) findViewById(R.id.button_esc);
            this.cancelButton.setId(5001);
            this.sendButton = (Button) findViewById(R.id.button_send);
            this.sendButton.setId(5002);
            this.contentEditText = (EditText) findViewById(R.id.editText_text);
            this.countText = (TextView) findViewById(R.id.textView_num);
            SpannableString textContent2 = new SpannableString(this.content);
            this.contentEditText.setText(textContent2);
            this.contentEditText.setSelection(this.content.length());
            setupListeners();
            if (this.mainFrame != null) { this.mainFrame.setVisibility(View.VISIBLE); }
            if (this.overlayFrame != null) { this.overlayFrame.setVisibility(View.VISIBLE); }
        } else if (requestCode == 5007 && resultCode == -1 && data != null) {
            // Request 5007 appends the "conversation" extra as it is. Setting the text fires the
            // watcher, which refreshes the counter.
            this.content += data.getStringExtra("conversation");
            this.contentEditText.setText(this.content);
            this.contentEditText.setSelection(this.content.length());
        } else if (requestCode == 5006 && resultCode == -1 && data != null) {
            // Request 5006 adds a mention: "hi" plus a "firend" extra of "bob" becomes "hi@bob".
            this.content += "@" + data.getStringExtra("firend");
            this.contentEditText.setText(this.content);
            this.contentEditText.setSelection(this.content.length());
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The service is fetched on every click, so the field is set even if onResume has not run.
        this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
        switch (v.getId()) {
            case 5001:
                // The keyboard is hidden before closing so it does not stay up over the previous
                // screen.
                this.inputMethodManager.hideSoftInputFromWindow(this.contentEditText.getWindowToken(), 0);
                finish();
                return;
            case 5002:
                // This local reads the editor directly and shadows the content field.
                String content = this.contentEditText.getText().toString();
                if ("".equals(content)) {
                    Toast.makeText(this, "无内容发送", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Integer.parseInt(this.countText.getText().toString()) < 0) {
                    Toast.makeText(this, "请重新输入少于140个字的内容", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // If no location is held, the coordinates sent are 0,0.
                    double lon = 0.0d;
                    double lat = 0.0d;
                    if (this.location != null) {
                        lon = this.location.getLongitude();
                        lat = this.location.getLatitude();
                    }
                    // The post is asynchronous; its outcome arrives in onResult because this
                    // activity is passed as the callback.
                    this.weiboApi.addWeibo(this, content, "json", lon, lat, 0, 0, this, null, 4);
                    return;
                }
            default:
                return;
        }
    }

    @Override // com.tencent.weibo.sdk.android.network.HttpCallback
    public void onResult(Object object) {
        // A null result is ignored and the editor stays open.
        if (object != null) {
            ModelResult result = (ModelResult) object;
            // An expired token is tested before success and is only reported, leaving the screen
            // open.
            if (result.isExpires()) {
                Toast.makeText(this, result.getError_message(), Toast.LENGTH_SHORT).show();
            } else if (result.isSuccess()) {
                Toast.makeText(this, "发送成功", 4000).show();
                // The cached service is reused when present, or fetched here, before hiding the
                // keyboard and closing.
                if (this.inputMethodManager == null) {
                    this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
                }
                this.inputMethodManager.hideSoftInputFromWindow(this.contentEditText.getWindowToken(), 0);
                finish();
            } else {
                // Any other failure shows the returned error message and keeps the text for
                // another attempt.
                Toast.makeText(this, result.getError_message(), 4000).show();
            }
        }
    }
}
