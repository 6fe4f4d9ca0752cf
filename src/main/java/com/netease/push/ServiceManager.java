/*
 * Holds the push client's setup as one lazily created shared instance: init keeps the Context,
 * reads the raw "pushconfig" properties resource and stores the preference file name, service name
 * and server addresses from it. The chosen preference file name is kept in the fixed "NtPush" file
 * and copied into Constants.SHARED_PREFERENCE_NAME, and later setting writes and token reads use
 * that file. Notification options, the token lookup and the token and message callbacks sit on top
 * of this stored state. Nearly every method uses the stored context, so init should run first.
 */
package com.netease.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 初始化配置管理类
 * 
 */
public final class ServiceManager {
	
	/**
	 * Written under the "VERSION" key each time setPreferenceName runs.
	 */
	private String version = "0.1";
	private Context context;
	/**
	 * Static, so the message callback is one slot for the whole process, not per instance.
	 */
	static CallbackInterface notifyCallback = null;
	private CallbackInterface tokenCallback = null;
	private static ServiceManager serviceManager = null;
	private HashMap<String, Object> prefCache = new HashMap<String, Object>();
	
	private ServiceManager() {
		
	}
	
	/**
	 * Always returns true, even when the config resource is missing, because loadProperties
	 * catches the failure and leaves the properties empty.
	 */
	public boolean init(Context context) {
		this.context = context;
		// The context must be assigned first, since loadProperties takes the package name from
		// this.context.
		Properties config = loadProperties(this.context);
		setPreferenceName(config.getProperty("prefsName"));
		setServicesName(config.getProperty("servicesName"));
		
		setPushServerAddr(config.getProperty("getPushServ"));
		setPushServer(config.getProperty("PushServ"));
		
		return true;
	}
	
	public static ServiceManager getInstance() {
		// The instance is created on the first call and the same one is returned afterwards.
		if(serviceManager == null) {
			serviceManager = new ServiceManager();
		}
		
		return serviceManager;
	}
	
	/**
	 * 写入配置值
	 * 
	 * @param name
	 * @param obj
	 */
	private void setPreferenceVal(String name, Object obj) {
		// The target file is whatever name the last setPreferenceName call published to Constants.
		SharedPreferences settings = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Values of any other type are not written, but commit still runs.
		if(obj instanceof String) {
			editor.putString(name, (String)obj);
		} else if(obj instanceof Integer) {
			editor.putInt(name, (Integer)obj);
		} else if(obj instanceof Boolean) {
			editor.putBoolean(name, (Boolean)obj);
		}
	 
		editor.commit();
	}
	
	public String getPreferenceVal(String val, Context context) {
		SharedPreferences settings = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing key yields an empty string rather than null.
		return settings.getString(val, "");
	}
	
	/**
	 * 设置配置文件名，此文件名用于存储用户基本配置
	 * 
	 * @param name
	 */
	public void setPreferenceName(String name) {
		// The chosen name is kept in the fixed "NtPush" file so it can be found before the custom
		// file name is known.
		SharedPreferences settings = context.getSharedPreferences("NtPush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("prefName", name);
		editor.commit();
		
		setPreferenceVal("VERSION", version);
		// The name is read back from storage and published to Constants so later reads and writes
		// use the new file.
		Constants.SHARED_PREFERENCE_NAME = getPreferenceName(context);
	}
	
	public String getPreferenceName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("NtPush", Context.MODE_PRIVATE);
		return settings.getString("prefName", "");
	}
	
	/**
	 * 设置服务的名字
	 */
	public void setServicesName(String name) {
		// Kept only in memory, unlike the token service name, which is also saved to "NtPush".
		Constants.SERVICE_NAME = name;
	}
	
	public void setTokenServicesName(String name) {
		Constants.TOKEN_SERVICE = name;
		SharedPreferences settings = context.getSharedPreferences("NtPush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tokenName", name);
		editor.commit();
		
		Log.d("NtPush", "set push token name:" + name);
	}
	
