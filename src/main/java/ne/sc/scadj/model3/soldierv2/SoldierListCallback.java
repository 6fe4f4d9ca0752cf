/*
 * Receives the soldier lists split by race, in the argument order terran, protoss, zerg, or gets
 * an onEmpty call instead.
 */
package ne.sc.scadj.model3.soldierv2;

import java.util.ArrayList;

import ne.sc.scadj.beans.SoldierBean;

public interface SoldierListCallback {

    void onEmpty();

    void onListsLoaded(ArrayList<SoldierBean> terranSoldiers,
                       ArrayList<SoldierBean> protossSoldiers,
                       ArrayList<SoldierBean> zergSoldiers);
}
