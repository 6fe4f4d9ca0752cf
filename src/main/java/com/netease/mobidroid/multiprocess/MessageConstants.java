/*
 * Shared bundle key and text prefix for passing message payloads between processes.
 */
package com.netease.mobidroid.multiprocess;

public class MessageConstants {

    public static final String KEY_MESSAGE = "msg"; //bundle中携带的消息内容

    public static final String JSON_PREFIX = "$json$";

}
