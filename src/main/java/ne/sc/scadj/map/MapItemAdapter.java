/*
 * Adapts a list of string maps to map rows, each showing the "_name" value and an image taken from
 * "_pic". That value is either a remote address, loaded through Universal Image Loader, or a local
 * drawable resource id. Callers fill the public items list; getCount, getItem and getView all read
 * it by position, and getItemId returns the position itself. buildItems produces placeholder maps
 * from picIds.
 */
package ne.sc.scadj.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.holder.MapItemHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ne.sc.scadj.R;

public class MapItemAdapter extends BaseAdapter {

	Handler handler;
	private LayoutInflater inflater;
	public MapItemHolder holder;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * This array is empty, so buildItems yields an empty list until ids are placed here; each id
	 * becomes the "_pic" value of one item.
	 */
	int[] picIds = {};
	private DisplayImageOptions displayOptions;

	public MapItemAdapter(Handler h, Activity act) {
		handler = h;
		inflater = LayoutInflater.from(act);
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_pic_xxhdpi)
				.showImageForEmptyUri(R.drawable.home_pic_xxhdpi)
				.showImageOnFail(R.drawable.home_pic_xxhdpi).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	/**
	 * Index i gives an "_id" of "id_" + i, so the third item gets "id_2". The "_pic" value is the
	 * resource id written as decimal text, which getView later parses back to an int.
	 */
	List<Map<String, String>> buildItems() {
		List<Map<String,String>> ret = new ArrayList<Map<String,String>>();
		for (int i=0; i<picIds.length; ++i) {
			Map<String,String> item = new HashMap<String,String>();
			item.put("_id", "id_" + i);
			item.put("_miaoshu", "_miaoshu" + i);
			item.put("_pic", "" + picIds[i]);
			item.put("_name", "_name");
			item.put("_ver", "_ver");
			item.put("_yaodian", "_yaodian");
			item.put("_tag", "tg:nsf");
			item.put("_insert_time", "_insert_time");
			item.put("_status", "_status");
			item.put("_size", "_size");
			item.put("_cap", "_cap");
			ret.add(item);
		}

		return ret;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		// A fresh row and holder are inflated on every call and convertView is not used. The
		// public holder field keeps only the last row built.
		holder = new MapItemHolder();
		ret = inflater.inflate(R.layout.map_list_item, null);
		holder.image = (ImageView) ret.findViewById(R.id.map_image);
		holder.nameText = (TextView) ret.findViewById(R.id.map_name);
		ret.setTag(holder);
		
		String name = items.get(position).get("_name");
		holder.nameText.setText(name);
		// Any "_pic" value containing "http" is treated as remote. Otherwise the value must parse
		// as an int resource id, or Integer.parseInt throws NumberFormatException.
		if (items.get(position).get("_pic").contains("http")) {  // 远程地址
			imageLoader.displayImage(items.get(position).get("_pic"), holder.image,
					displayOptions);
		} else {  // 本地资源
			holder.image.setBackgroundResource(Integer
					.parseInt(items.get(position).get("_pic")));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		return ret;
	}
}
