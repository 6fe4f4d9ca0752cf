/*
 * Runs one HTTP request from run() and hands the result to the app through static fields and
 * Android Handler messages. A constructor records a state code, the URL, a message id and which
 * activity to notify; run() passes these to sendPostRequest, which dispatches on state to one of
 * three GET methods or to a form POST. Replies land in static fields (strr, message, tsMessage)
 * shared by every instance, and status moves from "updating" to "ok" or "error" in getsData and
 * weiboshare. Each request builds a new client with 30-second connect and read timeouts and shuts
 * it down in finally.
 */
package teltetix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.GameActivity;
import ne.sc.scadj.sinaShareActivity;
import ne.sc.scadj.tomodel4.InfoCenterActivity;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class InternetSupport implements Runnable {
	// 引用父类游戏主体，为了操作其他的内容
	GameActivity midlet;
	/**
	 * Notified only by weiboshare on a 200 reply; only the constructor taking a sinaShareActivity
	 * sets it.
	 */
	sinaShareActivity sharemidlet;
	/**
	 * Receives msgid from getMessage after a 200 reply; only the InfoCenterActivity constructor
	 * sets it.
	 */
	InfoCenterActivity mode4;
	// 传入的URL地址和传入的状态
	public static String url;
	/**
	 * Per-instance copy of the URL that run() uses; every new instance overwrites the static url,
	 * so it holds only the most recent one.
	 */
	private String reqUrl;
	// 存放返回数据的对象
	public static String message = "";
	// 存放返回数据的对象
	public static String tsMessage="";
	// 存放返回数据的对象
	public static String strr = "";
	// 返回字符串
	String strResult = "";
	private int state;
	/**
	 * Sent under the key "msg" as the callback id; getsData skips its success message when this is
	 * -1, and getMessage reports an exception only when it is 39.
	 */
	private int msgid;
	// 状态标记
	public static final int GetData = 0;
	public static final int SubmitScore = 1;
	public static final int weiboShare=2;
	public static final int	sendmessage=3;
	public static final int	getTsmessage=4;
	/**
	 * Shared by all instances and threads; only getsData and weiboshare set it, to "updating",
	 * "ok" or "error".
	 */
	public static String status = "";
	/**
	 * Each request method reassigns it, so the finally block in each method shuts down the client
	 * that method just created.
	 */
	private HttpClient httpClient;
	private HttpPost httpPost;
	public HttpParams httpParameters;
	HttpGet httpGet;
	Gson gson;
	Type listType_scripte;
	SharedPreferences sharedata_msg;
	SharedPreferences.Editor sharedatab_msg;
	/**
	 * The only constructor that sets midlet, which getsData reads on every outcome, so GetData
	 * requests need this one.
	 */
	public InternetSupport(int state, String url, GameActivity midlet, int msgid) {
		InternetSupport.url = url;
		this.reqUrl = url;
		this.midlet = midlet;
		this.state = state;
		this.msgid = msgid;
	}
    /**
     * Fetches url into the static message and, after a 200 reply, sends msgid to mode4's handler
     * when mode4 is set. A non-200 reply leaves message as "" with no notification.
     */
    public void getMessage(String url) {
		try {
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpClientParams.setRedirecting(httpParameters, true);

			httpClient = new DefaultHttpClient(httpParameters);
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			// Cleared only after execute returns, so an exception from execute leaves the previous
			// reply in message.
			message = "";
			// 判断服务器相应状态是否正常
			if (response.getStatusLine().getStatusCode() == 200) {
				message = EntityUtils.toString(response.getEntity());
				if(mode4!=null)
				{
					 Message msg = mode4.handler.obtainMessage();
					 Bundle b = new Bundle();// 存放数据
					 b.putInt("msg", msgid);
					 msg.setData(b);
					 mode4.handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Only request id 39 reports an exception, as message 40 on midlet's handler; with
			// other ids the failure goes unreported.
			if (msgid == 39) {
				System.out.println("e=" + e);
				Message msg = midlet.messageHandler.obtainMessage();
				Bundle b = new Bundle();// 存放数据
				b.putInt("msg", 40);
				msg.setData(b);
				midlet.messageHandler.sendMessage(msg);
			}
		} finally {
			try
	        {
	            // Runs after success and failure; an error while shutting down is printed and
	            // ignored.
	            if (httpClient != null) httpClient.getConnectionManager().shutdown();
	            System.gc();
	        }
	        catch (Exception e1)
	        {
	            e1.printStackTrace();
	        }
		}
	}
    
    /**
     * The same GET as getMessage, but the reply goes only to the static tsMessage and no handler
     * is notified, so tsMessage is the only output.
     */
    public void getTsMessage(String url) {
		try {
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpClientParams.setRedirecting(httpParameters, true);

			httpClient = new DefaultHttpClient(httpParameters);
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			// Failures are silent: a non-200 reply or an exception leaves tsMessage empty.
			tsMessage = "";
			// 判断服务器相应状态是否正常
			if (response.getStatusLine().getStatusCode() == 200) {
				tsMessage = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			// Reset here as well because an exception from execute would otherwise leave an older
			// reply in place.
			tsMessage = "";
		} finally {
			try
	        {
	            if (httpClient != null) httpClient.getConnectionManager().shutdown();
	            System.gc();
	        }
	        catch (Exception e1)
	        {
	            e1.printStackTrace();
	        }
		}
	}
    
	/**
	 * Fetches url into the static strr and reports through midlet's handler: msg on a 200 reply
	 * unless msg is -1, and 1000 on a non-200 reply or an exception unless midlet is finishing.
	 */
	public void getsData(String url, int msg) {
		try {
			// Set before any network work, so status reads "updating" while the request is in
			// flight.
			status = "updating";
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpClientParams.setRedirecting(httpParameters, true);

			httpClient = new DefaultHttpClient(httpParameters);
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			strr = "";
			// 判断服务器相应状态是否正常
			if (response.getStatusLine().getStatusCode() == 200) {
				strr = EntityUtils.toString(response.getEntity());
				if (msg != -1) {
					Message ms = midlet.messageHandler.obtainMessage();
					Bundle b = new Bundle();// 存放数据
					b.putInt("msg", msg);
					ms.setData(b);
					midlet.messageHandler.sendMessage(ms);
				}
				// Set after the message is sent, so a handler that runs at once may still see
				// "updating".
				status = "ok";
			} else {
				// When midlet is finishing, a non-200 reply sends nothing and leaves status at
				// "updating".
				if (!midlet.finishing) {
					status = "error";
					Message ms = midlet.messageHandler.obtainMessage();
					Bundle b = new Bundle();// 存放数据
					b.putInt("msg", 1000);
					ms.setData(b);
					midlet.messageHandler.sendMessage(ms);
				}
			}
		} catch (Exception e) {
			// Unlike the non-200 branch, an exception sets "error" even when midlet is finishing.
			status="error";
			e.printStackTrace();
			if (!midlet.finishing) {
				Message ms = midlet.messageHandler.obtainMessage();
				Bundle b = new Bundle();// 存放数据
				b.putInt("msg", 1000);
				ms.setData(b);
				midlet.messageHandler.sendMessage(ms);
			}
		} finally {
			try
	        {
	            if (httpClient != null) httpClient.getConnectionManager().shutdown();
	            System.gc();
	        }
	        catch (Exception e1)
	        {
	            e1.printStackTrace();
	        }
		}
	}

	
	/**
	 * Reads only instance fields, so each thread runs the request given to its own constructor
	 * even though url is static.
	 */
	@Override
	public void run() {
		// 调用启动服务器连接的方法，传递url参数和状态state
		sendPostRequest(reqUrl, state,msgid);
	}

	/**
	 * 按状态state分发请求，url是请求地址，msgid是回调消息编号
	 */
	public void sendPostRequest(String url, int state, int msgid) {
		// A state with no case, such as SubmitScore (1), makes run() return without sending any
		// request.
		switch (state) {
		case GetData:
			getsData(url, msgid);
			break;
		case weiboShare:
			weiboshare(url);
			break;
		case sendmessage:
			getMessage(url);
			break;
		case getTsmessage:
			getTsMessage(url);
			break;
		}
	}
   
	/**
	 * Posts access_token and status as a UTF-8 form, both read from static fields of
	 * sinaShareActivity, and keeps the reply body in strResult.
	 */
	public void weiboshare(String url)
	{
		try {
		    strResult = "";
		    status = "updating";
		    httpParameters = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		    HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		    HttpClientParams.setRedirecting(httpParameters, true);
		    httpClient = new DefaultHttpClient(httpParameters); // 取得HttpClient实例
		   
		    List<NameValuePair> params = new ArrayList<NameValuePair>();

			httpPost = new HttpPost(url);
			
			// Both values are read while the request is built, so they must be set before run()
			// starts.
			params.add(new BasicNameValuePair("access_token",sinaShareActivity.token));
			params.add(new BasicNameValuePair("status",sinaShareActivity.shareText));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			// Only a 200 reply notifies sharemidlet with msg 0. Other codes set status "error" and,
			// like exceptions, notify midlet when it was set.
			if (response.getStatusLine().getStatusCode() == 200) {
			    status = "ok";
			    strResult = EntityUtils.toString(response.getEntity());
			    Message ms = sharemidlet.messageHandler.obtainMessage();
			    Bundle b = new Bundle();// 存放数据
			    b.putInt("msg", 0);
			   
			    ms.setData(b);
			    sharemidlet.messageHandler.sendMessage(ms);
			} else {
			    shareFailed();
			}
		} catch (Exception e) {
		    shareFailed();
		} finally {				
			try
	        {
	            if (httpClient != null) httpClient.getConnectionManager().shutdown();
	            System.gc();
	        }
	        catch (Exception e1)
	        {
	            e1.printStackTrace();
	        }
		}

	}

	/**
	 * Marks status "error" and sends 1000 to midlet when midlet is set; instances built with the
	 * sinaShareActivity constructor have no midlet, so for them only status changes.
	 */
	private void shareFailed() {
	    status = "error";
	    if (midlet != null) {
		    Message ms = midlet.messageHandler.obtainMessage();
		    Bundle b = new Bundle();// 存放数据
		    b.putInt("msg", 1000);
		    ms.setData(b);
		    midlet.messageHandler.sendMessage(ms);
		}
	}
	
	/**
	 * Used for sendmessage requests whose success goes to mode4; midlet stays null.
	 */
	public InternetSupport(int state, String url,InfoCenterActivity mode4,int msgid) {
		InternetSupport.url = url;
		this.reqUrl = url;
		this.mode4 = mode4;
		this.state = state;
		this.msgid = msgid;
	}

	/**
	 * Sets no activity, so results can be read only from the static fields, as with getTsmessage.
	 */
	public InternetSupport(int state, String url, int msgid) {
		InternetSupport.url = url;
		this.reqUrl = url;
		this.state = state;
		this.msgid = msgid;

	}
	
	/**
	 * Sets sharemidlet for weiboShare; midlet stays null, so failures only update status.
	 */
	public InternetSupport(int state, String url, int msgid,sinaShareActivity sharemidlet) {
		InternetSupport.url = url;
		this.reqUrl = url;
		this.state = state;
		this.msgid = msgid;
		this.sharemidlet=sharemidlet;

	}
}
