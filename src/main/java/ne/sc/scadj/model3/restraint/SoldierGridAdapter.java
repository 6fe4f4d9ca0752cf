/*
 * Draws the enemy units in a grid, showing each SoldierBean's image and a top marker on the units
 * the user has picked. The soldier list belongs to the caller and can change between draws. The
 * selection is a separate list of at most four beans, edited by toggleSelected and returned as is
 * by getSelected.
 */
package ne.sc.scadj.model3.restraint;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.SoldierBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SoldierGridAdapter extends BaseAdapter {
    private static final int MAX_SELECTED = 4;
    private ArrayList<SoldierBean> soldiers = null;
    private ArrayList<SoldierBean> selected = null;

    /**
     * soldierId records whose image itemView last received, so a recycled view reloads only when
     * the soldier differs.
     */
    static class SoldierViewHolder {
        ImageView itemView;
        ImageView topView;
        ImageView bottomView;
        String soldierId = "";
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = null;

    public SoldierGridAdapter(ArrayList<SoldierBean> beans) {
        soldiers = beans;
        selected = new ArrayList<SoldierBean>();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.arms_relative_pic_loading)
                .showImageForEmptyUri(R.drawable.arms_relative_pic_loading)
                .showImageOnFail(R.drawable.arms_relative_pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public SoldierBean getItem(int position) {
        return soldiers.get(position);
    }

    /**
     * Returns the live list, not a copy, so callers read the adapter's current selection.
     */
    public ArrayList<SoldierBean> getSelected() {
        return selected;
    }

    /**
     * Removes the bean if it is already picked. Otherwise it adds the bean, and when four are
     * already picked, the last one is replaced: [A, B, C, D] plus E gives [A, B, C, E]. Membership
     * uses contains, so it depends on SoldierBean equality. The caller must notify the adapter
     * afterwards.
     */
    public void toggleSelected(int position) {
        SoldierBean soldier = getItem(position);

        if (selected.contains(soldier)) {
            selected.remove(soldier);
        } else {
            if (selected.size() < MAX_SELECTED) {
                selected.add(soldier);
            } else {
                // replace the last selected one
                selected.remove(MAX_SELECTED - 1);
                selected.add(soldier);
            }
        }
    }

    /**
     * Also notifies the grid, so the markers disappear without a separate call.
     */
    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (soldiers == null) {
            return 0;
        }

        return soldiers.size();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SoldierBean soldier = getItem(position);
        SoldierViewHolder vh;

        // Recycled views carry their holder in the tag. A new view loads its image once here, and
        // the id check below then skips a second load.
        if (convertView != null) {
            vh = (SoldierViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.units_item, null);
            vh = new SoldierViewHolder();
            vh.topView = (ImageView) convertView.findViewById(R.id.top);
            vh.bottomView = (ImageView) convertView.findViewById(R.id.bottom);
            vh.itemView = (ImageView) convertView.findViewById(R.id.item);
            vh.soldierId = soldier.getId();
            convertView.setTag(vh);

            imageLoader.displayImage(soldier.getImgurl(), vh.itemView, displayOptions);
        }

        if (!vh.soldierId.equals(soldier.getId())) {
            vh.soldierId = soldier.getId();
            imageLoader.displayImage(soldier.getImgurl(), vh.itemView, displayOptions);
        }

        // INVISIBLE rather than GONE keeps the marker's space in the layout.
        if (selected.contains(soldier)) {
            vh.topView.setVisibility(View.VISIBLE);
        } else {
            vh.topView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
