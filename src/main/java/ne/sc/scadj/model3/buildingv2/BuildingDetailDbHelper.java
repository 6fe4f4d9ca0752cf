/*
 * Owns the SQLite file that holds building detail rows. It has one table whose text columns mirror
 * BuildingDetailBean, plus an autoincrement primary key, so the id column itself is not unique. A
 * single shared helper and one lazily opened writable database serve every read and write from
 * BuildingDetailDao.
 */
package ne.sc.scadj.model3.buildingv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BuildingDetailDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "buildingdetail.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "buildingdetail";

    private static final String CREATE_TABLE_SQL = " create table " + TABLE_NAME
            + "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id text, "
            + "race text," + "picture text, " + "name text, " + "HP text, "
            + "energy text, " + "shield text, " + "technology text,"
            + "defense text," + "attack text," + "range text," + "interval text,"
            + "ore text," + "gas text," + "build_time text,"
            + "shortcuts_key text," + "unlock_soldier text,"
            + "unlock_building text," + "mount text," + "version text" + ")";

    public static BuildingDetailDbHelper instance = null;
    public SQLiteDatabase database = null;

    private BuildingDetailDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the first context passed for the helper's lifetime; later contexts are ignored.
     */
    public static BuildingDetailDbHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new BuildingDetailDbHelper(ctx);
        }
        return instance;
    }

    /**
     * Opens the writable database once and reuses it; onCreate also stores the handle it is given.
     */
    public SQLiteDatabase getDatabase() {
        if (this.database == null) {
            this.database = this.getWritableDatabase();
        }
        return this.database;
    }

    public void insert(ContentValues values) {
        if (this.database == null) this.database = this.getWritableDatabase();
        this.database.insert(BuildingDetailDbHelper.TABLE_NAME, null, values);
    }

    /**
     * Matches on id alone, so every row with that id gets the new values.
     */
    public void update(ContentValues values, String id) {
        if (this.database == null) this.database = this.getWritableDatabase();
        this.database.update(BuildingDetailDbHelper.TABLE_NAME, values, "id=?", new String[]{
                id
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;
        this.database.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Any version bump drops the table and every stored detail; hasDetail then fails, so details
     * are downloaded again when requested.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);  //执行删除的操作
        onCreate(db);  //调用创建表格的函数
    }

    public BuildingDetailDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
