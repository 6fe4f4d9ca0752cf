/*
 * Holds the signed-in player's profile in static fields, so every screen reads and writes one
 * shared copy without passing an object around. Nothing here loads, clears or synchronises these
 * fields.
 */
package ne.sc.scadj;

/**
 * The logged-in player's profile, filled by the login page and by
 * PersonalCenterActivity.loadUserData from the stored values.
 */
public class UserProfile {

	/**
	 * Static fields start as null, 0 or false, so before anything fills them every string here is
	 * null.
	 */
	public static String clanTag;
	public static String profileId;
	public static String displayName;
	public static String battleTag;
	public static String totalPoints;
	public static String highest1v1Rank;
	public static String highestTeamRank;
	public static String terranWins;
	public static String zergWins;
	public static String protossWins;
	public static String seasonTotalGames;
	public static String careerTotalGames;
	public static String totalLevel;
	public static String terranLevel;
	public static String terranTotalLevelXp;
	public static String terranCurrentLevelXp;
	public static String protossLevel;
	public static String protossTotalLevelXp;
	public static String protossCurrentLevelXp;
	public static String zergLevel;
	public static String zergTotalLevelXp;
	public static String zergCurrentLevelXp;
	public static String seasonNumber;
	public static String seasonYear;
	public static String portraitUrl;

	/**
	 * Leagues and ranks are ints, unlike the strings above, with one value for each of 1v1, 2v2,
	 * 3v3 and 4v4.
	 */
	public static int league1v1;
	public static int league2v2;
	public static int league3v3;
	public static int league4v4;
	public static int rank1v1;
	public static int rank2v2;
	public static int rank3v3;
	public static int rank4v4;

	/** 评论时发出的角色 id */
	public static String defaultPfId;
	/**
	 * Stays false until other code sets it.
	 */
	public static boolean loggedIn;
}
