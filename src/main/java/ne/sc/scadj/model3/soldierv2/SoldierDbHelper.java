/*
 * Owns the SQLite file that holds the soldier list table and hands SoldierDao one cached writable
 * database. getInstance creates the helper with the first context it receives and ignores later
 * ones. getDatabase and insertSoldier both open the database on first use. onCreate also stores
 * the database it is given.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建表格3
 */
public class SoldierDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "soldierdb.db";
    private static final int DB_VERSION = 1;

    /**
     * Every game value is stored as text, and the id column has no unique constraint, so duplicate
     * ids can coexist.
     */
    private static final String CREATE_TABLE_SQL = " create table soldierlist(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id text, " +
            "race text, " +
            "name text, " +
            "ore text, " +
            "gas text, " +
            "capacity text, " +
            "build_time text," +
            "imgurl text, " +
            "version text)";

    public static final String TABLE_NAME = "soldierlist";

    public static SoldierDbHelper instance;

    public SoldierDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private SoldierDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static SoldierDbHelper getInstance(Context context) {

        if (instance == null) {
            instance = new SoldierDbHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase database;

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            // Opening the database may trigger onCreate, which assigns this same field before
            // getWritableDatabase returns.
            database = getWritableDatabase();
        }
        return database;
    }

    public void insertSoldier(ContentValues contentValues) {
        if (database == null) {
            database = getWritableDatabase();
        }
        database.insert(TABLE_NAME, null, contentValues);
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        this.database = database;
        //run the create table sql for creating the table
        database.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Runs only when DB_VERSION is raised, and it discards every stored row, leaving an empty
     * table until rows are inserted again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        //drop the old table and create it again
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
