/*
 * A static facade over RestraintDao that always passes the application context, so the DAO's
 * shared context is never an activity. It builds lookup keys in the same sorted "id|" format the
 * DAO writes, and a lookup hits only when the two strings match exactly.
 */
package ne.sc.scadj.model3.restraint.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ne.sc.scadj.beans.RestraintBean;
import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.model3.restraint.SoldierIdComparator;

public class RestraintService {
	/**
	 *     删除cache
	 */
	public static void clearAll(){
		RestraintDao.getInstance(BaseApplication.getInstance()
				.getApplicationContext()).clearAll();
	}
	/**
	 * 取出restraintString
	 * 
	 * @param enemy  int型数组的String形式 1->"1|"
	 * @return
	 */
	public static RestraintBean getRestraint(String enemy) {
		return RestraintDao.getInstance(BaseApplication.getInstance()
				.getApplicationContext()).getRestraint(enemy);
	}

	/**
	 *          多单位
	 * @param enemies
	 * @return
	 */
	public static RestraintBean getRestraintByTeam(List<SoldierBean> enemies){
		// Copies the list before sorting so the caller's order is left untouched; ids 5 and 2 give
		// the key "2|5|", and an empty list gives "".
		List<SoldierBean> sl = new ArrayList<SoldierBean>(enemies);
		
		Collections.sort(sl, new SoldierIdComparator());
		
		StringBuilder sb = new StringBuilder();
		for(SoldierBean solder: sl){
			sb.append(solder.getId()).append("|");
		}
		String enemy = new String(sb);
		RestraintBean bean = getRestraint(enemy);
		return bean;
	}

	/**
	 *      单个单位
	 * @param enemy
	 * @return
	 */

	public static RestraintBean getRestraintBySoldier(SoldierBean enemy) {
		// A single soldier with id 7 yields "7|", the same key as a one-member team.
		String enemytString = enemy.getId() +"|";
		return getRestraint(enemytString);
	}
	

	
	/**
	 *           restraintString-->cache
	 * 
	 * @param bean
	 * @return
	 */
	public static boolean saveRestraint(RestraintBean bean) {
		return RestraintDao.getInstance(BaseApplication.getInstance()
				.getApplicationContext()).saveRestraint(bean);
	}


}
