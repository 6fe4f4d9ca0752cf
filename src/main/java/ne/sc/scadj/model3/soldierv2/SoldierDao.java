/*
 * Reads and writes rows of the soldier list table through the shared SoldierDbHelper database. One
 * SoldierDao object is shared. Every getInstance call replaces the static context that later
 * queries and inserts pass to SoldierDbHelper.getInstance, so getInstance must run before any
 * other method. The race queries turn each matching row into a SoldierBean with all nine data
 * columns filled, while getImageUrl reads a single column. insertAll and insert build
 * ContentValues with the same nine column names and hand them to the helper one row at a time.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import ne.sc.scadj.beans.SoldierBean;

/**
 * 对数据库的操作3
 */
public class SoldierDao {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static SoldierDao instance;
    /**
     * Null until the first getInstance call, then overwritten by each later call.
     */
    private static Context context;

    public static SoldierDao getInstance(Context context) {
        if (instance == null) {
            instance = new SoldierDao();
        }
        // Runs on every call, not only the first, so the most recent caller's context is the one
        // used.
        SoldierDao.context = context;
        return instance;
    }

    public boolean hasData() {
        Cursor cursor = SoldierDbHelper.getInstance(context).getDatabase()
                .query(SoldierDbHelper.TABLE_NAME, null, null, null, null, null, null);
        boolean hasData = false;
        // A single moveToNext is enough: any row at all, of any race, makes the result true, and
        // an empty table gives false.
        if (cursor.moveToNext()) {
            hasData = true;
        }
        cursor.close();
        return hasData;
    }

    /**
     * A null where clause removes every row of every race.
     */
    public void deleteAll() {

        SoldierDbHelper.getInstance(context).getDatabase()
                .delete(SoldierDbHelper.TABLE_NAME, null, null);
    }

    /**
     * @param id
     * @return imgurl
     */
    public String getImageUrl(String id) {
        // The id column is not declared unique, so several rows may share an id, and only the
        // first row the cursor returns is read.
        Cursor cursor = SoldierDbHelper.getInstance(context).getDatabase().query(SoldierDbHelper.TABLE_NAME, new String[]{"imgurl"}, "id=?", new String[]{id}, null, null, null);
        if (cursor.moveToNext()) {
            String imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
            cursor.close();
            return imgurl;
        }
        cursor.close();
        // A missing id gives an empty string rather than null, and SoldierBeanFactory stores that
        // as the bean's image URL.
        return "";
    }

    public ArrayList<SoldierBean> getProtossSoldiers() {
        ArrayList<SoldierBean> protossSoldiers = new ArrayList<>();
        // Filters by the literal race value "prot". No order clause is given, so rows come back in
        // whatever order SQLite returns them.
        Cursor cursor = SoldierDbHelper.getInstance(context).getDatabase().query(SoldierDbHelper.TABLE_NAME, null, "race=?", new String[]{"prot"}, null, null, null);
        SoldierBean soldierBean;
        // Each row becomes a fresh bean. The null column list selects every column, including
        // autoincrement_id, which is not copied.
        while (cursor.moveToNext()) {
            soldierBean = new SoldierBean();
            soldierBean.setBuild_time(cursor.getString(cursor.getColumnIndex("build_time")));
            soldierBean.setCapacity(cursor.getString(cursor.getColumnIndex("capacity")));
            soldierBean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            soldierBean.setId(cursor.getString(cursor.getColumnIndex("id")));
            soldierBean.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            soldierBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            soldierBean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            soldierBean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            soldierBean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            protossSoldiers.add(soldierBean);
        }
        cursor.close();
        return protossSoldiers;
    }

