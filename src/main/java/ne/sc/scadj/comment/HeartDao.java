/*
 * Reads and updates the heart count and clicked flag of one record in the helper's heartnumTbl,
 * matching rows whose id column equals "ps" plus the given id. All values are stored and returned
 * as strings. Updates change only rows that already exist for that key.
 */
package ne.sc.scadj.comment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class HeartDao {
	
	private HeartDbHelper dbHelper;
		
	public HeartDao(HeartDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Stores the literal string "true", the value HeartListAdapter compares against to draw the
	 * filled heart.
	 */
	public void markFlagged(Context context, String id) {
		
		ContentValues values = new ContentValues();
		values.put("flag", "true");
		// update affects every row with this key and does nothing when no such row exists.
		dbHelper.openWritableDb().update("heartnumTbl", values, " id = ? ", new String[]{"ps" + id});
		
	}
	
	public void incrementNum(Context context, String id, int hNum) {
		
		ContentValues values = new ContentValues();
		// Writes the passed count plus one, not the stored value plus one; e.g. hNum 4 stores "5".
		values.put("num", "" + (hNum+1));
		dbHelper.openWritableDb().update("heartnumTbl", values, " id = ? ", new String[]{"ps" + id});
		
		getNum(context, id);
		
	}
	
	/**
	 * Returns the flag of the first row with the key, or null when there is none.
	 */
	public String getFlag(Context context, String id) {

		String isClicked = null;
		Cursor cursor = dbHelper.openWritableDb().query(HeartDbHelper.TABLE_NAME, null, " id = ? ", new String[]{"ps" + id}, null, null, null);
		if (cursor.moveToNext()) {
			isClicked = cursor.getString(cursor.getColumnIndex("flag"));
		}
		cursor.close();

		return isClicked;
	
	}
	
	/**
	 * Returns the first matching row's count string, or null when no row has the key.
	 */
	public String getNum(Context context, String id) {

		String num = null;
		Cursor cursor = dbHelper.openWritableDb().query(HeartDbHelper.TABLE_NAME, null, " id = ? ", new String[]{"ps" + id}, null, null, null);
		
		if (cursor.moveToNext()) {
			num = cursor.getString(cursor.getColumnIndex("num"));
		}
		cursor.close();

		return num;
	
	}

}
