/*
 * Reads and writes rows of the buildinglist table reached through BuildingDbHelper. Each row is
 * one building, with build time, gas, id, image URL, name, ore, race and version stored as text.
 * The race column values terr, prot and zerg split the rows into the three lists that
 * BuildingListLoader hands to the adapter. insertAll and insert build ContentValues and pass each
 * set to the helper's insertRow. Like the detail DAO, this class is a lazily made singleton whose
 * static context is replaced on every getInstance call.
 */
package ne.sc.scadj.model3.buildingv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ne.sc.scadj.beans.BuildingBean;

public class BuildingListDao {
    public static BuildingListDao instance;
    private static Context context;

    public static BuildingListDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new BuildingListDao();
        }
        context = ctx;
        return instance;
    }

    /**
     * True when the table holds at least one row of any race; BuildingListLoader uses it to decide
     * whether an offline fallback is possible.
     */
    public boolean hasBuildings() {
        SQLiteDatabase db = BuildingDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query("buildinglist", null, null, null, null, null, null);
        boolean has = cursor.moveToNext();
        cursor.close();
        return has;
    }

    /**
     * Deletes every row of all races and leaves the table itself in place.
     */
    public void clearBuildings() {
        SQLiteDatabase db = BuildingDbHelper.getInstance(context).getDatabase();
        db.delete("buildinglist", null, null);
    }

    /**
     * Returns only rows whose race is exactly prot, as a list that is empty, not null, when none
     * match. With no ORDER BY, SQLite decides the row order, and that order becomes the adapter's
     * positions.
     */
    public ArrayList<BuildingBean> getProtossBuildings() {
        ArrayList<BuildingBean> list = new ArrayList<>();
        SQLiteDatabase db = BuildingDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query("buildinglist", null, "race=?", new String[]{
                "prot"
        }, null, null, null);
        while (cursor.moveToNext()) {
            BuildingBean bean = new BuildingBean();
            bean.setBuild_time(cursor.getString(cursor.getColumnIndex("build_time")));
            bean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
            bean.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            bean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            bean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same row-to-bean mapping as getProtossBuildings, for race terr.
     */
    public ArrayList<BuildingBean> getTerranBuildings() {
        ArrayList<BuildingBean> list = new ArrayList<>();
        SQLiteDatabase db = BuildingDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query("buildinglist", null, "race=?", new String[]{
                "terr"
        }, null, null, null);
        while (cursor.moveToNext()) {
            BuildingBean bean = new BuildingBean();
            bean.setBuild_time(cursor.getString(cursor.getColumnIndex("build_time")));
            bean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
            bean.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            bean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            bean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same mapping, for race zerg; a row whose race is not one of the three codes is
     * stored but never listed.
     */
    public ArrayList<BuildingBean> getZergBuildings() {
        ArrayList<BuildingBean> list = new ArrayList<>();
        SQLiteDatabase db = BuildingDbHelper.getInstance(context).getDatabase();
        Cursor cursor = db.query("buildinglist", null, "race=?", new String[]{
                "zerg"
        }, null, null, null);
        while (cursor.moveToNext()) {
            BuildingBean bean = new BuildingBean();
            bean.setBuild_time(cursor.getString(cursor.getColumnIndex("build_time")));
            bean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
            bean.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            bean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            bean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * Inserts one row per bean in list order, and an empty list inserts nothing. The race string
     * is written as the bean holds it, so only beans carrying terr, prot or zerg show up in the
     * getters.
     */
    public void insertAll(ArrayList<BuildingBean> list) {
        for (int i = 0; i < list.size(); i++) {
            BuildingBean bean = list.get(i);
            ContentValues values = new ContentValues();
            values.put("build_time", bean.getBuild_time());
            values.put("gas", bean.getGas());
            values.put("id", bean.getId());
            values.put("imgurl", bean.getImgurl());
            values.put("name", bean.getName());
            values.put("ore", bean.getOre());
            values.put("race", bean.getRace());
            values.put("version", bean.getVersion());
            BuildingDbHelper.getInstance(context).insertRow(values);
        }
    }

    /**
     * Single-row form of insertAll that takes the eight column values directly.
     */
    public void insert(String build_time, String gas, String id, String imgurl, String name, String ore, String race, String version) {
        ContentValues values = new ContentValues();
        values.put("build_time", build_time);
        values.put("gas", gas);
        values.put("id", id);
        values.put("imgurl", imgurl);
        values.put("name", name);
        values.put("ore", ore);
        values.put("race", race);
        values.put("version", version);
        BuildingDbHelper.getInstance(context).insertRow(values);
    }
}
