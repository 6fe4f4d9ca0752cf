package ne.sc.scadj.model3.soldierv2;

/**
 * Reports loading of a single unit's detail record.
 */
public interface SoldierDetailCallback {
    void onStart();

    void onDetailLoaded(SoldierDetail soldierDetail);
}
