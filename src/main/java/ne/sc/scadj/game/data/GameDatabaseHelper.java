/*
 * Lazily creates one SQLiteOpenHelper for gamedata.db and caches its writable database for callers
 * such as TrainingDao. The gameinfo table has an integer _id, varchar columns for the training
 * fields, and restraint and script columns holding JSON text.
 */
package ne.sc.scadj.game.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper {
	private static GameDatabaseHelper instance;
	private SQLiteDatabase database;

	public static final String TABLE_NAME = "gameinfo";
	private final static String DB_NAME = "gamedata.db";

	// 数据库版本控制
	private static int DB_VERSION = 2;

	/**
	 * 私有化构造方法
	 */
	private GameDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		database = null;
	}

	/**
	 * 取类对象
	 */
	public static GameDatabaseHelper getInstance(Context context) {
		// The context of the first caller is the one kept for the life of the singleton.
		if (instance == null) {
			instance = new GameDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * 获取可写数据库
	 */
	public SQLiteDatabase getDatabase(Context context) {
		// The database is opened once, and the same handle is returned on every later call.
		if (database == null) {
			database = getInstance(context).getWritableDatabase();
		}
		return database;
	}

	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
			if(db==null){
				return;
			}
		String sql = "create table if not exists "
				+ TABLE_NAME
				+ "(_id integer,"
				+ "race varchar,"
				+ "label varchar,"
				+ "name varchar,"
				+ "hard varchar,"
				+ "tag varchar,"
				+ "type varchar,"
				+ "hot varchar,"
				+ "description varchar,"
				+ "point varchar,"
				+ "restraint varchar,"
				+ "script text" + ")";
		// 建表
		db.execSQL(sql);
		
	}

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(db==null){
			return;
		}
		// Any version change drops the table before recreating it, so an upgrade starts from an
		// empty table.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);

	}

}
