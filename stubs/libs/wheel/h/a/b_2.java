/*
 * Stand-in for the android-wheel widget's text adapter (AbstractWheelTextAdapter), under the
 * obfuscated names the code calls: a() the item count, c(...) the item view, i(int) the item text.
 */
package wheel.h.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class b_2 {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected b_2(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	/** 项数 */
	public abstract int a();

	/** 第index项的视图；没有文字视图（itemTextResource为0且根不是TextView）时只填布局 */
	public View c(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= a()) {
			return null;
		}
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = null;
		if (itemTextResourceId != 0) {
			textView = (TextView) convertView.findViewById(itemTextResourceId);
		} else if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		}
		if (textView != null) {
			CharSequence text = i(index);
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	/** 第index项的文字 */
	protected abstract CharSequence i(int index);
}
