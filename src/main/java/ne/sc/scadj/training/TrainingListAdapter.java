/*
 * Binds training items to list rows and turns taps on a row's praise icon or button into messages
 * for the handler passed in by the owning screen. getView fills each row with its name, difficulty
 * stars, version picture and hot count. It also attaches a freshly built TrainingTag to both
 * clickable views. onClick routes by view id: message 3 asks for a praise and message 2 asks to
 * open details. Each row also carries its bean under the about_0 key, so item clicks can read it
 * back.
 */
package ne.sc.scadj.training;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.TrainingBean;

/**
 * 为战术训练ListView提供适配器
 */
public class TrainingListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;

	private LayoutInflater inflater;

	private List<TrainingBean> items;

	/**
	 * Shared by getView for the row being bound; each row keeps its own holder under the about_1
	 * tag key.
	 */
	private ViewHolder holder;

	private Handler handler;

	private TrainingTag t;

	class ViewHolder {
		public TextView name;
		public ImageView star;
		public ImageView version;
		public ImageView heart;
		public ImageView button;
		public TextView heartNum;
	}

	public TrainingListAdapter(Context context, List<TrainingBean> items,
							   Handler handler) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	public void setItems(List<TrainingBean> items) {
		this.items = items;
	}

	/**
	 * Shows hot plus one, for example index 2 with hot 7 displays "8", so the caller passes the
	 * count as it was before the praise.
	 */
	public void updateHot(int index, int hot) {
		items.get(index).setHot((hot + 1) + "");
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.xml_listmode_v2, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.star = (ImageView) convertView.findViewById(R.id.listmode_v2_star);
			holder.version = (ImageView) convertView
					.findViewById(R.id.version);
			holder.heart = (ImageView) convertView.findViewById(R.id.heart);
			holder.heartNum = (TextView) convertView.findViewById(R.id.heart_num);
			holder.button = (ImageView) convertView.findViewById(R.id.button);
			// Stored under a resource-id key so the same row can also carry the bean under a
			// second key.
			convertView.setTag(R.drawable.about_1, holder);
		}

		holder = (ViewHolder) convertView.getTag(R.drawable.about_1);
		TrainingBean mBean = items.get(position);

		holder.name.setText(mBean.getName() + "");
		// A null difficulty becomes "", and getStarBitmap then returns null, which clears the star
		// image.
		String hard = mBean.getHard() == null ? "" : mBean.getHard() + "";
		Bitmap starBitmap = getStarBitmap(hard);
		holder.star.setImageBitmap(starBitmap);
		// A null label turns into "null" here and so falls through to the default version picture.
		String version = mBean.getLabel() + "";
		Bitmap picBitmap = getPicBitmap(version);
		holder.version.setImageBitmap(picBitmap);

		t = new TrainingTag();
		// The id must be a decimal integer; the hot count instead falls back to 0 when it cannot
		// be parsed.
		t.id = Integer.parseInt(mBean.getId());
		t.name = mBean.getName();
		t.position = position;
		t.tag = mBean.getTag();
		try {
			t.hot = Integer.parseInt(mBean.getHot());
		} catch (Exception e) {
			t.hot = 0;
		}

		// Both branches set the same tag; only the icon differs.
		if (PressedIdStore.getInstance().isPressed(t.id + "")) {
			holder.heart.setImageResource(R.drawable.btn_train_praise_pressed);
			holder.heart.setTag(t);
		} else {
			holder.heart.setImageResource(R.drawable.btn_train_praise_normal);
			holder.heart.setTag(t);
		}
		holder.heartNum.setText(t.hot + "");
		holder.button.setTag(t);

		convertView.setTag(R.drawable.about_0, items.get(position));

		holder.heart.setOnClickListener(this);
		holder.button.setOnClickListener(this);

		return convertView;

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.heart:
			handlePraiseClick(v);
			break;
		case R.id.button:
			sendDetailMessage(v);
			break;

		default:
			break;
		}
	}

	private void handlePraiseClick(View v) {
		TrainingTag tag = (TrainingTag) v.getTag();
		// An id that is already praised sends nothing, so repeated taps do not repeat the request.
		if (!PressedIdStore.getInstance().isPressed(tag.id + "")) {
			Message msg = handler.obtainMessage(3);
			msg.obj = tag;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Difficulty "1" to "5" picks star1 to star5, for example "3" gives star3.
	 */
	private Bitmap getStarBitmap(String hard) {
		Bitmap b = null;
		if (hard.length() == 0 || hard == null) {
			return b;
		}
		int h = Integer.parseInt(hard);
		int resId = 0;
		switch (h) {
		case 1:
			resId = R.drawable.star1;
			break;
		case 2:
			resId = R.drawable.star2;
			break;
		case 3:
			resId = R.drawable.star3;
			break;
		case 4:
			resId = R.drawable.star4;
			break;
		case 5:
			resId = R.drawable.star5;
			break;
		}
		b = BitmapFactory.decodeResource(context.getResources(), resId);
		return b;
	}

	private Bitmap getPicBitmap(String version) {
		Bitmap b = null;
		if (version.length() == 0 || version == null) {
			return b;
		}
		int resId = 0;
		// "cqzx" picks the second version picture, "xkzy" the third, and anything else the first.
		if (version.equals("cqzx")) {
			resId = R.drawable.train_tactical_pic_version2;
		} else if (version.equals("xkzy")) {
			resId = R.drawable.train_tactical_pic_version3;
		} else {
			resId = R.drawable.train_tactical_pic_version1;
		}
		b = BitmapFactory.decodeResource(context.getResources(), resId);
		return b;
	}

	private void sendDetailMessage(View v) {
		Message msg = handler.obtainMessage(2);
		msg.obj = v.getTag();
		handler.sendMessage(msg);
	}

}
