/*
 * Pairs one enemy SoldierBean with a list of recommended units and a type string, and defines the
 * TYPE_NORMAL and TYPE_RECOMEND constants.
 */
package ne.sc.scadj.beans;

import java.util.ArrayList;

public class ResultBean {
    private static final int RECOMMEND_SIZE = 3;
    public static final String TYPE_NORMAL = "NORMAL";
    public static final String TYPE_RECOMEND = "RECOMEND";

    public SoldierBean enemy;
    /**
     * Three is only the starting capacity; the list can grow past it.
     */
    public ArrayList<SoldierBean> recomend = new ArrayList<>(RECOMMEND_SIZE);
    public String type;
}
