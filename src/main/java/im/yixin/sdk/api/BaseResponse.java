/*
 * Base for response types, which supply the command type and a validity check. fromBundle and
 * toBundle move the error code, error text and transaction id through a Bundle, and toBundle also
 * writes the command type.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

import app.yixin.constants.YixinSdkConstants;

/**
 * 易信应答数据的基本结构类，所有易信的应答数据结构必须从此类继承。
 */
public abstract class BaseResponse {

	/** 错误码：0成功，-1失败，-2用户取消，-3发送失败 */
	public int errCode;
	/** 错误信息 */
	public String errStr;
	/** 对应请求的事务ID */
	public String transaction;

	/**
	 * 获得命令类型
	 */
	public abstract int getCommandType();

	/**
	 * 验证应答数据是否合法。
	 */
	public abstract boolean isValid();

	/**
	 * 从协议数据包中解析应答数据
	 */
	public void fromBundle(Bundle bundle) {
		// Bundle.getInt gives 0 for a missing key, so a bundle without an error code reads as 0,
		// the success code.
		errCode = bundle.getInt(YixinSdkConstants.EXTRA_BASERESP_ERRCODE);
		errStr = bundle.getString(YixinSdkConstants.EXTRA_BASERESP_ERRSTR);
		transaction = bundle.getString(YixinSdkConstants.EXTRA_BASERESP_TRANSACTION);
	}

	/**
	 * 将应答数据打包至协议数据包
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt(YixinSdkConstants.EXTRA_COMMAND_TYPE, getCommandType());
		bundle.putInt(YixinSdkConstants.EXTRA_BASERESP_ERRCODE, errCode);
		bundle.putString(YixinSdkConstants.EXTRA_BASERESP_ERRSTR, errStr);
		bundle.putString(YixinSdkConstants.EXTRA_BASERESP_TRANSACTION, transaction);
	}
}
