/*
 * Reads and writes training entries in the gameinfo table through the shared database from
 * GameDatabaseHelper. Each entry's restraint and script lists are stored as JSON text and turned
 * back into lists with Gson when read. saveTrainings replaces a race's rows and then updates or
 * inserts each bean by _id. getTraining and getTrainingsByRace read rows by name or race, and the
 * two update methods change rows matched by _id.
 */
package ne.sc.scadj.game.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ne.sc.scadj.beans.Restraint;
import ne.sc.scadj.beans.Script;
import ne.sc.scadj.beans.TrainingBean;

public class TrainingDao {
	private Context context;
	private static TrainingDao instance;
	/**
	 * Created in the constructor and reused for writing JSON and for parseList.
	 */
	private Gson gson;
	private TrainingDao(Context context){
		this.context = context;
		if(gson == null){
			gson = new Gson();
		}
	}
	public static TrainingDao getInstance(Context context){
		if(instance==null){
			instance = new TrainingDao(context);
		}
		return instance;
	}
	private List<Restraint> parseRestraints(String json){
		Gson gson = new Gson();
		List<Restraint> rests = gson.fromJson(json, new TypeToken<LinkedList<Restraint>>(){}.getType());
		return rests;
	}
	private List<Script> parseScripts(String json){
		Gson gson = new Gson();
		List<Script> scripts = gson.fromJson(json, new TypeToken<LinkedList<Script>>(){}.getType());
		return scripts;
	}
	/**
	 * Type 1 reads a Restraint list and any other value reads a Script list; the LinkedList comes
	 * back as Object, so callers cast it.
	 */
	private Object parseList(String json, int type){
		if(gson == null){
			gson = new Gson();
		}
		if(type==1){
			Type listType = new TypeToken<LinkedList<Restraint>>(){}.getType(); 
			return gson.fromJson(json, listType);
		}else {
			Type listType = new TypeToken<LinkedList<Script>>(){}.getType(); 
			return gson.fromJson(json, listType);
		}
		
	}
	/**
	 * Overwritten for each bean in saveTrainings and used only within that loop pass.
	 */
	private String restraintJson;
	private String scriptJson;
	public void saveTrainings(Context context,List<TrainingBean> beans,String race){
		// Nothing is stored for a null context or a null or empty list.
		if(context == null || beans == null || (beans!=null && beans.size() == 0))
			return;
		//先删除相应race的数据
		SQLiteDatabase database = GameDatabaseHelper.getInstance(context).getDatabase(context);
		//删除相应与目标训练师相符合的数据
		if(race != null)
			GameDatabaseHelper.getInstance(context).getDatabase(context).delete(GameDatabaseHelper.TABLE_NAME, "race=?", new String[]{race});
		//重新插入数据
			Cursor cursor = null;
			// All rows of the race were deleted above, so the _id lookup below only finds rows
			// left under another race or a null race, and those rows are overwritten.
			for(TrainingBean bean:beans){
			ContentValues values = new ContentValues();
			
			scriptJson = gson.toJson(bean.getScript());
			restraintJson = gson.toJson(bean.getRestraint());
			
			// Null fields are stored as empty strings so no column is left null.
			values.put("_id", bean.getId()==null?"":bean.getId());
			values.put("race", bean.getRace()==null?"":bean.getRace());
			values.put("label", bean.getLabel()==null?"":bean.getLabel());
			values.put("name", bean.getName()==null?"":bean.getName());
			values.put("hard", bean.getHard()==null?"":bean.getHard());
			values.put("tag", bean.getTag()==null?"":bean.getTag());
			values.put("type", bean.getType()==null?"":bean.getType());
			values.put("hot", bean.getHot()==null?"":bean.getHot());
			values.put("description", bean.getDescription()==null?"":bean.getDescription());
			values.put("point", bean.getPoint()==null?"":bean.getPoint());
			values.put("restraint", restraintJson==null?"":restraintJson);
			values.put("script", scriptJson==null?"":scriptJson);
			//存在更新或插入
			cursor = database.query(GameDatabaseHelper.TABLE_NAME, null, "_id=?", new String[]{bean.getId()==null?"":bean.getId()}, null, null, null);
			// A row with the same _id is updated in place and otherwise a new row is inserted, so
			// repeated saves don't add a second row for an id.
			if(cursor.moveToNext()){
				database.update(GameDatabaseHelper.TABLE_NAME, values, "_id=?", new String[]{bean.getId()==null?"":bean.getId()});
			}else {
				database.insert(GameDatabaseHelper.TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}
	public boolean tableExists( Context context) {   
		SQLiteDatabase database = GameDatabaseHelper.getInstance(context).getDatabase(context);
		// Counts schema entries of type table named gameinfo; the result is true only when that
		// count is above zero.
		Cursor cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='"+GameDatabaseHelper.TABLE_NAME+"' "
				, null);
		if (cursor == null) {
			return false;
		}
		boolean exists = cursor.moveToNext() && cursor.getInt(0) > 0;
		cursor.close();
		return exists;
	}
	/**
	 * Looks the training up by name. An unknown name gives null, and only name, description,
	 * point, restraint, script and type are filled.
	 */
	public TrainingBean getTraining(Context context,String id){
		SQLiteDatabase database = GameDatabaseHelper.getInstance(context).getDatabase(context);
		Cursor cursor = database.query(GameDatabaseHelper.TABLE_NAME, null, "name=?", new String[]{id}, null, null, null);
		TrainingBean bean = null;
		if(cursor.moveToNext()){
			bean = new TrainingBean();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			String point = cursor.getString(cursor.getColumnIndex("point"));
			String restraint = cursor.getString(cursor.getColumnIndex("restraint"));
			String script = cursor.getString(cursor.getColumnIndex("script"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			
			bean.setName(name==null?"":name);
			bean.setDescription(description==null?"":description);
			bean.setPoint(point==null?"":point);
			// A null column gives a null list, since Gson returns null for null input.
			bean.setRestraint(parseRestraints(restraint));
			bean.setScript(parseScripts(script));
			bean.setType(type==null?"":type);
		}
		cursor.close();
		return bean;
	}
	@SuppressWarnings("unchecked")
	public List<TrainingBean> getTrainingsByRace(Context context,String race){
		SQLiteDatabase database = GameDatabaseHelper.getInstance(context).getDatabase(context);
		Cursor cursor = database.query(GameDatabaseHelper.TABLE_NAME, null, "race=?", new String[]{race}, null, null, null);
		List<TrainingBean> beans = new ArrayList<TrainingBean>();
		while(cursor.moveToNext()){
			TrainingBean bean = new TrainingBean();
			String _race = cursor.getString(cursor.getColumnIndex("race"));
			String label = cursor.getString(cursor.getColumnIndex("label"));
			// _id is read as an int and turned back into a string, so an id stored as an empty
			// string reads back as "0".
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String hard = cursor.getString(cursor.getColumnIndex("hard"));
			String tag = cursor.getString(cursor.getColumnIndex("tag"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String hot = cursor.getString(cursor.getColumnIndex("hot"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			String point = cursor.getString(cursor.getColumnIndex("point"));
			String restraint = cursor.getString(cursor.getColumnIndex("restraint"));
			String script = cursor.getString(cursor.getColumnIndex("script"));
			// Unlike getTraining, null columns are passed through as they are, and every column is
			// copied into the bean.
			List<Restraint> rests = (List<Restraint>)parseList(restraint,1);
			List<Script> scripts = (List<Script>)parseList(script,0);
			
			bean.setRace(_race);
			bean.setLabel(label);
			bean.setId(_id+"");
			bean.setName(name);
			bean.setHard(hard);
			bean.setTag(tag);
			bean.setType(type);
			bean.setHot(hot);
			bean.setDescription(description);
			bean.setPoint(point);
			bean.setRestraint(rests);
			bean.setScript(scripts);
			
			beans.add(bean);
		}
		cursor.close();
		return beans;
	}
	public boolean updateTraining(Context context,TrainingBean bean){
		SQLiteDatabase database = GameDatabaseHelper.getInstance(context).getDatabase(context);
		ContentValues values = new ContentValues();
		values.put("_id", bean.getId());
		values.put("race", bean.getRace());
		values.put("label", bean.getLabel());
		values.put("name", bean.getName());
		values.put("hard", bean.getHard());
		values.put("tag", bean.getTag());
		values.put("type", bean.getType());
		values.put("hot", bean.getHot());
		values.put("description", bean.getDescription());
		values.put("point", bean.getPoint());
		
		// Serializes this bean's restraint and script lists to JSON.
		values.put("restraint", gson.toJson(bean.getRestraint()));
		values.put("script", gson.toJson(bean.getScript()));
		
		// Matches on the bean's id and returns true when at least one row changed; an unknown id
		// returns false and inserts nothing.
		return database.update(GameDatabaseHelper.TABLE_NAME, values, "_id=?", new String[]{bean.getId()+""})>0;
	}
	public void updateHot(Context context,int id,int hot){
		SQLiteDatabase database = GameDatabaseHelper.getInstance(context).getDatabase(context);
		ContentValues values = new ContentValues();
		// Only the hot column changes, and the caller is not told whether any row matched id.
		values.put("hot", hot);
		database.update(GameDatabaseHelper.TABLE_NAME, values, "_id=?", new String[]{id+""});
	}
}
