/*
 * Feeds a list view with building rows for one of three races, chosen by the activity's race
 * field: 0 reads the loader's terranBuildings, 1 protossBuildings and 2 zergBuildings. getCount,
 * getItem and getView read that field and the loader's list fields again on every call. So one
 * adapter follows whichever lists the loader last assigned and whichever race the activity now
 * shows. getView fills a new or recycled row with name, ore, gas and build time text, two
 * race-specific icons and an image fetched by URL through Universal Image Loader.
 */
package ne.sc.scadj.model3.buildingv2;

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
import ne.sc.scadj.beans.BuildingBean;

public class BuildingAdapter extends BaseAdapter {
    private BuildingListActivity activity;
    private LayoutInflater inflater;
    private BuildingListLoader listData;
    /**
     * Shared by every row: one placeholder drawable is shown while loading, for an empty URL and
     * on failure. Images are cached in memory and on disk, and RGB_565 decoding uses two bytes per
     * pixel instead of four.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.arms_relative_pic_loading)
            .showImageForEmptyUri(R.drawable.arms_relative_pic_loading)
            .showImageOnFail(R.drawable.arms_relative_pic_loading).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    public BuildingAdapter(BuildingListActivity ctx, BuildingListLoader loader) {
        this.activity = ctx;
        inflater = LayoutInflater.from(ctx);
        this.listData = loader;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A race value other than 0, 1 or 2 leaves count at 0, so the list shows no rows; for
        // example, race 1 with five protoss entries gives 5.
        switch (activity.race) {
            case 0:
                count = listData.terranBuildings.size();
                break;
            case 1:
                count = listData.protossBuildings.size();
                break;
            case 2:
                count = listData.zergBuildings.size();
                break;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object item = null;
        // The position indexes the current race's list directly; a race outside 0 to 2 yields
        // null.
        switch (activity.race) {
            case 0:
                item = listData.terranBuildings.get(i);
                break;
            case 1:
                item = listData.protossBuildings.get(i);
                break;
            case 2:
                item = listData.zergBuildings.get(i);
                break;
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id only names the same building while the race and
        // the list stay unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // Only a freshly inflated row runs the findViewById lookups and stores its holder as the
        // tag. A recycled row gets its holder back from the tag, which replaces the one just made,
        // so the lookups happen once per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.buildinglist_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.oreText = (TextView) view.findViewById(R.id.tv_ore);
            holder.gasText = (TextView) view.findViewById(R.id.tv_gas);
            holder.buildTimeText = (TextView) view.findViewById(R.id.tv_build_time);
            holder.buildingImage = (ImageView) view.findViewById(R.id.iv_buildimg);
            holder.gasIcon = (ImageView) view.findViewById(R.id.iv_gas);
            holder.capacityIcon = (ImageView) view.findViewById(R.id.iv_capacity);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The branches differ only in the source list and the two icon drawables; a race outside 0
        // to 2 returns the row without setting any of its views.
        switch (activity.race) {
            case 0:
                BuildingBean bbean = listData.terranBuildings.get(i);
                holder.nameText.setText(bbean.getName());
                holder.oreText.setText(bbean.getOre());
                holder.gasText.setText(bbean.getGas());
                holder.buildTimeText.setText(bbean.getBuild_time());
                holder.gasIcon.setBackgroundResource(R.drawable.ws_t);
                holder.capacityIcon.setBackgroundResource(R.drawable.time_t);
                // The image load is asynchronous: the placeholder appears at once and the bitmap
                // is put into this ImageView when it arrives.
                ImageLoader.getInstance().displayImage(bbean.getImgurl(), holder.buildingImage, imageOptions);
                break;
            case 1:
                BuildingBean pbean = listData.protossBuildings.get(i);
                holder.nameText.setText(pbean.getName());
                holder.oreText.setText(pbean.getOre());
                holder.gasText.setText(pbean.getGas());
                holder.buildTimeText.setText(pbean.getBuild_time());
                holder.gasIcon.setBackgroundResource(R.drawable.ws_p);
                holder.capacityIcon.setBackgroundResource(R.drawable.time_p);
                ImageLoader.getInstance().displayImage(pbean.getImgurl(), holder.buildingImage, imageOptions);
                break;
            case 2:
                BuildingBean zbean = listData.zergBuildings.get(i);
                holder.nameText.setText(zbean.getName());
                holder.oreText.setText(zbean.getOre());
                holder.gasText.setText(zbean.getGas());
                holder.buildTimeText.setText(zbean.getBuild_time());
                holder.gasIcon.setBackgroundResource(R.drawable.ws_z);
                holder.capacityIcon.setBackgroundResource(R.drawable.time_z);
                ImageLoader.getInstance().displayImage(zbean.getImgurl(), holder.buildingImage, imageOptions);
                break;
        }
        return view;
    }

    /**
     * Keeps a row's child views in the row's tag so that rebinding skips the view lookups.
     */
    class ViewHolder {
        TextView nameText;
        TextView oreText;
        TextView gasText;
        TextView buildTimeText;
        ImageView buildingImage;
        ImageView gasIcon;
        ImageView capacityIcon;
    }
}
