/*
 * Checks that ApiUrls builds its addresses from the scadj.server system property, that
 * HttpStringFetcher gets its data from StubServer, and that VersionCache keeps the loaded versions
 * in PreferenceStore. setUp starts the server and opens the store before each test, and both tests
 * rely on that order.
 */
package ne.sc.scadj.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import app.common.VersionCache;
import app.net.HttpStringFetcher;
import ne.sc.scadj.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		new PreferenceStore(RuntimeEnvironment.getApplication()).open();
	}

	@Test
	public void urlsPointAtTheSettingAndDataComesFromTheStandInServer() {
		// versionAllJsonUrl is read as a field, so it must already hold the property plus the
		// fixed path when the test runs.
		assertEquals(System.getProperty("scadj.server") + "/blzapp/cms/sc2app/version_all.json", ApiUrls.versionAllJsonUrl);
		assertTrue(HttpStringFetcher.fetch(ApiUrls.versionAllJsonUrl).contains("\"map_version\":\"3\""));
		// StubServer records each path it served, so this proves the fetch above really reached
		// it.
		assertTrue(StubServer.requests().contains("/blzapp/cms/sc2app/version_all.json"));
	}

	@Test
	public void versionsAreStoredInTheOneStoreAndAbsentKeysReadMinusOne() {
		// Before any load, VersionCache reports "-1" for a missing key, while the raw store
		// returns "" for the same key.
		assertEquals("-1", VersionCache.getMapVersion());
		assertEquals("", PreferenceStore.getStringValue("map_version"));
		VersionCache.loadVersionAll();
		assertEquals("3", VersionCache.getMapVersion());
		assertEquals("7", VersionCache.getUnitListVersion());
		// Reading buildingListVersionKey straight from PreferenceStore shows that loadVersionAll
		// wrote into the same store VersionCache reads.
		assertEquals("6", PreferenceStore.getStringValue(VersionCache.buildingListVersionKey));
	}
}
