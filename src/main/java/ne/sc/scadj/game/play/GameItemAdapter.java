/*
 * Binds a list of Script entries to list rows that show an icon, count badge, time, name, shortcut
 * key and capacity, and highlights the row at selectedIndex. getView recycles rows through a
 * ViewHolder kept in each row's tag, and reloads the icon through the shared ImageLoader only when
 * a row's script changes. Callers set the highlighted row with setSelectedIndex and then read row
 * data back through getTime, getNextTime and getShortcutKey, where a missing time becomes "00:00".
 */
package ne.sc.scadj.game.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.Script;

public class GameItemAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    /**
     * -1 means no row is selected: no row gets the pressed background, and getShortcutKey then
     * answers with the first script's key.
     */
    private int selectedIndex = -1;
    private List<Script> scripts = null;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Refers to the holder of whichever row getView bound last; it is reassigned on every call, so
     * it carries nothing from one row to another.
     */
    private ViewHolder holder;

    public GameItemAdapter(Context context, List<Script> data, DisplayImageOptions displayOptions) {
        this.context = context;
        this.scripts = data;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = displayOptions;
    }

    /**
     * Gives the time of the script after position. It returns "00:00" when that script exists but
     * its time is null or empty, and null when there is no next entry or it is null; with 3
     * scripts, position 2 gives null.
     */
    public String getNextTime(int position) {
        String next = null;
        if (scripts != null) {
            next = position + 1 < scripts.size() && scripts.get(position + 1) != null ? scripts.get(position + 1).getTime() : null;
        }
        if (position + 1 < scripts.size() && scripts.get(position + 1) != null) {
            if (next == null || next.length() == 0) {
                return "00:00";
            } else {
                return next;
            }
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * While nothing is selected, position is ignored and the first script's key is returned, which
     * needs a non-empty list. Keys that getView has already bound come back as "无" rather than
     * empty.
     */
    public String getShortcutKey(int position) {
        if (selectedIndex == -1) {
            return scripts.get(0).getShortcut_key();
        }
        if (scripts.get(position) == null) {
            return null;
        }
        return scripts.get(position).getShortcut_key();
    }

    /**
     * Unlike getCount, this answers 0 when no list was given.
     */
    public int size() {
        if (scripts != null) {
            return scripts.size();
        }
        return 0;
    }

    /**
     * Unlike getNextTime, this never returns null: an out-of-range position, a null entry, and a
     * null or empty time all give "00:00".
     */
    public String getTime(int position) {
        String curr = null;
        if (scripts != null) {
            curr = (position >= scripts.size() || scripts.get(position) == null) ? null :
                    scripts.get(position).getTime();
        }
        if (curr == null || curr.length() == 0) {
            return "00:00";
        } else {
            return curr;
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return scripts.size();
    }

    @Override
    public Object getItem(int position) {
        return scripts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the row is built or reused so the holder can be compared against them below.
        final String url = scripts.get(position).getImg_url();
        final String time = scripts.get(position).getTime();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.xml_game_v2_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.countView = (TextView) convertView.findViewById(R.id.item_count);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.keyView = (TextView) convertView.findViewById(R.id.item_key);
            holder.peopleView = (TextView) convertView.findViewById(R.id.people);
            // holder.time and holder.url record the script time and image url the icon was loaded
            // for. The check below reloads the image only when a recycled row now shows a script
            // with a different time or url, for example "03:10" to "04:00".
            holder.time = time;
            holder.url = url;

            imageLoader.displayImage(url, holder.icon, displayOptions);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every call and forced visible, so a recycled row never keeps an earlier
        // visibility.
        RelativeLayout item = convertView.findViewById(R.id.item_relativelayout);
        item.setVisibility(View.VISIBLE);

        if (!TextUtils.equals(holder.time, time) || !TextUtils.equals(holder.url, url)) {
            imageLoader.displayImage(url, holder.icon, displayOptions);
            holder.time = time;
            holder.url = url;
        }

        String num = scripts.get(position).getNum();
        // The badge is hidden for null, empty or "1" and otherwise shows "x" plus the count, for
        // example "3" gives "x3". INVISIBLE keeps the badge's space in the layout.
        if (num == null || num.equals("1") || num.length() == 0) {
            holder.countView.setVisibility(View.INVISIBLE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText("x" + scripts.get(position).getNum());
        }

        holder.timeView.setText(scripts.get(position).getTime());
        holder.nameView.setText(scripts.get(position).getName());
        String key = scripts.get(position).getShortcut_key();
        // An empty key is replaced with "无" and written back into the Script, so later
        // getShortcutKey calls for this row return "无".
        if (key == null || key.equals("")) {
            key = "无";
            scripts.get(position).setShortcut_key(key);
        }

        String people = scripts.get(position).getCapacity();
        holder.keyView.setText("快捷键:" + key);
        holder.peopleView.setText("人口:" + (people != null ? people : ""));

        // Both branches set a background because recycled rows would otherwise keep the highlight
        // of the row they last showed.
        if (position == this.selectedIndex) {
            item.setBackgroundResource(R.drawable.train_tactical_pic_strip_pressed);
        } else {
            item.setBackgroundResource(R.drawable.train_tactical_pic_strip_normal);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView countView;
        TextView timeView;
        TextView nameView;
        TextView keyView;
        TextView peopleView;
        String time = "";
        String url = "";
    }
}