	public String getTokenServiceName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("NtPush", Context.MODE_PRIVATE);
		return settings.getString("tokenName", "");
	}
	
	/**
	 * 设置从哪个服务器获得推送服务器地址
	 * 
	 * @param server
	 */
	public void setPushServerAddr(String server) {
		setPreferenceVal("GET_PUSH_SERV", server);
	}
	
	/**
	 * 设置真实推送服务器的地址
	 * @param server
	 */
	public void setPushServer(String server) {
		setPreferenceVal("PUSH_SERV", server);
		Log.d("NtPush", "set push serv:" + server);
	}
	
	/**
	 * 设置通知栏图标
	 * 
	 * @param icon
	 */
	public void setNotificationIcon(int icon) {
		// The int is boxed to Integer, so it is stored with putInt.
		setPreferenceVal("NOTIFICATION_ICON", icon);
	}
	
	/**
	 * 设置通知栏标题
	 * 
	 * @param title
	 */
	public void setNotificationTitle(String title) {
		setPreferenceVal("NOTIFICATION_TITLE", title);
	}
	
	/**
	 * 是否启用声音提醒
	 * 
	 * @param enable
	 */
	public void enableSound(boolean enable) {
		setPreferenceVal("ENABLE_NOTIFICATION_SOUND", enable);
	}
	
	/**
	 * 是否启用提醒功能
	 * 
	 * @param enable
	 */
	public void enableNotify(boolean enable) {
		setPreferenceVal("ENABLE_NOTIFICATION", enable);
	}
	
	/**
	 * 是否启用震动
	 * 
	 * @param enable
	 */
	public void enableVibrate(boolean enable) {
		setPreferenceVal("ENABLE_NOTIFICATION_VIBRATE", enable);
	}
	
	/**
	 * 载入配置文件的信息
	 */
	public Properties loadProperties(Context context) {
		Properties properties = new Properties();
		// Looks up a raw resource named "pushconfig". If it is absent, openRawResource throws
		// NotFoundException, which is caught, and an empty Properties is returned.
		int id = context.getResources().getIdentifier("pushconfig", "raw", this.context.getPackageName());
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(id);
			properties.load(in);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The preference name is applied here during loading, and init applies it again
		// afterwards.
		if(properties.get("prefsName") != null) {
			setPreferenceName(properties.getProperty("prefsName"));
		}
		return properties;
	}
	

	public void setNotifyCallback(CallbackInterface callback) {
		notifyCallback = callback;
	}
	
	/**
	 * 执行通知消息回调
	 * @param title
	 * @param body
	 * 
	 * @return NotifyHandlerStruct
	 */
	public NotifyHandlerStruct doNotifyCallback(String title, String body) {
		// Returns null when no callback is registered, so callers must handle that case.
		if(notifyCallback == null) return null;
		
		return notifyCallback.onReceiveNotifyMessage(title, body);
	}
	
	/**
	 * 设置token获得的回调
	 * @param callback
	 */
	public void setTokenCallback(CallbackInterface callback) {
		tokenCallback = callback;
		
		//如果已经获得token，则立即进入回调
		if(!getToken().equals("")) {
			callback.onGetToken(getToken());
		}
	}
	
	/**
	 * 执行token获得的回调
	 * @param token
	 */
	public void doCallback(String token) {
		if(tokenCallback == null) return;
		
		tokenCallback.onGetToken(token);
	}
	
	/**
	 * 获得token
	 * 
	 * @return String
	 */
	public String getToken() {
		if(context == null) return "";
		
		SharedPreferences settings = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

		// The token key name comes from Constants.NEW_TOKEN().
		return settings.getString(Constants.NEW_TOKEN(), "");
	}
	
	public void startService() {
		// This relies on the context set by init.
		Intent in = NotificationService.getIntent();
		in.setClass(context, NotificationService.class);
		context.startService(in);

		Log.d("NtPush", "start service");
	}
	
	
	public void stopService() {
		Intent in = NotificationService.getIntent();
		in.setClass(context, NotificationService.class);
		context.stopService(in);

		Log.d("NtPush", "stop service");
	}
}
