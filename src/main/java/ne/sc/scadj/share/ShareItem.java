/*
 * Holds one share target for the grid: the label shown under the cell and the bitmap used as its
 * icon, both replaceable through setters after construction.
 */
package ne.sc.scadj.share;

import android.graphics.Bitmap;

/**
 * 分享内容项
 */
public class ShareItem {
    private String title;
    private Bitmap bitmap;

    /**
     * 创建要分享的内容项
     * @param title    要分享的应用图标标题
     * @param bitmap    要分享的图片
     */
    public ShareItem(String title, Bitmap bitmap) {
        this.title = title;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return title;
    }

    public void setBitmap(Bitmap bitmap) {
    	this.bitmap = bitmap;
    }

    public void setTitle(String title) {
    	this.title = title;
    }
}
