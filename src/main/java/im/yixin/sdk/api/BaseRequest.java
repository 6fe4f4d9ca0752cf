package im.yixin.sdk.api;

import android.os.Bundle;

/**
 * 易信请求数据的基本结构body类，所有易信的请求数据结构必须从此类继承。
 */
public abstract class BaseRequest {

    /** 每个请求的事务ID */
    public String transaction;

    /**
     * 获得命令类型
     * 
     * @return int 请求命令类型
     */
    public abstract int getCommandType();

    /**
     * 验证请求数据是否合法。
     * 
     * @param ret
     *            处理结果
     */
    public abstract boolean verify(ApiResult ret);

    /**
     * 从协议数据包中解析请求数据
     * 
     * @param bundle
     *            Bundle 协议数据包
     */
    public void fromBundle(Bundle bundle) {
        // Only the transaction is read back here. The command type written by toBundle is not
        // restored.
        transaction = bundle.getString("_yxapi_basereq_transaction");
    }

    /**
     * 将请求数据打包至协议数据包
     * 
     * @param bundle
     *            Bundle 协议数据包
     */
    public void toBundle(Bundle bundle) {
        // Subclasses call this first and then add their own keys to the same bundle.
        bundle.putInt("_yxapi_command_type", getCommandType());
        bundle.putString("_yxapi_basereq_transaction", transaction);
    }

}
