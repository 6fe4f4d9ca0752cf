/*
 * Holds the outcome of an API client step: either a failure, built from the request class, an
 * error message and an optional exception, or a received request together with its class. The
 * getters form a chain: getMessageRequest, then getMessage, then getMessageData or getThumbData.
 * Each link returns null as soon as one is missing, so callers can ask for the deepest value
 * directly. appendErrorInfo builds up error text over several steps.
 */
package im.yixin.sdk.api;

import android.text.TextUtils;

/**
 * 易信API客户端的处理结果
 */
public class ApiResult {

    /** LocalShare标识 */
    public static final String LOCAL_SHARE = "localshare";

    /** 请求数据类型 */
    public Class<?> requestClass;
    /** 异常 */
    public Throwable exception;
    /** 当前请求数据 */
    public BaseRequest request;

    public byte[] extraBytes;
    public String appName;
    public String appKey;
    public String packageName;
    public byte[] thumbBytes;
    /**
     * These start as empty strings and false. Neither constructor sets them, so they keep these
     * defaults, and the byte and name fields above stay null, until a caller assigns them.
     */
    public String extraData = "";
    public String scheme = "";
    public String sourceTag = "";
    public boolean shared = false;

    /** 错误信息 */
    private String errorInfo = "";

    /**
     * 构造一个ApiResult。
     * 
     * @param requestClass
     *            请求数据类型
     * @param errStr
     *            错误消息内容
     * @param exp
     *            异常，没有时传入null
     */
    public ApiResult(Class<?> requestClass, String errStr, Throwable exp) {
        this.requestClass = requestClass;
        // errStr may be null; appendErrorInfo and TextUtils.isEmpty treat null and empty alike.
        this.errorInfo = errStr;
        this.exception = exp;
    }

    /**
     * 构造一个ApiResult。
     * 
     * @param req
     *            返回的请求数据
     */
    public ApiResult(BaseRequest req, Class<?> reqClass) {
        this.request = req;
        this.requestClass = reqClass;
    }

    /**
     * 过程中错误信息追记
     * 
     * @param errStr
     *            错误消息内容
     */
    public void appendErrorInfo(String errStr) {
        if (TextUtils.isEmpty(errStr)) {
            return;
        }
        // The separator is added only when text already exists. For example, "bad thumb" plus "no
        // title" gives "bad thumb | no title", while an empty start gives just "no title".
        this.errorInfo = (TextUtils.isEmpty(errorInfo) ? "" : errorInfo + " | ") + errStr;
    }

    /**
     * 获取错误信息
     * 
     * @return 错误信息
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * 从ApiResult中获取发送消息的请求
     * 
     * @return 发送消息的请求，不是该类型时返回null
     */
    public ShareMessages.SendMessageReq getMessageRequest() {
        // Any other request type gives null, and so does a result made by the error constructor.
        if (request != null && request instanceof ShareMessages.SendMessageReq) {
            return (ShareMessages.SendMessageReq) request;
        }
        return null;
    }

    /**
     * 获取消息对象
     * 
     * @return 消息对象
     */
    public YXMessage getMessage() {
        ShareMessages.SendMessageReq req = getMessageRequest();
        return req != null ? req.message : null;
    }

    /**
     * 获取消息中主体的实际数据
     * 
     * @return 实际的消息中主体数据
     */
    public YXMessage.MessageData getMessageData() {
        YXMessage data = getMessage();
        return data != null ? data.messageData : null;
    }

    /**
     * 获取缩略图数据
     * 
     * @return 缩略图数据
     */
    public byte[] getThumbData() {
        YXMessage data = getMessage();
        return data != null ? data.thumbData : null;
    }

}
