/*
 * Shows a list of entries from items, where each map supplies an "Image" drawable resource, an
 * "id" and a "title". Each bind also reads the stored heart count and flag for that id through
 * HeartDao. Clicks do no work themselves: they are sent to the given Handler as messages, what 5
 * for the row button with the position in arg1, and what 6 for the heart with the id in obj and
 * the current count in arg1. items must be assigned before the list asks for its count.
 */
package ne.sc.scadj.comment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ui.widget.holder.ItemViewHolder;

import java.util.List;
import java.util.Map;

import ne.sc.scadj.R;

public class HeartListAdapter extends BaseAdapter {
	
    private LayoutInflater inflater; 
    private HeartDao heartDao;
    public List<Map<String, Object>> items;
    public ItemViewHolder holder;
    /**
     * Receives the click messages; their handling happens wherever this handler lives.
     */
    Handler handler;
    Activity activity;

    public HeartListAdapter(Handler handler, Activity activity, HeartDao heartDao)
    {	
    	this.activity = activity;
        this.handler = handler;
        inflater = LayoutInflater.from(activity);
        this.heartDao = heartDao;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int id) {
        return items.get(id);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * The count and flag are queried from the database on every bind of every row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            holder=new ItemViewHolder();
            convertView=inflater.inflate(R.layout.xml_listmode,null);
            holder.image=(ImageView)convertView.findViewById(R.id.image);
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            holder.button = (Button)convertView.findViewById(R.id.button);
            holder.heartButton = (Button)convertView.findViewById(R.id.heart);
            holder.heartNumText = (TextView)convertView.findViewById(R.id.heart_num);
            convertView.setTag(holder);
        }
        else{
            holder=(ItemViewHolder)convertView.getTag();
        }
         
        if(items != null){
        	// The "Image" value must be an Integer resource id; another type fails on the cast.
        	int image = (Integer)(items.get(position).get("Image"));
        	String id = (String)(items.get(position).get("id"));
            String title = (String)(items.get(position).get("title"));
            String heartNum = heartDao.getNum(activity, id);
            String isClick = heartDao.getFlag(activity, id);
            holder.image.setBackgroundResource(image);
            holder.nameText.setText(title);
            // A stored literal "null" is shown as 0; other values are shown as stored.
            if((heartNum != null)&&(heartNum.equals("null"))) {
                	
                heartNum = "0";
                holder.heartNumText.setText(heartNum);
            }else {
                holder.heartNumText.setText(heartNum);
            }
        	
            // Only the exact flag "true" shows the filled heart; null or any other value shows the
            // empty one.
            if((isClick == null)||(!isClick.equals("true"))) {
                holder.heartButton.setBackgroundResource(R.drawable.tchoice_favorites_0);
            	
            }else {
                holder.heartButton.setBackgroundResource(R.drawable.tchoice_favorites_1);
            	
            }
        	    
            // Non-focusable buttons let the list row itself still receive item clicks.
            holder.button.setFocusable(false);
            holder.heartButton.setFocusable(false);
        }
        
        holder.button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sends what 5 with the row position in arg1.
				Message message = handler.obtainMessage();
				message.what = 5;
				message.arg1 = position;
				handler.sendMessage(message);
			}
        	
        });
        
        holder.heartButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is read again at click time, not taken from the bind, so it reflects
				// any update since.
				String id = (String)(items.get(position).get("id"));
				String isClick = heartDao.getFlag(activity, id);
				// Sends a message only when no flag is found, either because there is no row for
				// this id or because the flag column is null.
				if(isClick == null) {
					String heartNum = heartDao.getNum(activity, id);
					Message message = handler.obtainMessage();
					message.what = 6;
					int num = 0;
					// A missing or "null" count is sent as 0; otherwise the text is parsed, e.g.
					// "3" becomes 3.
					if((heartNum != null) && (!(heartNum.equals("null")))) {
						num = Integer.parseInt(heartNum);
					}
					message.obj = id;
					message.arg1 = num; 
					handler.sendMessage(message);
				}
				
			}
        	
        });
        
        return convertView;
    }

}
