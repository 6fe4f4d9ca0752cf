/*
 * Opens one SQLite database file holding a building table, shared through a lazily created
 * instance and a cached writable handle. insertRow and getDatabase open the database on first use,
 * which runs onCreate to build the table, and a version change drops the table and rebuilds it
 * empty.
 */
package ne.sc.scadj.model3.buildingv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BuildingDbHelper extends SQLiteOpenHelper {

    /**
     * Cached handle; onCreate also stores the handle it is given, so that one is reused.
     */
    public SQLiteDatabase database;
    public static final String TABLE_NAME = "buildinglist";
    private static final String DB_NAME = "buildingdb.db";
    private static final int DB_VERSION = 1;
    private static final String CREATE_TABLE_SQL = " create table "
            + TABLE_NAME
            + "(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,id text, race text, name text, ore text, gas text, build_time text, imgurl text,version text)";

    public BuildingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private BuildingDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static BuildingDbHelper instance;

    /**
     * Only the first call builds the helper; later calls return it and ignore their context.
     */
    public static BuildingDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BuildingDbHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = this.getWritableDatabase();
        }
        return database;
    }

    /**
     * Keys in values must be column names of the table; SQLite assigns autoincrement_id.
     */
    public void insertRow(ContentValues values) {
        if (database == null) {
            database = this.getWritableDatabase();
        }
        database.insert(TABLE_NAME, null, values);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        database.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is discarded on upgrade, because the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        this.onCreate(db);
    }

}
