/*
 * Editor screen that sends the passed-in text to the YNote app through its SDK. onCreate checks
 * that the app is installed, registers with it, reads the title, content and url extras, and shows
 * the editor with a remaining-character counter. Send builds one note from a plain-text part and
 * an HTML part, sends it, and closes the screen. onDestroy unregisters from the app.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.note.sdk.openapi.IYNoteAPI;
import com.youdao.note.sdk.openapi.SendNoteRequest;
import com.youdao.note.sdk.openapi.YNoteAPIFactory;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.sdk.openapi.YNotePlainTextContent;

import java.io.UnsupportedEncodingException;

import ne.sc.scadj.R;
import ne.sc.scadj.util.ToastUtil;

public class YDNoteShareActivity extends Activity{
	private Button cancelButton;
	private Button sendButton;
	private TextView countText;
	private EditText contentEditText;
	/**
	 * A single space stays as the title when no extras arrive.
	 */
	private String title = " ";
	private String content = "";
    private String url = "";
	
	/**有道云笔记openApi**/  
    private IYNoteAPI noteApi;   
    /**需要发送的笔记内容**/  
    public YNoteContent noteContent;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharecontent_common);
		//获取YDYouNoteAPI实例  
		noteApi = YNoteAPIFactory.getYNoteAPI(this, "YOUR_YNOTE_APP_KEY");  
		// finish() only schedules closing, so onCreate returns right after this toast.
		if(!noteApi.isYNoteAppInstalled()){  
			ToastUtil.showTextToast(getApplicationContext(), "请安装有道云笔记");
            finish();
            return;
		}  
		// 注册到有道云笔记
		noteApi.registerApp();
		// A single note object exists per screen; publishNote fills it and sendNote sends it.
		noteContent = new YNoteContent();  

		Bundle bundle = getIntent().getExtras();
		// When extras exist, each key replaces its default, with null if that key is missing.
		if(bundle!=null){
			title = bundle.getString("title");
			content = bundle.getString("content");
            url = bundle.getString("url");
		}
		cancelButton = (Button)findViewById(R.id.button_esc);
		sendButton = (Button)findViewById(R.id.button_send);
		contentEditText = (EditText)findViewById(R.id.editText_text);
		cancelButton.setOnClickListener(buttonListener);
		sendButton.setOnClickListener(buttonListener);
		countText = (TextView)findViewById(R.id.textView_num);

		SpannableString textContent= new SpannableString(content);
		contentEditText.setText(textContent);
		// The content must be non-null here, because its length sets the cursor position.
		contentEditText.setSelection(content.length());

		/**先算出当前剩余字数，填写进去**/
		try {
			// Same counting as the editor watcher: half the GBK byte count. For example, 20
			// Chinese characters give 40 bytes and 120 remaining.
			String num = ""+(140-((content.getBytes("gbk").length)/2));
			countText.setText(num);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//编辑框加入监听事件
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			//编辑后输入框变化后
			public void afterTextChanged(Editable s) {
				try {
					// Only the body follows edits; the title and url always stay as they came from
					// the intent.
					content = s.toString();
					String num = ""+(140-((s.toString().getBytes("gbk").length)/2));
					Log.d("contentafter", num);
					countText.setText(num);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			//开始输入时
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			//输入后输入框变化时
			public void onTextChanged(CharSequence s, int start, int before,
					 int count) {
				try {
					Log.d("contentafter", ""+(s.toString().getBytes("gbk").length));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The switch uses the layout's own ids, which this class never reassigns.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_esc:
				finish();
				break;
			case R.id.button_send:
				// Sends the editor's current text rather than the original extra. The counter is
				// not checked, so over-long text is still sent.
				publishNote(title,contentEditText.getText().toString(),url);
				break;


			default:
				break;
			}
		}
	};

	/**
	 * Sets the title, then adds the text as a plain part followed by the url as an HTML part. Both
	 * parts go into the same noteContent created in onCreate.
	 */
	public void publishNote(String noteTitle, String  plainContent,String url){  
        noteContent.setTitle(noteTitle);//笔记标题
        YNotePlainTextContent plainText = new YNotePlainTextContent(plainContent);  
        noteContent.addObject(plainText);  
        YNoteHtmlTextContent  htmlText = new YNoteHtmlTextContent(url);  
        noteContent.addObject(htmlText);  
        sendNote();  
    }  
      
    private void sendNote() {  
        // The note is sent read-only, then wrapped in a request for the API.
        noteContent.setYNoteEditable(false);//此笔记不可编辑  
        SendNoteRequest sendNoteReq = new SendNoteRequest();  
        sendNoteReq.setYNoteContent(noteContent);  
        noteApi.sendRequest(sendNoteReq);
		Toast.makeText(this, "发送中", Toast.LENGTH_SHORT).show();
		// The screen closes right after the request is sent, without waiting for any outcome.
		finish();
    } 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering happens whenever the API object was obtained, including after the early
		// return for a missing app.
		if(noteApi!=null){
			noteApi.unregisterApp();
		}
	}
}
