/*
 * Holds the image and name views of one map list row.
 */
package app.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 地图列表条目的控件缓存
 */
public class MapItemHolder {
	public ImageView image;
	public TextView nameText;
}
