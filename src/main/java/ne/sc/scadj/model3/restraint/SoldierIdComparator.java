/*
 * Orders SoldierBeans by their id strings, using String.compareTo.
 */
package ne.sc.scadj.model3.restraint;

import java.util.Comparator;

import ne.sc.scadj.beans.SoldierBean;

public class SoldierIdComparator implements Comparator<SoldierBean> {
    @Override
    public int compare(SoldierBean first, SoldierBean second) {
        return first.getId().compareTo(second.getId());
    }
}
