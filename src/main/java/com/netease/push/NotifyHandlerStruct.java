/*
 * A new instance enables the notification and holds an empty title and message.
 */
package com.netease.push;

/**
 * 通知消息回调的返回值：是否提醒，以及替换的标题和内容（空串表示不替换）
 * 
 */
public class NotifyHandlerStruct {
	public boolean EnableNotify = true;
	public String Title = "";
	public String Message = "";
}
