/*
 * A SQLiteOpenHelper for restraint.db, which holds a single table with one row per serialized
 * enemy key; the UNIQUE constraint on that key is what makes RestraintDao update existing rows
 * instead of inserting. The shared instance is built from the first context passed to getInstance,
 * and any later context is ignored. Each write method opens the writable database itself.
 */
package ne.sc.scadj.model3.restraint.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RestraintDbHelper extends SQLiteOpenHelper {
	/**
	 * Set on the first getInstance call and kept from then on.
	 */
	public static RestraintDbHelper instance;
	private static final String DB_NAME = "restraint.db"; // 数据库名字

	private static final int DB_VERSION = 1;// 数据库版本
	public final static String TABLE_NAME = "restraint"; // 数据库表名

	public RestraintDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	public static RestraintDbHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new RestraintDbHelper(ctx);
		}
		return instance;
	}
	public void clearAll(){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}
	
	public void insertRow(ContentValues values){
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, values);  
	}
	/**
	 * Overwrites every column of the row whose enemy equals the key; if no row matches, nothing
	 * changes.
	 */
	public void updateRow(ContentValues values,String enemy){
		SQLiteDatabase db = getWritableDatabase();
		String whereClause = "enemy=?";
		String[] whereArgs = new String[] { enemy };
		db.update(TABLE_NAME, values, whereClause, whereArgs);  
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// autoincrement_id is a surrogate key, and each counter list is stored as text in the same
		// "id|" format as the key.
		db.execSQL(
				" CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "enemy text UNIQUE, terran text, protoss text, zerg text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SQLiteDatabase drop_db = db;
		drop_db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

	public RestraintDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

}
