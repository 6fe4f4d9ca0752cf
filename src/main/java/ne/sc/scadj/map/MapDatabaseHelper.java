/*
 * Creates and versions the SQLite store that caches map entries; the database file and its only
 * table both use the name scadj_map.
 */
package ne.sc.scadj.map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MapDatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "scadj_map";
	private static final int DB_VERSION = 2;

	public MapDatabaseHelper(Context context) {
		super(context, TABLE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "
				+ TABLE_NAME
				+ "( _id bigint(20), name varchar(64), ver varchar(64), miaoshu varchar(256), yaodian text, list_url varchar(64),big_url varchar(64),small_url varchar(64), size varchar(64), cap varchar(64) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION drops the table and rebuilds it empty, so the cached map rows are
		// gone until a later successful fetch writes them again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
