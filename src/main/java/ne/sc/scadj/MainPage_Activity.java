/*
 * Sets up single sign-on through the imported Weibo SDK: registerAuth registers the app id and key
 * with AuthHelper together with a listener, then starts authorization. On success the listener
 * saves the token fields and the authorization time through the SDK's Util persistent storage. On
 * failure it only shows a toast with the result code. When the Weibo client is missing or its
 * version does not match, it opens the SDK's Authorize activity instead.
 */
package ne.sc.scadj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class MainPage_Activity extends Activity {

    private void registerAuth(long appId, String appKey) {
        // The application context is held in an effectively final local so the anonymous listener
        // can write the saved values with it.
        Context context = getApplicationContext();
        AuthHelper.register(this, appId, appKey, new OnAuthListener() {

            public void onAuthPassed(String name,		WeiboToken token) {
                Toast.makeText(MainPage_Activity.this, "passed",		1000).show();
                Util.saveSharePersistent(context, "ACCESS_TOKEN",token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN",String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN","");
                // CLIENT_ID comes from the SDK config property APP_KEY, not from the appKey
                // argument passed to register.
                Util.saveSharePersistent(context, "CLIENT_ID",Util.getConfig().getProperty("APP_KEY"));
                // The time is stored in whole seconds: 1,700,000,123,456 ms becomes 1,700,000,123.
                Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis()/1000l));
            }

            public void onAuthFail(int result, String err) {
                Toast.makeText(MainPage_Activity.this, "result : " + result,1000).show();
            }

            public void onWeiboVersionMisMatch() {
                Toast.makeText(MainPage_Activity.this, "onWeiboVersionMisMatch",1000).show();
                // Both the version mismatch case and the not-installed case fall back to this same
                // Authorize screen.
                Intent i = new Intent(MainPage_Activity.this,
                        Authorize.class);
                startActivity(i);
            }

            public void onWeiBoNotInstalled() {
                Toast.makeText(MainPage_Activity.this, "onWeiBoNotInstalled",1000).show();
                Intent i = new Intent(MainPage_Activity.this,
                        Authorize.class);
                startActivity(i);
            }

        });
        // Authorization starts only after register has attached the listener, so the listener is
        // in place for the result.
        AuthHelper.auth(MainPage_Activity.this, "");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
