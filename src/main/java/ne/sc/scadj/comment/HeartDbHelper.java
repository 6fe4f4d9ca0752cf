/*
 * Manages the local SQLite file heartnum.db, which holds one table of text columns id, num and
 * flag, each row keyed by an autoincrement integer. onCreate builds the table with IF NOT EXISTS.
 * Moving to a newer schema version drops the table and recreates it, discarding stored rows.
 * deleteById and clearAll reuse a database handle that is cached on first use or taken from
 * onCreate. The other methods ask the helper for a writable database each time.
 */
package ne.sc.scadj.comment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HeartDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "heartnum.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "heartnumTbl";
	/**
	 * id, num and flag are all text, so counts and flags go in and come out as strings.
	 */
	private static final String CREATE_TABLE_SQL = " create table IF NOT EXISTS "
			+ TABLE_NAME
			+ " (autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id varchar(256),num varchar(256), flag varchar(256)) ";

	private SQLiteDatabase database;

	public HeartDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Matches the id column against the decimal string of the argument, e.g. 7 matches "7" only.
	 */
	public void deleteById(int downloadId) {
		if (database == null) {
			database = this.getWritableDatabase();
		}
		database.delete(TABLE_NAME, "id=?", new String[] { String
				.valueOf(downloadId) });
	}

	public void clearAll() {
		if (database == null) {
			database = this.getWritableDatabase();
		}
		// A null where clause deletes every row while keeping the table.
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * 获取记录条数
	 */
	public int count() {
		// Loads all rows just to count them, then closes the cursor.
		Cursor cursor = queryAll();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public void close() {

		// Closes the cached handle, which stays null unless deleteById, clearAll or onCreate set
		// it, and then any database the helper itself holds open.
		if (database != null) {
			database.close();
		}
		super.close();
	}

	public SQLiteDatabase openWritableDb() {
		return this.getWritableDatabase();
	}

	/**
	 * 插入一条数据
	 */
	public void insert2(ContentValues values) {
		// Inserts the values as given, with no check for an existing row with the same id.
		this.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * 从数据库中查询数据
	 */
	public Cursor queryAll() {
		// Returns an open cursor over every row, which the caller must close.
		Cursor cursor = this.getWritableDatabase().query(TABLE_NAME, null,
				null, null, null, null, null);
		return cursor;
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		// Keeps the handle passed in during creation, so deleteById and clearAll can reuse it.
		database = arg0;
		arg0.execSQL(CREATE_TABLE_SQL);
		initTables();
	}

	private void initTables() {

	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		// Dropping before recreating loses all stored hearts on any version change.
		arg0.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(arg0);
	}

}
