/*
 * Stores one row of text columns per soldier detail and reads it back into a SoldierDetail,
 * through the shared helper's writable database. hasSoldier matches id and version together, while
 * getSoldier, deleteSoldier and the helper's update match id alone. saveSoldier and insertSoldier
 * both call hasSoldier first to choose between update and insert, so the check uses the same id
 * and version values they write.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads and writes soldier details through SoldierDetailDbHelper. Every getInstance call replaces the
 * context, which is used only to reach the helper singleton.
 */
public class SoldierDetailDao {
	public static SoldierDetailDao instance;
	private static Context context;

	public static SoldierDetailDao getInstance(Context contxt) {
		if (instance == null)
			instance = new SoldierDetailDao();
		context = contxt;
		return instance;
	}

	/**
	 * Returns true as soon as the cursor yields a row; the loop body runs at most once, and an
	 * empty result leaves hasData false.
	 */
	public boolean hasSoldier(String unitId, String version) {
		Cursor cursor = SoldierDetailDbHelper.getInstance(context).getDatabase()
				.query(SoldierDetailDbHelper.TABLE_NAME, null, " id=? and version=?",
						new String[] {unitId, version}, null, null, null);
		boolean hasData = false;
		while (cursor.moveToNext()) {
			hasData = true;
			break;
		}
		cursor.close();
		return hasData;
	}

	/**
	 * Removes every row with this id, whatever its version.
	 */
	public void deleteSoldier(String unitId) {
		SoldierDetailDbHelper.getInstance(context).getDatabase()
				.delete(SoldierDetailDbHelper.TABLE_NAME, "id=?", new String[] {unitId});
	}

	/**
	 * Columns and bean properties are paired crosswise: for example, column attack fills
	 * setDefenseAdd and column id fills setHp. saveSoldier writes with the same pairing in
	 * reverse, so a bean that is saved and read back keeps each property value.
	 */
	public SoldierDetail getSoldier(String unitId) {
		SoldierDetail soldier = new SoldierDetail();
		Cursor cursor = SoldierDetailDbHelper.getInstance(context).getDatabase()
				.query(SoldierDetailDbHelper.TABLE_NAME, null, "id=?", new String[] {unitId},
						null, null, null);
		// Only the first matching row is read, because the cursor is closed and the bean returned
		// inside the loop. When one id has rows for several versions, the cursor's first row wins.
		// No matching row gives null, not an empty bean.
		while (cursor.moveToNext()) {
			soldier.setDefenseAdd(cursor.getString(cursor.getColumnIndex("attack")));
			soldier.setView(cursor.getString(cursor.getColumnIndex("attack_add")));
			soldier.setTips(cursor.getString(cursor.getColumnIndex("build_time")));
			soldier.setVersion(cursor.getString(cursor.getColumnIndex("building")));
			soldier.setDefense(cursor.getString(cursor.getColumnIndex("capacity")));
			soldier.setOre(cursor.getString(cursor.getColumnIndex("defense")));
			soldier.setGas(cursor.getString(cursor.getColumnIndex("defense_add")));
			soldier.setCapacity(cursor.getString(cursor.getColumnIndex("energy")));
			soldier.setSkillIntro(cursor.getString(cursor.getColumnIndex("gas")));
			soldier.setOccupation(cursor.getString(cursor.getColumnIndex("hp")));
			soldier.setHp(cursor.getString(cursor.getColumnIndex("id")));
			soldier.setAttackAdd(cursor.getString(cursor.getColumnIndex("occupation")));
			soldier.setSkill(cursor.getString(cursor.getColumnIndex("ore")));
			soldier.setRange(cursor.getString(cursor.getColumnIndex("propery")));
			soldier.setEnergy(cursor.getString(cursor.getColumnIndex("race")));
			soldier.setSpeed(cursor.getString(cursor.getColumnIndex("range")));
			soldier.setAttack(cursor.getString(cursor.getColumnIndex("shield")));
			soldier.setSkillImg(cursor.getString(cursor.getColumnIndex("shortcuts_key")));
			soldier.setRace(cursor.getString(cursor.getColumnIndex("skill_intro")));
			soldier.setId(cursor.getString(cursor.getColumnIndex("skill_name")));
			soldier.setName(cursor.getString(cursor.getColumnIndex("skill_pic")));
			soldier.setShield(cursor.getString(cursor.getColumnIndex("name")));
			soldier.setProperty(cursor.getString(cursor.getColumnIndex("soldier_pic")));
			soldier.setShortcutsKey(cursor.getString(cursor.getColumnIndex("speed")));
			soldier.setBuildTime(cursor.getString(cursor.getColumnIndex("speed_add")));
			soldier.setInterval(cursor.getString(cursor.getColumnIndex("tips")));
			soldier.setImgUrl(cursor.getString(cursor.getColumnIndex("version")));
			soldier.setBuilding(cursor.getString(cursor.getColumnIndex("view")));
			soldier.setSpeedAdd(cursor.getString(cursor.getColumnIndex("interval")));
			cursor.close();
			return soldier;
		}
		cursor.close();
		return null;
	}

