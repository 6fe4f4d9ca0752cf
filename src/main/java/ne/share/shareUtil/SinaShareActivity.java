/*
 * A screen for editing share text that shows a 140-character remaining count and posts the text as
 * a status update over HTTP. onCreate reads the token and text from the intent. A text watcher
 * keeps shareText and remainingCount current while the user types. Send is allowed when the count
 * is zero or more: it starts a background thread running postStatus and then finishes the screen.
 * postStatus reports through the handler with what 0 on success or 1000 on failure, so the user
 * sees the result only as a toast.
 */
package ne.share.shareUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import ne.sc.scadj.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@SuppressLint("HandlerLeak") 
public class SinaShareActivity extends Activity implements Runnable{

	private EditText contentEditText;
	private Button sendButton;
	private Button cancelButton;
	/**
	 * Points at the activity so the anonymous listeners and the handler can pass it as a Context,
	 * where this would be the inner object.
	 */
	private SinaShareActivity self;
	private TextView countTextView;
	private TextView titleTextView;
	private String accessToken;
	private String loginName;
	private String shareText;	
	
	private HttpParams httpParams;
	private HttpClient httpClient;
	private HttpPost httpPost;
	//发送的url
	private String postUrl = ApiUrls.server("https://api.weibo.com/2/statuses/update.json");

	/**
	 * Kept as a string because it is both displayed and parsed back in the send click. onCreate
	 * fills it before the send button can be pressed.
	 */
	private String remainingCount = "";
	/**
	 * 更新剩余字数
	 */
	private void updateRemainingCount()
	{
		// A 120-character text gives "20". A 150-character text gives "-10", which blocks sending.
		// The same call copies the text into shareText, which postStatus sends.
		remainingCount = ""+ (140 - contentEditText.getText().length());
		countTextView.setText(remainingCount);
		shareText = contentEditText.getText().toString();
	}
	/**
	 * 监听剩余字数的edittext的，每次改变都更新字数
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
	    @Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    	// Only onTextChanged reacts. Each edit recomputes the count and shareText.
	    	updateRemainingCount();
	    }

	    @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }

	    @Override
		public void afterTextChanged(Editable s)
	    {
	    }
	};
	
	void finishActivity()
	{
		finish();
	}
	
	void startShareThread()
	{
		//开始发送线程进行发送
		new Thread(this).start();
		
		finish();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * show toasts.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:	//发送 success
				Toast.makeText(self, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 1000://发生错误，则显示提示。
				// The screen has finished by now, so no dialog window can be shown.
				Toast.makeText(self, "小伙伴你的网络不给力哦，请检查网络设置哦", Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		}
	};
	
	/**
	 * 发送户状态
	 */
	public void postStatus(String postURL)
	{
		try {
			httpParams = new BasicHttpParams();
			// Connection and socket read timeouts are 30,000 ms each, so a stalled request fails
			// after about 30 seconds and reports 1000.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpClientParams.setRedirecting(httpParams, true);
			httpClient = new DefaultHttpClient(httpParams);
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
	        httpPost = new HttpPost(postURL);    
	        // Sends the token and text as a UTF-8 form body with fields access_token and status.
	        valuePairs.add(new BasicNameValuePair("access_token", accessToken));
	        valuePairs.add(new BasicNameValuePair("status", shareText));  
            httpPost.setEntity(new UrlEncodedFormEntity(valuePairs,HTTP.UTF_8));   
            HttpResponse httpResp = httpClient.execute(httpPost);
            // HTTP 200 posts success to the handler; other statuses post the error.
            if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    		{
    			Message msg = handler.obtainMessage();
    			msg.what = 0;
    			handler.sendMessage(msg);
    		}
    		else
    		{
    			handler.obtainMessage(1000).sendToTarget();
    		}
		} catch (Exception e) {
			// Any exception, including timeouts and encoding failures, is reported as code 1000,
			// the same as a non-200 status.
			handler.obtainMessage(1000).sendToTarget();
		}finally
        {
            try
            {
                // httpClient is still null if an exception occurs before it is built. Otherwise
                // shutting down the connection manager releases its sockets.
                if (httpClient != null) httpClient.getConnectionManager().shutdown();
                System.gc();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sharecontent_common);
	    
	    self = this;
	    
	    // Appending "" turns a missing extra into the text "null" instead of null, so the later
	    // shareText.length() and SpannableString calls never receive null.
	    accessToken = getIntent().getStringExtra("token") + "";
	    loginName = getIntent().getStringExtra("loginName") + "";
	    shareText = getIntent().getStringExtra("shareText") + "";
	    
	    contentEditText = (EditText) findViewById(R.id.editText_text);
	    sendButton = (Button) findViewById(R.id.button_send);
	    cancelButton = (Button) findViewById(R.id.button_esc);
	    countTextView = (TextView) findViewById(R.id.textView_num);
	    
	    SpannableString ss = new SpannableString(shareText);
	    contentEditText.setText(ss);
	    // Places the cursor after the prefilled text.
	    contentEditText.setSelection(shareText.length());
        
	    // Sets the initial count before the watcher is attached, because setText above ran without
	    // a listener.
	    updateRemainingCount();
	    contentEditText.addTextChangedListener(textWatcher);
	    
	    
	    
	    //显示输入法
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        m.showSoftInput(contentEditText, 0);
	
	    //点击发送按钮
	    sendButton.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
			public void onClick(View v)
	        {
	        	// A count of exactly 0, meaning 140 characters, is still allowed. Negative counts
	        	// fall through to the warning dialog.
	        	if(Integer.parseInt(remainingCount)>=0)
	    		{
	        		//开始分享线程
	    			startShareThread();
	    			//隐藏输入法
	                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	                m.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	    			//结束该acitivity
	    			finishActivity();
	    		}
	            else
	            {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(self);
	    			builder.setMessage("小伙伴请将内容字数减少到140字以内哦~");
	    			builder.setTitle("提示");
	    			// The dialog button has no action of its own. It only dismisses, leaving the
	    			// text for the user to shorten.
	    			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
	    			{
	    				@Override
	    				public void onClick(DialogInterface arg0, int arg1)
	    				{
	    				}
	    			});
	    			builder.create().show();
	    		}
	        }
	    });
	    
	    // 点击取消按钮
	    cancelButton.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
			public void onClick(View v)
	        {
	    		//隐藏输入法
	            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	            m.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	            finishActivity();
	        }
	    });
	}
	
	@Override
	public void run() {
		
        //执行发送动作
		postStatus(postUrl);
	}
}
