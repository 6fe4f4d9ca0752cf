/*
 * Base activity that passes each incoming intent, both the launching one and any later ones, to
 * the subclass's API with itself as the handler.
 */
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收易信回调的Activity基类：把易信发来的Intent交给onReq/onRsp处理。
 */
public abstract class BaseYXEntryActivity extends Activity implements ApiEventHandler {

	/**
	 * 子类提供处理回调所用的易信API
	 */
	protected abstract YixinApi getIYXAPI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIYXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent instead of the launching
		// one.
		setIntent(intent);
		getIYXAPI().handleIntent(intent, this);
	}
}
