/*
 * Builds a SoldierBean that holds only an id and the image URL stored for that id in the soldier
 * table, using the application context.
 */
package ne.sc.scadj.model3.soldierv2;

import android.content.Context;

import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.config.BaseApplication;

/**
 * 从数据库获得图片url,并且创建soldierBean对象
 */
public class SoldierBeanFactory {

    public static SoldierBean createSoldierBean(String id) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Yields an empty string when no row has this id.
        String imgurl = SoldierDao.getInstance(context).getImageUrl(id);
        SoldierBean soldierBean = new SoldierBean();
        soldierBean.setId(id);
        soldierBean.setImgurl(imgurl);
        return soldierBean;
    }
}
