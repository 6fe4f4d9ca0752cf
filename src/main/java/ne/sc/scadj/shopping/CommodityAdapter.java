/*
 * Binds a list of Commodity items to list rows, each showing a remotely loaded image and a name.
 * The constructor builds one shared set of Universal Image Loader display options. createItemView
 * inflates a row only when no recycled view is offered, and it keeps a ViewHolder in the row's tag
 * so the child views are looked up once per row.
 */
package ne.sc.scadj.shopping;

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
import ne.sc.scadj.bean.Commodity;
import ne.sc.scadj.adapter2.ItemListAdapter;

public class CommodityAdapter extends ItemListAdapter<Commodity> {

	/**
	 * Overwritten on every createItemView call, so it only points at the row currently being
	 * bound; the per-row pairing lives in each view's tag.
	 */
	private ViewHolder holder;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	public CommodityAdapter(List<Commodity> items, Context context) {
		super(items, context);
		imageLoader = ImageLoader.getInstance();
		// The same placeholder drawable covers loading, an empty URL and a failed load. Images are
		// cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead of
		// four.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.buy_cbox_offine)
		.showImageForEmptyUri(R.drawable.buy_cbox_offine)
		.showImageOnFail(R.drawable.buy_cbox_offine)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lv_comodity_item, null);
			
			holder.image = (ImageView)convertView.findViewById(R.id.commodity_img);
			holder.name = (TextView)convertView.findViewById(R.id.commodity_name);
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder in the tag, set when it was first
			// inflated.
			holder = (ViewHolder)convertView.getTag();
		}
		
		Commodity commodity = items.get(position);
		// Because rows are recycled, the image must be set for every bind; the loader shows the
		// placeholder until the new image arrives.
		imageLoader.displayImage(commodity.getImg_url(), holder.image, displayOptions);
		holder.name.setText(commodity.getName());
		
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView name;
	}

}
