/*
 * Receives the three race lists from BuildingListLoader, or onEmpty when none can be shown.
 */
package ne.sc.scadj.model3.buildingv2;

import java.util.ArrayList;

import ne.sc.scadj.beans.BuildingBean;

public interface BuildingListCallback {
    void onLoaded(ArrayList<BuildingBean> terran, ArrayList<BuildingBean> protoss,
                  ArrayList<BuildingBean> zerg);

    void onEmpty();
}
