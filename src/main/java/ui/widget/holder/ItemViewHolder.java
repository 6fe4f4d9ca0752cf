/*
 * Plain holder of row view references, with one group of fields for comment rows and another for
 * like rows, filled and read by the adapter.
 */
package ui.widget.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表条目的控件缓存
 */
public class ItemViewHolder {
	// 评论条目
	public TextView posterNameText;
	public TextView commentText;
	// 点赞条目
	public ImageView image;
	public TextView nameText;
	public Button button;
	public Button heartButton;
	public TextView heartNumText;
}
