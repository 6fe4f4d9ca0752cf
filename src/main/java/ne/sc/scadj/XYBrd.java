package ne.sc.scadj;

import app.yixin.constants.YixinSdkConstants;
import im.yixin.sdk.api.AppRegisterReceiver;

/**
 * Supplies YixinSdkConstants.APP_ID as the value of getAppId().
 */
public class XYBrd extends AppRegisterReceiver {

	@Override
	protected String getAppId() {
		return YixinSdkConstants.APP_ID; 
	}
}
