/*
 * Binds VideoMovieNew items to reusable list rows: thumbnails come from the shared Universal Image
 * Loader, and the title, label, length and marker icons come from the item's fields. When editMode
 * is on, each row shows a checkbox whose state is read from the item's checked flag. Clicking the
 * checkbox or its container goes through toggleChecked. toggleChecked keeps three things in step:
 * the item flag, the static selectedList, and the host activity's selectedCount and count text.
 * allChecked becomes false once every item is selected and true again once none is.
 */
package ne.sc.scadj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.ItemListAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.util.DateUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.TextUtil;
import ne.sc.scadj.video.MyVideoListActivity;

public class VideoMovieAdapter extends ItemListAdapter<VideoMovieNew>{

	/**
	 * A single process-wide loader, so every row reuses its memory and disk caches.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions ;
	/**
	 * Static, so every adapter instance shares one selection list; each constructor replaces it
	 * with an empty list, which clears any earlier selection.
	 */
	public static List<VideoMovieNew> selectedList;
	/**
	 * Holds the holder of the row being bound, reassigned on every createItemView call; click
	 * handlers use only their captured item, never this field.
	 */
	private ViewHolder holder;
	/**
	 * Read on every bind, so after changing it the list must be redrawn for the checkboxes to show
	 * or hide.
	 */
	public boolean editMode = false;
	/**
	 * Null when the two-argument constructor is used; toggleChecked stops before touching the
	 * count in that case.
	 */
	private MyVideoListActivity activity;
	/**
	 * 全选or全取消
	 */
	public boolean allChecked = true;
	
	/**
	 * 构造方法
	 */
	public VideoMovieAdapter(MyVideoListActivity activity, List<VideoMovieNew> items, Context context){
		super(items, context);
		this.activity = activity;
		// The same placeholder drawable covers loading, empty URI and failed loads. RGB_565 stores
		// 2 bytes per pixel instead of ARGB_8888's 4, halving thumbnail memory at the cost of
		// alpha.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.movie_pic_xxhdpi)
				.showImageForEmptyUri(R.drawable.movie_pic_xxhdpi).showImageOnFail(R.drawable.movie_pic_xxhdpi).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		selectedList = new ArrayList<VideoMovieNew>();
	}
	
