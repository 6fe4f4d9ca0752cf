/*
 * Binds VideoMovieNew items to rows of the my_collection_item layout, showing the title and an
 * icon picked by the item's type string. createItemView reuses recycled rows through a ViewHolder
 * kept as the view tag.
 */
package ne.sc.scadj.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.ItemListAdapter;
import ne.sc.scadj.bean.VideoMovieNew;

public class VideoMovieAdapter extends ItemListAdapter<VideoMovieNew> {
    public VideoMovieAdapter(List<VideoMovieNew> items, Context context) {
        super(items, context);
    }

    @Override
    public View createItemView(int position, View convertView,
                               final ViewGroup parent, LayoutInflater inflater) {

        ViewHolder holder = null;
        View item;

        // A row is inflated only when there is nothing to recycle; its holder is cached with
        // setTag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            item = inflater.inflate(
                    R.layout.my_collection_item, null);

            holder.title = (TextView) item
                    .findViewById(R.id.my_collection_item_name);

            holder.icon = (ImageView) item
                    .findViewById(R.id.my_collection_item_img);

            item.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            item = convertView;
        }

        VideoMovieNew video = items.get(position);

        /*
        1新闻
        3视频
         */

        holder.title.setText(video.getTitle());

        String type = video.getType();
        // Any type other than "3" or "1" clears the background, so a recycled row never keeps the
        // previous item's icon.
        if (type.equals("3")) {
            holder.icon.setBackgroundResource(R.drawable.icon_video_me_browse_video);
        } else if (type.equals("1")) {
            holder.icon.setBackgroundResource(R.drawable.icon_video_me_browse_news);
        } else {
            holder.icon.setBackgroundDrawable(null);
        }

        return item;
    }


    private final class ViewHolder {
        private TextView title;
        private ImageView icon;
    }

}
