/*
 * Checks that the personal center renders a profile that setUp writes into PreferenceStore as
 * key/value pairs, and that logging out clears it. Logout goes through a confirm dialog: the
 * positive button sets LogOut to "-1", empties loginname and finishes the screen. The second test
 * overwrites every XP value and the total level with the literal string "null" and expects the
 * screen to open anyway.
 */
package ne.sc.scadj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.login.PersonalCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	@Before
	public void setUp() {
		// the profile as the login screen stores it
		String[] stored = {"clanTag", "SC", "displayName", "Raynor", "profileId", "2468", "seasonYear", "2026", "seasonNumber", "3",
				"totalPoints", "3150", "highest1v1Rank", "MASTER", "highestTeamRank", "null", "terran_Level", "45", "protoss_Level", "30",
				"zerg_Level", "20", "terranWins", "120", "careerTotalGames", "640", "protossWins", "30", "seasonTotalGames", "88",
				"zergWins", "15", "total_level", "95", "level_11", "5", "rank_1v1", "20", "level_22", "-1", "rank_2v2", "100",
				"level_33", "-1", "rank_3v3", "100", "level_44", "-1", "rank_4v4", "100", "zTXP", "1000", "zCXP", "100",
				"tTXP", "1000", "tCXP", "500", "pTXP", "1000", "pCXP", "250", "url", "null", "LogOut", "1", "loginname", "Raynor"};
		// The array alternates key and value, so its length must stay even or stored[i + 1] runs
		// past the end.
		for (int i = 0; i < stored.length; i += 2) {
			PreferenceStore.putValue(stored[i], stored[i + 1]);
		}
	}

	private String text(PersonalCenterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStoredProfileAndLogoutClearsIt() {
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// clanTag "SC" and displayName "Raynor" combine into the bracketed name.
		assertEquals("[SC]Raynor", text(activity, R.id.person_name));
		// seasonYear and seasonNumber are merged into a single season line.
		assertEquals("2026年第3赛季", text(activity, R.id.season1));
		assertEquals("3150", text(activity, R.id.achievementNum));
		// highestTeamRank is stored as the string "null" in setUp, which is why the team line
		// shows the no-record text while the MASTER 1v1 rank gets a label.
		assertEquals("大师（生涯最高）", text(activity, R.id.a1v1text));
		assertEquals("无赛场生涯纪录", text(activity, R.id.teamtext));
		// terran_Level 45 becomes "等级 45", careerTotalGames 640 is shown as is, and total_level 95
		// fills the level view.
		assertEquals("等级 45", text(activity, R.id.leveltext_t));
		assertEquals("640", text(activity, R.id.line1text4));
		assertEquals("95", text(activity, R.id.level));

		activity.findViewById(R.id.ivTitleBtnRight).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("小伙伴，确定要退出战网么？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted to the main looper, so it is run before the stored
		// values are read.
		ShadowLooper.idleMainLooper();
		assertEquals("-1", PreferenceStore.getStoredValue("LogOut"));
		assertEquals("", PreferenceStore.getStoredValue("loginname"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aProfileWithoutLevelsStillOpens() {
		// "null" is the same string setUp uses for the absent team rank and url, so the screen has
		// to cope with it in numeric fields too.
		for (String key : new String[] {"zTXP", "zCXP", "tTXP", "tCXP", "pTXP", "pCXP", "total_level"}) {
			PreferenceStore.putValue(key, "null");
		}
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals("[SC]Raynor", text(activity, R.id.person_name));
	}
}
