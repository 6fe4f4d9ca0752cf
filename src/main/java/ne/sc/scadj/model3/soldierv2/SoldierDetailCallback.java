/*
 * Two outcomes of a detail lookup: no data, or a loaded SoldierDetail.
 */
package ne.sc.scadj.model3.soldierv2;

public interface SoldierDetailCallback {
    void onEmpty();

    void onDetailLoaded(SoldierDetail soldierDetail);
}
