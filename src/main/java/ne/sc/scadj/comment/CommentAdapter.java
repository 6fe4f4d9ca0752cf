/*
 * Turns a JSON posts payload into parallel string lists and shows each post's poster name and text
 * as a list row. loadComments parses through JsonParser and appends one entry per post to every
 * list in parse order, so index i means the same post in all of them. Calling it again adds to the
 * lists rather than replacing them. getCount follows the contents list, and getView reads the name
 * and text at the row's index. The row layout is chosen from ScreenMetrics.densityLevel.
 */
package ne.sc.scadj.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.ScreenMetrics;

import ui.widget.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ne.sc.scadj.JsonParser;
import ne.sc.scadj.R;
import ne.sc.scadj.bean.Posts;

public class CommentAdapter extends BaseAdapter {

	static int PAGE_SIZE = 10;
	static int counter = 0;

	/**
	 * contents drives getCount, so the other lists must stay at least as long for getView's
	 * indexed reads.
	 */
	public List<String> contents = new ArrayList<String>();
	public List<String> posterNames = new ArrayList<String>();
	/*
	 * 顶的数量
	 */
	public List<String> dingCounts = new ArrayList<String>();
	/*
	 * 踩的数量
	 */
	public List<String> caiCounts = new ArrayList<String>();
	/**
	 * Filled with the same poster name as posterNames, one per post.
	 */
	public List<String> posterNameList = new ArrayList<String>();
	public List<String> pfIds = new ArrayList<String>();
	public List<String> ids = new ArrayList<String>();
	public boolean loaded;
	String sourceUrl;
	String sourceText;
	public int lastPostId;
	public int position;
	int pageNo;
	int pageCount;
	int pageIndex;
	int sortOrder;
	public String content;
	Bundle bundle;
	

	private LayoutInflater inflater;
	ItemViewHolder holder;
	Message message;
	int flag;

	public CommentAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		message = new Message();
		bundle = new Bundle();
	}

	/**
	 * Appends rather than clears, so successive pages of posts build up in the lists; notifying
	 * the list of the change is left to the caller.
	 */
	public void loadComments(String content) {
		JsonParser parser = new JsonParser();
		parser.parsePosts(content);
		Posts posts = new Posts();
		for (Iterator<Posts> i = parser.posts.iterator(); i.hasNext();) {
			posts = i.next();
			String poster_name = posts.getPoster_name();
			posterNames.add(poster_name);
			String cont = posts.getCont();
			contents.add(cont);
			// Counts are stored as decimal strings, e.g. 12 becomes "12".
			String ding = Integer.toString(posts.getDing());
			dingCounts.add(ding);
			String cai = Integer.toString(posts.getCai());
			caiCounts.add(cai);
			String posterName = posts.getPoster_name();
			posterNameList.add(posterName);
			String pfId = posts.getpfId();
			pfIds.add(pfId);
			String id = Integer.toString(posts.getId());
			ids.add(id);
			// After the loop this holds the id of the last post parsed; it keeps its earlier value
			// when the payload yields no posts.
			lastPostId = posts.getId();
		}
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if entries are reordered.
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ItemViewHolder();
			// 按屏幕规格选择布局
			switch (ScreenMetrics.densityLevel) {
			// Density levels 1, 2 and 3 pick their own layouts; any other value uses the 1280
			// layout, the same as level 2.
			case 1:
				convertView = inflater.inflate(R.layout.xml_commentmode, null);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.xml_commentmode_1280, null);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.xml_commentmode_1920,
						null);
				break;
			default:
				convertView = inflater.inflate(R.layout.xml_commentmode_1280, null);
				break;
			}
			holder.posterNameText = (TextView) convertView.findViewById(R.id.commetname);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Reads from the recycled holder and fills both fields on every bind, so no old text
		// survives.
		holder.posterNameText.setText(posterNames.get(position));
		holder.commentText.setText(contents.get(position));

		return convertView;
	}
}
