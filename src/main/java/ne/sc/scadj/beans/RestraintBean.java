/*
 * Holds four lists of SoldierBean, an enemy list and counter lists named counter_t, counter_p and
 * counter_z, and renders them as text.
 */
package ne.sc.scadj.beans;

import java.util.ArrayList;
import java.util.List;

public class RestraintBean {


    /**
     * Example: the tag "enemy" with one bean whose id is 3 yields a blank line, "enemy :", then
     * "id: 3 | url" followed directly by that bean's image URL and a newline.
     */
    private String walk(String tag, List<SoldierBean> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append(tag + " :\n");
        for (SoldierBean bean : list) {
            builder.append("id: ");
            builder.append(bean.getId() + " | url");
            builder.append(bean.getImgurl() + "\n");
        }
        return new String(builder);
    }

    @Override
    public String toString() {
        // Joins one section per list, always in the same order.
        return walk("enemy", enemy)
                + walk("counter_t", counter_t)
                + walk("counter_p", counter_p)
                + walk("counter_z", counter_z);

    }

    public ArrayList<SoldierBean> enemy;
    public ArrayList<SoldierBean> counter_t;
    public ArrayList<SoldierBean> counter_p;
    public ArrayList<SoldierBean> counter_z;

}