    public ArrayList<SoldierBean> getTerranSoldiers() {
        ArrayList<SoldierBean> terranSoldiers = new ArrayList<>();
        // Same mapping as getProtossSoldiers with the race value "terr", and an empty list comes
        // back when no row matches.
        Cursor cursor = SoldierDbHelper.getInstance(context).getDatabase().query(SoldierDbHelper.TABLE_NAME, null, "race=?", new String[]{"terr"}, null, null, null);
        SoldierBean soldierBean;
        while (cursor.moveToNext()) {
            soldierBean = new SoldierBean();
            soldierBean.setBuild_time(cursor.getString(cursor.getColumnIndex("build_time")));
            soldierBean.setCapacity(cursor.getString(cursor.getColumnIndex("capacity")));
            soldierBean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            soldierBean.setId(cursor.getString(cursor.getColumnIndex("id")));
            soldierBean.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            soldierBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            soldierBean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            soldierBean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            soldierBean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            terranSoldiers.add(soldierBean);
        }
        cursor.close();
        return terranSoldiers;
    }

    public ArrayList<SoldierBean> getZergSoldiers() {
        ArrayList<SoldierBean> zergSoldiers = new ArrayList<>();
        // Same mapping with the race value "zerg". The three race queries together return only
        // rows whose race is exactly one of these three strings.
        Cursor cursor = SoldierDbHelper.getInstance(context).getDatabase().query(SoldierDbHelper.TABLE_NAME, null, "race=?", new String[]{"zerg"}, null, null, null);
        SoldierBean soldierBean;
        while (cursor.moveToNext()) {
            soldierBean = new SoldierBean();
            soldierBean.setBuild_time(cursor.getString(cursor.getColumnIndex("build_time")));
            soldierBean.setCapacity(cursor.getString(cursor.getColumnIndex("capacity")));
            soldierBean.setGas(cursor.getString(cursor.getColumnIndex("gas")));
            soldierBean.setId(cursor.getString(cursor.getColumnIndex("id")));
            soldierBean.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            soldierBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            soldierBean.setOre(cursor.getString(cursor.getColumnIndex("ore")));
            soldierBean.setRace(cursor.getString(cursor.getColumnIndex("race")));
            soldierBean.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            zergSoldiers.add(soldierBean);
        }
        cursor.close();
        return zergSoldiers;
    }

    /**
     * Adds rows without clearing the table first, so a caller that wants to replace the list calls
     * deleteAll beforehand, as parseSoldierList does.
     */
    public void insertAll(ArrayList<SoldierBean> soldierBeans) {
        SoldierBean soldierBean;

        for (int i = 0; i < soldierBeans.size(); i++) {
            soldierBean = soldierBeans.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("build_time", soldierBean.getBuild_time());
            contentValues.put("capacity", soldierBean.getCapacity());
            contentValues.put("gas", soldierBean.getGas());
            contentValues.put("id", soldierBean.getId());
            contentValues.put("imgurl", soldierBean.getImgurl());
            contentValues.put("name", soldierBean.getName());
            contentValues.put("ore", soldierBean.getOre());
            contentValues.put("race", soldierBean.getRace());
            contentValues.put("version", soldierBean.getVersion());

            // Each bean is a separate insert with no surrounding transaction, so rows inserted
            // before a failed one stay in the table.
            SoldierDbHelper.getInstance(context).insertSoldier(contentValues);
        }
    }


    /**
     * Writes one row from nine loose strings, using the same column names as insertAll; a null
     * argument is stored as SQL NULL.
     */
    public void insert(String build_time, String capacity, String gas,
                       String id, String imgurl, String name, String ore, String race, String version) {


        ContentValues contentValues = new ContentValues();
        contentValues.put("build_time", build_time);
        contentValues.put("capacity", capacity);
        contentValues.put("gas", gas);
        contentValues.put("id", id);
        contentValues.put("imgurl", imgurl);
        contentValues.put("name", name);
        contentValues.put("ore", ore);
        contentValues.put("race", race);
        contentValues.put("version", version);

        SoldierDbHelper.getInstance(context).insertSoldier(contentValues);

    }
}
