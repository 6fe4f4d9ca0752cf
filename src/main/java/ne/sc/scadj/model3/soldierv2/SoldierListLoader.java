/*
 * Loads the three race soldier lists, either from the local SoldierDao store or by downloading the
 * unit list JSON, which SoldierJsonParser writes into that store before the lists are read back.
 * Each path assigns the public list fields before calling the callback, so an adapter that reads
 * those fields sees the same lists. A null callback skips reading the lists on every path.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import ne.sc.scadj.beans.SoldierBean;

import org.apache.http.Header;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;
import app.net.AsyncHttpHelper;

public class SoldierListLoader {

	public static String versionKey = "soldierListVersion";
	String version = "";
	public ArrayList<SoldierBean> terranSoldiers = new ArrayList<SoldierBean>();
	public ArrayList<SoldierBean> protossSoldiers = new ArrayList<SoldierBean>();
	public ArrayList<SoldierBean> zergSoldiers = new ArrayList<SoldierBean>();
	Context context;

	public SoldierListLoader(Context context) {
		this.context = context;
	}

	/**
	 * The versions are compared with compareTo, and "-1" on either side forces a download. A
	 * stored "5" with a current "5" uses local data, while "-1" with "-1" does not.
	 */
	public void loadSoldiers(final SoldierListCallback callback) {
		// Use the local lists when the stored version matches the current one
		if (PreferenceStore.getStoredValue(versionKey).compareTo(
				VersionCache.getUnitListVersion()) == 0
				&& !PreferenceStore.getStoredValue(versionKey).equals("-1")
				&& !VersionCache.getUnitListVersion().equals("-1"))
		{
			if (callback != null)
			{
				terranSoldiers = SoldierDao.getInstance(context)
						.getTerranSoldiers();
				protossSoldiers = SoldierDao.getInstance(context)
						.getProtossSoldiers();
				zergSoldiers = SoldierDao.getInstance(context)
						.getZergSoldiers();
				callback.onListsLoaded(terranSoldiers, protossSoldiers,
						zergSoldiers);
			}
		}
		else {
			AsyncHttpHelper.getUrl(ApiUrls.unitListJsonUrl,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String str = new String(arg2);
							// Parsing runs before the DAO reads, so the lists reflect what the
							// parser stored from this response.
							SoldierJsonParser.parseSoldierList(str, context);

							if (callback != null) {
								terranSoldiers = SoldierDao.getInstance(context)
										.getTerranSoldiers();
								protossSoldiers = SoldierDao.getInstance(
										context).getProtossSoldiers();
								zergSoldiers = SoldierDao.getInstance(context)
										.getZergSoldiers();

								// Lists are reported only when all three races have entries;
								// otherwise onEmpty is called.
								if (terranSoldiers.size() > 0
										&& protossSoldiers.size() > 0
										&& zergSoldiers.size() > 0) {
									callback.onListsLoaded(terranSoldiers,
											protossSoldiers, zergSoldiers);
								} else
									callback.onEmpty();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// On a network error, any data already stored is used even though its
							// version did not match. With nothing stored, the callback gets
							// onEmpty.
							if (SoldierDao.getInstance(context).hasData()) {
								if (callback != null) {
									terranSoldiers = SoldierDao.getInstance(
											context).getTerranSoldiers();
									protossSoldiers = SoldierDao.getInstance(
											context).getProtossSoldiers();
									zergSoldiers = SoldierDao.getInstance(
											context).getZergSoldiers();
									callback.onListsLoaded(terranSoldiers,
											protossSoldiers, zergSoldiers);
								}
							} else if (callback != null)
								callback.onEmpty();
						}
					});
		}
	}

}
