/*
 * Feeds a ListView with the soldiers of one race, chosen by the activity's race field: 0 reads the
 * loader's terran list, 1 protoss and 2 zerg. The lists are read from the loader on every call, so
 * after the loader replaces them and the adapter is notified, the rows show the new data. getView
 * reuses recycled rows through a ViewHolder tag and fills the ore, gas, capacity, build-time and
 * name text plus race-specific icons, loading the picture through the shared ImageLoader.
 */
package ne.sc.scadj.model3.soldierv2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.SoldierBean;

public class SoldierListAdapter extends BaseAdapter {

	private SoldierListLoader loader;
	private LayoutInflater inflater;
	/**
	 * One placeholder drawable covers loading, an empty URI and failure. Images are cached in
	 * memory and on disk, and RGB_565 uses two bytes per pixel instead of the four used by
	 * ARGB_8888.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.arms_relative_pic_loading)
			.showImageForEmptyUri(R.drawable.arms_relative_pic_loading)
			.showImageOnFail(R.drawable.arms_relative_pic_loading)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public SoldierListAdapter(SoldierListLoader loader, SoldierListActivity activity) {
		this.loader = loader;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		int gt = 0;
		// Any race outside 0 to 2 leaves the count at 0, so the list shows nothing.
		switch (activity.race) {
		case 0:
			gt = loader.terranSoldiers.size();
			break;
		case 1:
			gt = loader.protossSoldiers.size();
			break;
		case 2:
			gt = loader.zergSoldiers.size();
			break;
		}
		return gt;
	}

	private SoldierListActivity activity;

	@Override
	public Object getItem(int position) {
		Object object = null;
		// Any other race value returns null, and a position past the list size throws from
		// ArrayList.get.
		switch (activity.race) {
		case 0:
			object = loader.terranSoldiers.get(position);
			break;
		case 1:
			object = loader.protossSoldiers.get(position);
			break;
		case 2:
			object = loader.zergSoldiers.get(position);
			break;
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not stay with its soldier when the list changes.
		return position;
	}

	class ViewHolder {
		TextView ore;
		ImageView gasIcon;
		TextView gas;
		ImageView buildTimeIcon;
		ImageView capacityIcon;
		TextView capacity;
		TextView buildTime;
		ImageView pic;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When a recycled row is passed in, this new holder is discarded and replaced by the
		// tagged one.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// Inflating with a null parent ignores the layout root's layout parameters, and the
			// ListView assigns its own.
			convertView = inflater.inflate(R.layout.soldierlist_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.gasIcon = (ImageView) convertView.findViewById(R.id.iv_gas);
			holder.buildTimeIcon = (ImageView) convertView
					.findViewById(R.id.iv_buildtime);
			holder.capacityIcon = (ImageView) convertView
					.findViewById(R.id.iv_capacity);
			holder.ore = (TextView) convertView.findViewById(R.id.tv_ore);
			holder.gas = (TextView) convertView.findViewById(R.id.tv_gas);
			holder.capacity = (TextView) convertView
					.findViewById(R.id.tv_capacity);
			holder.buildTime = (TextView) convertView
					.findViewById(R.id.tv_buildtime);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();

		SoldierBean soldier = null;
		// Each case sets the same text fields and differs only in the three icons, whose drawables
		// end in t, p or z. An unknown race returns the row unchanged, so a recycled row keeps its
		// old content.
		switch (activity.race) {
		case 0:
			soldier = loader.terranSoldiers.get(position);
			holder.ore.setText(soldier.getOre());
			holder.gas.setText(soldier.getGas());
			holder.capacity.setText(soldier.getCapacity());
			holder.buildTime.setText(soldier.getBuild_time());
			holder.name.setText(soldier.getName());
			holder.gasIcon.setBackgroundResource(R.drawable.ws_t);
			holder.buildTimeIcon.setBackgroundResource(R.drawable.time_t);
			holder.capacityIcon.setBackgroundResource(R.drawable.zybj_t);
			ImageLoader.getInstance().displayImage(soldier.getImgurl(),
					holder.pic, imageOptions);
			break;
		case 1:
			soldier = loader.protossSoldiers.get(position);
			holder.ore.setText(soldier.getOre());
			holder.gas.setText(soldier.getGas());
			holder.capacity.setText(soldier.getCapacity());
			holder.buildTime.setText(soldier.getBuild_time());
			holder.name.setText(soldier.getName());
			holder.gasIcon.setBackgroundResource(R.drawable.ws_p);
			holder.buildTimeIcon.setBackgroundResource(R.drawable.time_p);
			holder.capacityIcon.setBackgroundResource(R.drawable.zybj_p);
			ImageLoader.getInstance().displayImage(soldier.getImgurl(),
					holder.pic, imageOptions);
			break;
		case 2:
			soldier = loader.zergSoldiers.get(position);
			holder.ore.setText(soldier.getOre());
			holder.gas.setText(soldier.getGas());
			holder.capacity.setText(soldier.getCapacity());
			holder.buildTime.setText(soldier.getBuild_time());
			holder.name.setText(soldier.getName());
			holder.gasIcon.setBackgroundResource(R.drawable.ws_z);
			holder.buildTimeIcon.setBackgroundResource(R.drawable.time_z);
			holder.capacityIcon.setBackgroundResource(R.drawable.zybj_z);
			ImageLoader.getInstance().displayImage(soldier.getImgurl(),
					holder.pic, imageOptions);
			break;
		}

		return convertView;
	}

}
