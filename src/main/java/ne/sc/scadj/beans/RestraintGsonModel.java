/*
 * Parsed restraint payload holding a list of RestraintBean and a version string.
 */
package ne.sc.scadj.beans;

import app.common.PreferenceStore;

import java.util.ArrayList;

import ne.sc.scadj.model3.restraint.cache.RestraintService;

public class RestraintGsonModel {
    public static final String RESTRAINT_VERSION = "RestraintGsonModel_VERSION";

    ArrayList<RestraintBean> content;
    String version;

    /**
     * Replaces the stored restraint data: clears it through RestraintService, saves each bean, and
     * records the version only if a version is present and every save succeeded. A null or empty
     * list leaves the stored data untouched.
     */
    public void save() {
        boolean result = false;
        if (content != null && content.size() > 0) {
            RestraintService.clearAll();
            result = true;
            for (RestraintBean bean : content) {
                // The non-short-circuit & still saves every bean after a failed save, while
                // keeping result false.
                result = result & RestraintService.saveRestraint(bean);
            }
            if (version != null && result) {
                PreferenceStore.putValue(RESTRAINT_VERSION, version);
            }
        }

    }

}
