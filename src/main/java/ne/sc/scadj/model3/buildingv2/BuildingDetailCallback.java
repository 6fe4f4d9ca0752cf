/*
 * Receives the result of BuildingDetailLoader.load: a stored detail, or onEmpty.
 */
package ne.sc.scadj.model3.buildingv2;

public interface BuildingDetailCallback {
    void onLoaded(BuildingDetailBean detail);

    void onEmpty();
}