	/**
	 * No activity is kept, and toggleChecked reads and writes activity fields, so for rows built by
	 * this constructor toggling updates only the item and selectedList.
	 */
	public VideoMovieAdapter(List<VideoMovieNew> items, Context context) {
		super(items, context);
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.movie_pic_xxhdpi)
				.showImageForEmptyUri(R.drawable.movie_pic_xxhdpi).showImageOnFail(R.drawable.movie_pic_xxhdpi).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		selectedList = new ArrayList<VideoMovieNew>();
	}
	
	@Override
	public View createItemView(int pos,View convertView,ViewGroup parent,LayoutInflater inflater) {
		// Builds and tags a holder only for a new row; a recycled row already carries its holder,
		// so the view lookups are skipped.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.lv_menu_video_movie_new_item, null);
			holder.thumb = (ImageView)convertView.findViewById(R.id.menu_video_movie_img);
			holder.topIndexText = (TextView)convertView.findViewById(R.id.menu_video_movie_topIndex);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.menu_video_movie_type);
			holder.nameText = (TextView)convertView.findViewById(R.id.menu_video_movie_name);
			holder.publisherText = (TextView)convertView.findViewById(R.id.menu_video_movie_publisher);
			holder.publishTimeText = (TextView)convertView.findViewById(R.id.menu_video_movie_publish_time);
			holder.labelText = (TextView)convertView.findViewById(R.id.menu_video_movie_label);
			holder.lengthText = (TextView)convertView.findViewById(R.id.menu_video_movie_videoLength);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.my_video_downlload_mycheckbox);
			holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.my_video_downlload_ll_mycheckbox);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Every field is set again below because a recycled row still shows the previous item's
		// state.
		final VideoMovieNew videoMovie = items.get(pos);
		// The checkbox is set from the model on every bind, so a recycled row never keeps another
		// item's tick.
		if(editMode){
			holder.checkBox.setVisibility(View.VISIBLE);
			if(videoMovie.isChecked()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		
		String type = videoMovie.getType();
		if(type.equals("3")){
			holder.typeIcon.setVisibility(View.VISIBLE);
		}else if(type.equals("1")){
			holder.typeIcon.setVisibility(View.GONE);
		}
		int topIndex = videoMovie.getTopIndex();
		// Any positive top index shows the pinned marker; zero or negative hides it.
		if(topIndex > 0){
			holder.topIndexText.setVisibility(View.VISIBLE);
		}else{
			holder.topIndexText.setVisibility(View.GONE);
		}
		imageLoader.displayImage(videoMovie.getThumbnailUrl(), holder.thumb, displayOptions);
		
		holder.nameText.setText(videoMovie.getTitle());
		
		// A blank label removes the view with GONE. A non-blank one gets its text and a background
		// colour chosen by applyTagColor.
		String label = videoMovie.getLabel();
		if(!TextUtil.isBlank(label)){
			holder.labelText.setText(label);
			holder.labelText.setVisibility(View.VISIBLE);
			applyTagColor(label, holder.labelText);
		}else{
			holder.labelText.setVisibility(View.GONE);
		}
		// The length must parse as a whole number; a value such as "1:30" makes Integer.valueOf
		// throw, and the view is hidden. INVISIBLE keeps its space so the row layout does not
		// shift.
		if(!TextUtil.isBlank(videoMovie.getVideoLength())){
			try {
				holder.lengthText.setText(DateUtils.formatDuration(Integer.valueOf(videoMovie.getVideoLength())));
				holder.lengthText.setVisibility(View.VISIBLE);
			}catch(Exception e) {
				holder.lengthText.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.lengthText.setVisibility(View.INVISIBLE);
		}
		
		// Both listeners are replaced on each bind so they capture the item now shown in this row,
		// not one bound earlier.
		holder.checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				toggleChecked(videoMovie, v);
			}
		});
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				toggleChecked(videoMovie, v);
			}
		});

		return convertView;
	}
	
	/**
	 * v is either the clicked checkbox or its container. The item's stored flag, not the widget's
	 * own toggle from the click, decides the new state, which is then forced onto the checkbox.
	 */
	private void toggleChecked(VideoMovieNew videoMovie, View v){
		boolean checked = videoMovie.isChecked();
		// findViewById also matches the view itself, so when v is the checkbox this returns v.
		CheckBox cb = (CheckBox)v.findViewById(R.id.my_video_downlload_mycheckbox);
		if(!checked){
			cb.setChecked(true);
			videoMovie.setChecked(true);
			// The item object itself is added, and later removed by equals, so selectedList holds
			// the same instances as items.
			selectedList.add(videoMovie);
			if (activity == null) return;
			// With 3 items, selecting the third raises selectedCount to 3, which equals
			// items.size(), so allChecked turns false.
			activity.selectedCount++;
			if (activity.selectedCount == items.size()){
				allChecked = false;
			}
			
		}else{
			cb.setChecked(false);
			videoMovie.setChecked(false);
			selectedList.remove(videoMovie);
			if (activity == null) return;
			activity.selectedCount--;
			// Once the last selected item is unchecked and the count falls to 0, allChecked
			// returns to true.
			if(activity.selectedCount==0){
				allChecked = true;
			}
			
		}
		// Refreshes the activity's counter text with the new count in both branches; reached only
		// when an activity was given.
		activity.selectedCountText.setText(ResourceUtils.getFormattedString(activity, R.string.menu_choise_count, activity.selectedCount));
	}
	
	/**
	 * 根据tag设置颜色
	 */
	private void applyTagColor(String tag, View labelBackground){
		// Tags are compared by exact string; any tag not listed falls through to the final default
		// colour.
		if(tag.equals("")){
			labelBackground.setVisibility(View.GONE);
		}
		else if(tag.equals("新闻"))labelBackground.setBackgroundColor(Color.parseColor("#8d8c43"));
		else if(tag.equals("博文"))labelBackground.setBackgroundColor(Color.parseColor("#54788f"));
		else if(tag.equals("专题"))labelBackground.setBackgroundColor(Color.parseColor("#23617a"));
		else if(tag.equals("活动"))labelBackground.setBackgroundColor(Color.parseColor("#b75e33"));
		else if(tag.equals("媒体"))labelBackground.setBackgroundColor(Color.parseColor("#8cb34e"));
		else if(tag.equals("心得"))labelBackground.setBackgroundColor(Color.parseColor("#db6a6a"));
		else if(tag.equals("视频"))labelBackground.setBackgroundColor(Color.parseColor("#2a2a2a"));
		else if(tag.equals("推荐"))labelBackground.setBackgroundColor(Color.parseColor("#d86bab"));
		else if(tag.equals("新手"))labelBackground.setBackgroundColor(Color.parseColor("#398455"));
		else if(tag.equals("玩家"))labelBackground.setBackgroundColor(Color.parseColor("#5ea7a6"));
		else if(tag.equals("官方"))labelBackground.setBackgroundColor(Color.parseColor("#654c8f"));
		else if(tag.equals("解说"))labelBackground.setBackgroundColor(Color.parseColor("#b17c16"));
		else if(tag.equals("赛事"))labelBackground.setBackgroundColor(Color.parseColor("#ce3d3d"));
		else if(tag.equals("直播"))labelBackground.setBackgroundColor(Color.parseColor("#5268c6"));
		else if(tag.equals("最新"))labelBackground.setBackgroundColor(Color.parseColor("#a743ae"));
		else if(tag.equals("集锦"))labelBackground.setBackgroundColor(Color.parseColor("#6c6c6c"));
		else labelBackground.setBackgroundColor(Color.parseColor("#5268c6"));
	}
	
	/**
	 * Caches a row's child views in the row's tag so binding does not search the view tree again.
	 */
	public final class ViewHolder{
		/**
		 * 缩略图
		 */
		public ImageView thumb;
		/**
		 * 是否是置顶文章
		 */
		public TextView topIndexText;
		/**
		 * 视频类型图标：
		 *    1：普通视频，不显示此图标，
		 *    3：专题中的视频
		 */
		public ImageView typeIcon;
		
		/**
		 * 标题
		 */
		public TextView nameText;
		/**
		 * 发布者
		 */
		public TextView publisherText;
		/**
		 * 发布时间
		 */
		public TextView publishTimeText;
		/**
		 * 标签
		 */
		public TextView labelText;
		/**
		 * 时长
		 */
		public TextView lengthText;
		
		/**
		 * Shown only in edit mode; its ticked state mirrors the item's checked flag.
		 */
		public CheckBox checkBox;
		
		/**
		 * Clicking this container toggles the same item as clicking the checkbox.
		 */
		public LinearLayout checkLayout;
	}

}