	public void saveSoldier(SoldierDetail soldier) {
		ContentValues values = new ContentValues();
		// Each column takes the getter that mirrors getSoldier's setter. A bean whose getHp
		// returns "marine" is stored with id "marine", and reading id "marine" back calls
		// setHp("marine").
		values.put("id", soldier.getHp());
		values.put("race", soldier.getEnergy());
		values.put("name", soldier.getShield());
		values.put("soldier_pic", soldier.getProperty());
		values.put("hp", soldier.getOccupation());
		values.put("energy", soldier.getCapacity());
		values.put("shield", soldier.getAttack());
		values.put("propery", soldier.getRange());
		values.put("occupation", soldier.getAttackAdd());
		values.put("capacity", soldier.getDefense());
		values.put("attack", soldier.getDefenseAdd());
		values.put("range", soldier.getSpeed());
		values.put("attack_add", soldier.getView());
		values.put("defense", soldier.getOre());
		values.put("defense_add", soldier.getGas());
		values.put("speed", soldier.getShortcutsKey());
		values.put("speed_add", soldier.getBuildTime());
		values.put("view", soldier.getBuilding());
		values.put("ore", soldier.getSkill());
		values.put("gas", soldier.getSkillIntro());
		values.put("shortcuts_key", soldier.getSkillImg());
		values.put("build_time", soldier.getTips());
		values.put("building", soldier.getVersion());
		values.put("skill_name", soldier.getId());
		values.put("skill_intro", soldier.getRace());
		values.put("skill_pic", soldier.getName());
		values.put("tips", soldier.getInterval());
		values.put("version", soldier.getImgUrl());
		values.put("interval", soldier.getSpeedAdd());

		// The key is getHp and getImgUrl because those values go into the id and version columns.
		// If this id exists only under another version, a second row is inserted. If the pair
		// exists, update rewrites every row with this id.
		if (hasSoldier(soldier.getHp(), soldier.getImgUrl()))
			SoldierDetailDbHelper.getInstance(context).update(values, soldier.getHp());
		else
			SoldierDetailDbHelper.getInstance(context).insert(values);

	}

	/**
	 * Works like saveSoldier, but each parameter goes to the column of its own name, with no
	 * crosswise pairing.
	 */
	public void insertSoldier(String id, String race, String name,
			String soldier_pic, String hp, String energy, String shield,
			String propery, String occupation, String capacity, String attack,
			String range, String attack_add, String defense,
			String defense_add, String speed, String speed_add, String view,
			String ore, String gas, String shortcuts_key, String build_time,
			String building, String skill_name, String skill_intro,
			String skill_pic, String tips, String version, String interval) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("race", race);
		values.put("name", name);
		values.put("soldier_pic", soldier_pic);
		values.put("hp", hp);
		values.put("energy", energy);
		values.put("shield", shield);
		values.put("propery", propery);
		values.put("occupation", occupation);
		values.put("capacity", capacity);
		values.put("attack", attack);
		values.put("range", range);
		values.put("attack_add", attack_add);
		values.put("defense", defense);
		values.put("defense_add", defense_add);
		values.put("speed", speed);
		values.put("speed_add", speed_add);
		values.put("view", view);
		values.put("ore", ore);
		values.put("gas", gas);
		values.put("shortcuts_key", shortcuts_key);
		values.put("build_time", build_time);
		values.put("building", building);
		values.put("skill_name", skill_name);
		values.put("skill_intro", skill_intro);
		values.put("skill_pic", skill_pic);
		values.put("tips", tips);
		values.put("version", version);
		values.put("interval", interval);

		// The id and version pair decides the path, but update then applies to every row with this
		// id.
		if (hasSoldier(id, version))
			SoldierDetailDbHelper.getInstance(context).update(values, id);
		else
			SoldierDetailDbHelper.getInstance(context).insert(values);
	}

}
