/*
 * Reads and writes building detail rows in BuildingDetailDbHelper's table, matching rows by the id
 * text column alone or together with race or version. hasDetail and existsForRace only test
 * whether a matching row exists, and getById copies the first row for an id into a
 * BuildingDetailBean. save and saveFields insert or update one row, from a bean or from loose
 * strings. Each call gets the database from the helper singleton, which opens it lazily, so
 * callers need no open or close step. The DAO itself is a lazily made singleton whose static
 * context is replaced by every getInstance call.
 */
package ne.sc.scadj.model3.buildingv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BuildingDetailDao {
    public static BuildingDetailDao instance;
    private static Context context;

    /**
     * The context argument replaces the stored one even when the instance already exists, and it
     * is only passed on to BuildingDetailDbHelper.getInstance, which keeps the first context it
     * was given.
     */
    public static BuildingDetailDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new BuildingDetailDao();
        }
        context = ctx;
        return instance;
    }

    /**
     * True only when one row has both this id and exactly this version. A row with the same id but
     * another version gives false, and BuildingDetailLoader then downloads again.
     */
    public boolean hasDetail(String id, String version) {
        SQLiteDatabase db = BuildingDetailDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query(BuildingDetailDbHelper.TABLE_NAME, null, "id=? and version=?", new String[]{
                id, version
        }, null, null, null);
        // On a fresh cursor, moveToNext is true exactly when the result has at least one row; the
        // cursor is closed before the answer is returned.
        boolean has = cursor.moveToNext();
        cursor.close();
        return has;
    }

    /**
     * Matches on race and id and ignores version, so a stored copy of any version counts. It is
     * both the upsert test in save and the offline fallback test in BuildingDetailLoader.
     */
    public boolean existsForRace(String race, String id) {
        SQLiteDatabase db = BuildingDetailDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query(BuildingDetailDbHelper.TABLE_NAME, null, "race=? and id=?", new String[]{
                race, id
        }, null, null, null);
        boolean has = cursor.moveToNext();
        cursor.close();
        return has;
    }

    /**
     * Removes every row with this id, whatever its race or version.
     */
    public void deleteById(String id) {
        SQLiteDatabase db = BuildingDetailDbHelper.getInstance(context).getDatabase();
        db.delete(BuildingDetailDbHelper.TABLE_NAME, "id=?", new String[]{
                id
        });
    }

    /**
     * Returns null when no row has this id, so callers must check. With no ORDER BY, SQLite
     * decides which row is taken when several rows share an id.
     */
    public BuildingDetailBean getById(String id) {
        BuildingDetailBean bean = new BuildingDetailBean();
        SQLiteDatabase db = BuildingDetailDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query(BuildingDetailDbHelper.TABLE_NAME, null, "id=?", new String[]{
                id
        }, null, null, null);
        if (cursor.moveToNext()) {
            // Columns are found by name, so column order does not matter, and each setter turns a
            // NULL column into an empty string.
            bean.setAttack(cursor.getString(cursor.getColumnIndex("attack")));
            bean.setBuildTime(cursor.getString(cursor.getColumnIndex("build_time")));
            bean.setDefense(cursor.getString(cursor.getColumnIndex("defense")));
            bean.setEnergy(cursor.getString(cursor.getColumnIndex("energy")));
            bean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            bean.setHp(cursor.getString(cursor.getColumnIndex("HP")));
            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
            bean.setInterval(cursor.getString(cursor.getColumnIndex("interval")));
            bean.setMount(cursor.getString(cursor.getColumnIndex("mount")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            bean.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            bean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            bean.setRange(cursor.getString(cursor.getColumnIndex("range")));
            bean.setShield(cursor.getString(cursor.getColumnIndex("shield")));
            bean.setShortcutsKey(cursor.getString(cursor.getColumnIndex("shortcuts_key")));
            bean.setTechnology(cursor.getString(cursor.getColumnIndex("technology")));
            bean.setUnlockBuilding(cursor.getString(cursor.getColumnIndex("unlock_building")));
            bean.setUnlockSoldier(cursor.getString(cursor.getColumnIndex("unlock_soldier")));
            bean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            cursor.close();
            return bean;
        }
        cursor.close();
        return null;
    }

    /**
     * Upserts by race and id. If a row with this race and id exists, the helper updates by id,
     * which rewrites every row carrying that id; otherwise a new row gets its own autoincrement
     * key. For example, saving race terr and id 12 twice gives one insert, then one update.
     */
    public void save(BuildingDetailBean bean) {
        ContentValues values = new ContentValues();
        values.put("id", bean.getId());
        values.put("race", bean.getRace());
        values.put("name", bean.getName());
        values.put("HP", bean.getHp());
        values.put("energy", bean.getEnergy());
        values.put("shield", bean.getShield());
        values.put("technology", bean.getTechnology());
        values.put("defense", bean.getDefense());
        values.put("attack", bean.getAttack());
        values.put("range", bean.getRange());
        values.put("interval", bean.getInterval());
        values.put("ore", bean.getOre());
        values.put("gas", bean.getGas());
        values.put("build_time", bean.getBuildTime());
        values.put("shortcuts_key", bean.getShortcutsKey());
        values.put("unlock_soldier", bean.getUnlockSoldier());
        values.put("unlock_building", bean.getUnlockBuilding());
        values.put("mount", bean.getMount());
        values.put("version", bean.getVersion());
        values.put("picture", bean.getPicture());
        if (existsForRace(bean.getRace(), bean.getId())) {
            BuildingDetailDbHelper.getInstance(context).update(values, bean.getId());
        } else {
            BuildingDetailDbHelper.getInstance(context).insert(values);
        }
    }

    /**
     * Performs the same upsert as save but takes the twenty column values directly; a null passed
     * here is not turned into an empty string and reaches the table as NULL.
     */
    public void saveFields(String id,
                           String race,
                           String name,
                           String hp,
                           String energy,
                           String shield,
                           String technology,
                           String defense,
                           String attack,
                           String range,
                           String interval,
                           String ore,
                           String gas,
                           String build_time,
                           String shortcuts_key,
                           String unlock_soldier,
                           String unlock_building,
                           String mount,
                           String version,
                           String picture) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("race", race);
        values.put("name", name);
        values.put("HP", hp);
        values.put("energy", energy);
        values.put("shield", shield);
        values.put("technology", technology);
        values.put("defense", defense);
        values.put("attack", attack);
        values.put("range", range);
        values.put("interval", interval);
        values.put("ore", ore);
        values.put("gas", gas);
        values.put("build_time", build_time);
        values.put("shortcuts_key", shortcuts_key);
        values.put("unlock_soldier", unlock_soldier);
        values.put("unlock_building", unlock_building);
        values.put("mount", mount);
        values.put("version", version);
        values.put("picture", picture);

        if (existsForRace(race, id)) {
            BuildingDetailDbHelper.getInstance(context).update(values, id);
        } else {
            BuildingDetailDbHelper.getInstance(context).insert(values);
        }
    }

}
