/*
 * Caches counter-unit lists in SQLite, keyed by an enemy unit set. Each list of soldiers is
 * flattened into a string of ids, sorted and joined with "|", and stored in the enemy, terran,
 * protoss and zerg columns. On read, each string is rebuilt into beans through SoldierBeanFactory.
 * getInstance must run before the other public methods, because it sets the static context that
 * every database access hands to RestraintDbHelper. saveRestraint looks for an existing row with
 * hasRestraint, then updates that row or inserts a new one.
 */
package ne.sc.scadj.model3.restraint.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ne.sc.scadj.beans.RestraintBean;
import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.model3.restraint.SoldierIdComparator;
import ne.sc.scadj.model3.soldierv2.SoldierBeanFactory;

public class RestraintDao{

	/**
	 * Lazily created shared instance; getInstance never replaces it once set.
	 */
	private static RestraintDao instance;
	/**
	 * Overwritten on every getInstance call, so later queries use whichever context was passed
	 * last.
	 */
	private static Context appContext = null;
	
	/**
	 * soldiers-->String
	 *  按soldier Id排序   "1|2|3|"
	 * @param soldiers
	 * @return
	 */
	private String serializeSoldiers(List<SoldierBean> soldiers){
		StringBuilder sb= new StringBuilder();
		if(soldiers == null || soldiers.size()==0)
			return "";
		
		// Sorts the caller's list in place, so the same set of units always yields the same key
		// whatever order it arrived in; a list sorted to ids 1 and 3 gives "1|3|".
		Collections.sort(soldiers, new SoldierIdComparator());
		
		for(SoldierBean solder: soldiers){
			sb.append(solder.getId()).append("|");
		}
		return new String(sb);
	}
	/**
	 *     String-->soldiers
	 * @param input
	 * @return
	 */
	private ArrayList<SoldierBean> parseSoldiers(String input){
		ArrayList<SoldierBean> result = new ArrayList<SoldierBean>();
		SoldierBean bean = new SoldierBean();
		String[] stringArr = input.split("\\|");
		for (int i = 0; i < stringArr.length; i++) {
			// Skips blank pieces; splitting an empty column yields one empty element, so "" comes
			// back as an empty list.
			if(!stringArr[i].equals("")){
				bean = SoldierBeanFactory.createSoldierBean(stringArr[i]);
				result.add(bean);
			}
		}
		return result;
	}
	/**
	 * Reports whether any row already exists for this serialized enemy key; saveRestraint uses it
	 * to choose between update and insert.
	 */
	private boolean hasRestraint(String enemy){
		RestraintDbHelper dbHelp = RestraintDbHelper.getInstance(appContext);
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		boolean hasRestraint = false;
		String selection = "enemy=?";
		String[] selectionArgs = { enemy };
		String[] selectColmns = null; 
		Cursor cursor = db.query(RestraintDbHelper.TABLE_NAME, selectColmns, selection,
				selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			hasRestraint = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasRestraint;
	}
	
	/**
	 * Reuses one DAO but replaces the shared context each time, so callers should pass an
	 * application context.
	 */
	public static RestraintDao getInstance(Context context){
		if(instance == null)
			instance = new RestraintDao();
		appContext = context;
		return instance;
	}
	
	public void clearAll(){
		RestraintDbHelper.getInstance(appContext).clearAll();
	}
	
	/**
	 * 取cache
	 * @param enemy   int 型数组的String形式 1->"1|"
	 * @return
	 */
	public RestraintBean getRestraint(String enemy){
		Log.d("MYDB", "select enemy :"+enemy);

		RestraintDbHelper dbHelp = RestraintDbHelper.getInstance(appContext);
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		RestraintBean bean = null;
		String selection = "enemy=?";
		String[] selectionArgs = { enemy };
		String[] selectColmns = null; 
		Cursor cursor = db.query(RestraintDbHelper.TABLE_NAME, selectColmns, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToNext()) {
			String protossString = cursor.getString(cursor.getColumnIndex("protoss"));
			String terranString = cursor.getString(cursor.getColumnIndex("terran"));
			String enemyString = cursor.getString(cursor.getColumnIndex("enemy"));
			String zergString = cursor.getString(cursor.getColumnIndex("zerg"));
			//serial-->soldiers
			bean = new RestraintBean();
			// The enemy list is rebuilt from the stored key itself, so it comes back in sorted
			// order.
			bean.enemy = parseSoldiers(enemyString);
			bean.counter_p=parseSoldiers(protossString);
			bean.counter_t=parseSoldiers(terranString);
			bean.counter_z=parseSoldiers(zergString);
		}
		if (cursor != null) {
			cursor.close();
		}

		return bean;
	}
	public boolean saveRestraint(RestraintBean bean){
			// Nothing is written when there is no enemy to key the row on.
			if (bean == null || bean.enemy == null || bean.enemy.size()==0){
				return false;
			}
			
		if(bean!=null){
			ContentValues values = new ContentValues();
			// This key must match the format RestraintService builds for lookups, or the saved row
			// is never found.
			String enemy=serializeSoldiers(bean.enemy);
			String counter_t=serializeSoldiers(bean.counter_t);
			String counter_p=serializeSoldiers(bean.counter_p);
			String counter_z=serializeSoldiers(bean.counter_z);

			values.put("enemy", enemy);
			values.put("terran",counter_t);
			values.put("protoss", counter_p);
			values.put("zerg",counter_z);
			
			RestraintDbHelper dbHelp = RestraintDbHelper.getInstance(appContext);
			// The enemy column is UNIQUE, so inserting an existing key would fail; that is why the
			// existing row is updated instead.
			if (hasRestraint(enemy)) {
				dbHelp.updateRow(values, enemy);
			} else {
				dbHelp.insertRow(values);
			}
			
			// The row is already saved, but the result reports completeness. For example, one
			// enemy with an empty terran list returns false, while a team returns false only when
			// all three lists are empty.
			if(bean.enemy.size()==1 && (counter_t.equals("")||counter_p.equals("")||counter_z.equals("")))
				return false;
			if(bean.enemy.size()>1 && counter_t.equals("")&& counter_p.equals("")&& counter_z.equals(""))
				return false;
			else
				return true;
		}
		return false;
	}

	
}
