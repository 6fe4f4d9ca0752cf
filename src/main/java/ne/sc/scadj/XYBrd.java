package ne.sc.scadj;

import app.share.config.ShareConfig;
import im.yixin.sdk.api.i_2;

/**
 * Supplies ShareConfig.appId as the value of a().
 */
public class XYBrd extends i_2 {

	@Override
	protected String a() {
		return ShareConfig.appId; 
	}
}
