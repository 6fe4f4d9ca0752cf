package ne.sc.scadj.shopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import d.c.a.c.c_2;
import d.c.a.c.d_2;

import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.bean.Commodity;
import ne.sc.scadj.adapter2.ItemListAdapter;

public class CommodityAdapter extends ItemListAdapter<Commodity> {

	private ViewHolder holder;
	private d_2 imageLoader;
	private c_2 displayOptions;
	
	public CommodityAdapter(List<Commodity> items, Context context) {
		super(items, context);
		imageLoader = d_2.x();
		displayOptions = new c_2.b_2()
		.Q(R.drawable.buy_cbox_offine)
		.M(R.drawable.buy_cbox_offine)
		.O(R.drawable.buy_cbox_offine)
		.w(true)
		.z(true)
		.B(true)
		.t(Bitmap.Config.RGB_565)
		.u();
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.lv_comodity_item, null);
			
			holder.image = (ImageView)convertView.findViewById(R.id.commodity_img);
			holder.name = (TextView)convertView.findViewById(R.id.commodity_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Commodity commodity = items.get(position);
		imageLoader.k(commodity.getImg_url(), holder.image, displayOptions);
		
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView name;
	}

}
