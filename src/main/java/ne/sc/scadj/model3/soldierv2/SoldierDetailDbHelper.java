/*
 * Owns the SQLite file that holds the soldier detail table and hands out one cached writable
 * connection. getInstance keeps the first helper it creates, so contexts passed to later calls are
 * ignored. getDatabase, insert and update each open the writable database on first use and reuse
 * it afterwards.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SoldierDetailDbHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "soldier_detaildb.db";
	public static final String TABLE_NAME = "soldierdetail";


	/**
	 * Every data column is text. autoincrement_id is the key, so id is not unique and one id can
	 * have several rows.
	 */
	private static final String CREATE_TABLE_SQL = " create table "+TABLE_NAME+"("
			+ "autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "id text, "
			+ "race text, "
			+ "name text,"
			+ "soldier_pic text,"
			+ "hp text,"
			+ "energy text,"
			+ "shield text,"
			+ "propery text,"
			+ "occupation text,"
			+ "capacity text,"
			+ "attack text,"
			+ "range text,"
			+ "attack_add text,"
			+ "defense text,"
			+ "defense_add text,"
			+ "speed text,"
			+ "speed_add text,"
			+ "view text,"
			+ "ore text,"
			+ "gas text,"
			+ "shortcuts_key text,"
			+ "build_time text,"
			+ "building text,"
			+ "skill_name text,"
			+ "skill_intro text,"
			+ "skill_pic text,"
			+ "tips text,"
			+ "version text,"
			+ "interval text)";


	public SQLiteDatabase database;

	private SoldierDetailDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	public static SoldierDetailDbHelper instance;
	public static SoldierDetailDbHelper getInstance(Context context)
	{
		if(instance == null)
			instance = new SoldierDetailDbHelper(context);
		return instance;
	}

	/**
	 * Builds a helper outside the singleton, with its own cached connection.
	 */
	public SoldierDetailDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public SQLiteDatabase getDatabase(){
		if(database == null)
			database = getWritableDatabase();
		return database;
	}

	public void insert(ContentValues values){
		if(database == null)database = getWritableDatabase();
		database.insert(TABLE_NAME, null,values);
	}

	public void update(ContentValues values,String id){
		if(database == null)database = getWritableDatabase();
		database.update(TABLE_NAME, values, "id=?", new String[]{id});
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the connection being created so that insert and update reuse it.
		this.database = db;
		db.execSQL(CREATE_TABLE_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all stored details are lost before the table is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

}
