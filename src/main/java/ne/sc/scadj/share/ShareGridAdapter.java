/*
 * Feeds a grid with icon-and-label cells built from a list of ShareItem values passed in through
 * setItems. getView inflates a cell layout only when no recycled view is offered. It keeps the
 * image and text views in a ViewHolder stored as the view's tag, and on later calls reads them
 * back from that tag instead of searching the cell again.
 */
package ne.sc.scadj.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ne.sc.scadj.R;

/**
 * 分享页面的GRID适配器
 */
@SuppressLint("NewApi")
public class ShareGridAdapter extends BaseAdapter {
    private List<ShareItem> items;
    private LayoutInflater inflater;

    public ShareGridAdapter(Context ctx) {
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<ShareItem> items) {
        this.items = items;
    }

    /**
     * items is only set by setItems, so that must be called before the grid asks for its count.
     */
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
        // The id is just the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slot_share_grid_item, null);
            vh = new ViewHolder();
            vh.image = (ImageView)convertView.findViewById(R.id.itemImage);
            vh.label = (TextView)convertView.findViewById(R.id.itemText);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        ShareItem item = items.get(position);
        if (item != null) {
            vh.image.setImageBitmap(item.getBitmap());
            vh.label.setText(item.getTitle());
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView label;
    }
}
