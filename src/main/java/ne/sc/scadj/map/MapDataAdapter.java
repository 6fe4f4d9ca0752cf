/*
 * Binds a list of MapData entries to rows, each showing a thumbnail fetched by Universal Image
 * Loader from the entry's list URL and the map name beneath it. Recycled rows are reused through a
 * view holder stored in their tag.
 */
package ne.sc.scadj.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.ItemListAdapter;
import ne.sc.scadj.bean.MapData;

public class MapDataAdapter extends ItemListAdapter<MapData> {
	private ViewHolder holder;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions ;
	public MapDataAdapter(List<MapData> items, Context context) {
		super(items, context);
		// One placeholder drawable covers loading, an empty URL and a failed load. Images are
		// cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.map_default)
		.showImageForEmptyUri(R.drawable.map_default)
		.showImageOnFail(R.drawable.map_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public View createItemView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// A recycled row already carries its ViewHolder as its tag, so the id lookups run only
		// when a row is first inflated. The holder field is shared and is reassigned on every
		// call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.map_list_item,null);
			holder.picImage = (ImageView) convertView.findViewById(R.id.map_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.map_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MapData mapData = items.get(position);
		String list_url = mapData.getList_url();
		imageLoader.displayImage(list_url, holder.picImage, displayOptions);
		holder.nameText.setText(mapData.getName());
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView picImage;
		public TextView nameText;
	}
}
