/*
 * Background service that polls the server for a push message every ten minutes and posts a
 * notification for each new one. onStartCommand prepares the shared preferences, the notification
 * and the MainActivity launch intent, then replaces any running PollThread. The thread calls
 * fetchMessage, which runs InternetSupport and passes its static result to parseMessage.
 * parseMessage decides whether to notify and records each shown message id in the "push_msg"
 * preferences, so each id notifies only once.
 */
package ne.sc.scadj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;

import teltetix.InternetSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import common.app.config.ServerConfig;
import ne.sc.scadj.activity.MainActivity;

public class MessageService extends Service {
	
    /**
     * These are static so that saveValue and getPushState can use them. Both are null until
     * onStartCommand runs, so those methods must not be called before it.
     */
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferences prefs;
    String storedState;	
    
	String latestMessage;
	String messageId;
	String rawMessage;
	String nowText;

	String todayText;
	String messageFlag;
	String messageDate;
	String messageStatus;
	
	SimpleDateFormat dateFormat;	
	
	private PollThread pollThread = null;	
	private Intent launchIntent = null;
	private PendingIntent pendingIntent = null;
	/**
	 * Incremented after every notification, so each one gets its own id instead of replacing the
	 * previous one.
	 */
	private int notifyId = 1000;	

	private Notification notification = null;
	private NotificationManager notificationManager = null;


	@Override
	public IBinder onBind(Intent intnet) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		prefsEditor = getSharedPreferences("push_msg", MODE_APPEND).edit();
		prefs = getSharedPreferences("push_msg", MODE_APPEND);
		
		notification = new Notification();		
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "新消息";
		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		launchIntent = new Intent(this, MainActivity.class);
		launchIntent.putExtra("msg_level", "4");
		launchIntent.putExtra("needRefress", "1");
		pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
		// Cancels the id just below the current counter, which is the latest notification this
		// instance posted. On a fresh instance that id is 999.
		notificationManager.cancel(notifyId - 1);
		
		// Stopping the old thread first keeps repeated start commands from leaving two threads
		// polling at once.
		stopPolling();
		pollThread = new PollThread();
		pollThread.running = true;
		pollThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopPolling();
		super.onDestroy();
	}

	private void stopPolling() {
		if (pollThread != null) {
			pollThread.running = false;
			// The interrupt wakes the thread from its ten-minute sleep. The caught
			// InterruptedException lets the loop re-check running, which is now false, so the
			// thread exits.
			pollThread.interrupt();
			pollThread = null;
		}
	}
	
	public String fetchMessage() {
		String url = ServerConfig.baseUrl + "getpushchat?num=1";		
		InternetSupport internetSupport = new InternetSupport(4, url, -1);
		
		// run() is called directly, so the request happens on the calling thread, and tsMessage is
		// read only after it finishes.
		internetSupport.run();
		String ts = InternetSupport.tsMessage;
		latestMessage = ts == null ? null : this.parseMessage(ts);
		return latestMessage;
	}
	
	class PollThread extends Thread {
		
		public volatile boolean running = true;
		
		@Override
		public void run() {
			while (running) {
				try {
					// The sleep comes before the fetch, so the first request is made ten minutes
					// after start.
					Thread.sleep(600000); //10分钟刷新一次			
					String msg = fetchMessage();
					// "-1" is what parseMessage returns for an empty response or for a message
					// that must not be shown.
					if(msg == null || "-1".equals(msg)){
						continue;
					}
					Vibrator va = (Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);
					va.vibrate(300);
					notification.setLatestEventInfo(MessageService.this, "新消息", msg, pendingIntent);
					notificationManager.notify(notifyId, notification);
					notifyId++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

    String parseMessage(String tsMessage){
    	String state = "-1";
    	if(tsMessage.equals("[]") || tsMessage.equals(""))
    		state = "-1";
    	else{
    		// After braces, brackets and quotes are stripped, the payload is read as
    		// comma-separated key:value pairs by position: field 0 is the id, 2 the date, 4 the
    		// status and 5 the returned text. For example, "a:7,b:x,c:D,d:y,e:1,f:hi" gives id 7,
    		// date D, status 1 and text hi.
    		rawMessage = tsMessage.replace("{", "").replace("}", "").replace("\"", "").replace("[", "").replace("]", "");		
    		messageId = rawMessage.split(",")[0].split(":")[1];
    		messageDate = rawMessage.split(",")[2].split(":")[1];			
    		messageFlag = rawMessage.split(",")[5].split(":")[1];
    		messageStatus = rawMessage.split(",")[4].split(":")[1];
    		
    		storedState = getPushState(messageId);
    		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    		nowText = dateFormat.format(new java.util.Date());
    		
    		todayText = nowText.substring(0, 10);		
    		
    		// A message is shown only when its id is not yet stored, its status is "1" and its
    		// date equals today's yyyy-MM-dd prefix. The id is then stored, so later polls return
    		// "-1" for it.
    		if(storedState.equals("0")&&(messageStatus.equals("1")) && todayText.equals(messageDate)){    			
    			saveValue(messageId, "0"); 
    			state = messageFlag;
    		}else{
    			messageFlag = "-1";
    			state = "-1";
    		}
    	}
    	
    	return state;
    }       
    
    public static void saveValue(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();    
    }  
    	
    public static String getPushState(String key){	
    	// "0" means the key is absent, so the message has not been shown. "-1" means the key was
    	// saved before; the stored value itself is never read.
    	return prefs.contains(key) ? "-1" : "0";
    }
	
}
