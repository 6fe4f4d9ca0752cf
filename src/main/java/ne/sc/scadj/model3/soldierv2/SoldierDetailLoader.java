package ne.sc.scadj.model3.soldierv2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import app.common.ApiUrls;
import app.net.AsyncHttpHelper;

public class SoldierDetailLoader {
	public static String skillSpritKey = "SKILLSPRIT";
	String soldierId;
	SoldierDetail soldier = new SoldierDetail();
	Context context;
	String category;
	String version;

	public SoldierDetailLoader(Context context, String category,
			String soldierId, String version) {
		this.soldierId = soldierId;
		this.category = category;
		this.context = context;
		this.version = version;
	}

	/**
	 * Uses the stored row when one with this id and version exists. Otherwise it downloads
	 * <id>.json and stores the result under the given version. onEmpty is called when no detail
	 * can be produced.
	 */
	public void load(final SoldierDetailCallback callback) {
		if (!SoldierDetailDao.getInstance(context).hasSoldier(soldierId, version)) {
			AsyncHttpHelper.getUrl(ApiUrls.resourceBaseUrl + soldierId + ".json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// Decodes the body with the platform default charset.
							String str = new String(arg2);
							SoldierJsonParser.saveSoldierDetail(str, context,
									version);
							// Reads back only when a row for this id and version is stored.
							soldier = SoldierDetailDao.getInstance(context).hasSoldier(
									soldierId, version) ? SoldierDetailDao.getInstance(context)
									.getSoldier(soldierId) : null;
							if (soldier != null) {
								callback.onDetailLoaded(soldier);
							}
							else callback.onEmpty();
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (SoldierDetailDao.getInstance(context).hasSoldier(
									soldierId, version)) {
								soldier = SoldierDetailDao.getInstance(context).getSoldier(
										soldierId);
								callback.onDetailLoaded(soldier);
							}
							else callback.onEmpty();
						}
					});
		}
		else {
			soldier = SoldierDetailDao.getInstance(context).getSoldier(soldierId);
			callback.onDetailLoaded(soldier);
		}
	}

}
