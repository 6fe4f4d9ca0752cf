package ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ne.sc.scadj.R;
import teltetix.Pushchat;

/**
 * Message list of the info centre, built from the getpushchat JSON array. A row shows its title
 * and date; the message text shows only while expandStates for the row is 1.
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Pushchat> messages = new ArrayList<Pushchat>();
	public List titles = new ArrayList<String>();
	public int[] expandStates = new int[0];

	public MessageListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Text that is not a JSON array of messages leaves the list empty.
	 */
	public void setData(String json) {
		messages = new ArrayList<Pushchat>();
		try {
			Pushchat[] parsed = new Gson().fromJson(json, Pushchat[].class);
			if (parsed != null) {
				messages.addAll(Arrays.asList(parsed));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		titles = new ArrayList<String>();
		for (Pushchat message : messages) {
			titles.add(message.getTitle());
		}
		expandStates = new int[messages.size()];
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xml_infocenter_item, parent, false);
		}
		Pushchat message = messages.get(position);
		((TextView) convertView.findViewById(R.id.msg_title)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.msg_date)).setText(message.getDate());
		TextView content = (TextView) convertView.findViewById(R.id.msg_content);
		content.setText(message.getMsg());
		content.setVisibility(expandStates[position] == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
