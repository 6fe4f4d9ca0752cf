/*
 * Shows a pull-to-refresh list of video and article entries fetched page by page from a remote
 * list endpoint, with a banner header above it and a title button that opens MyVideoActivity.
 * onActivityCreated builds the banner, then either starts a refresh or, when offline, fills the
 * list from the JSON cached under cacheKey. loadVideos sets the page and sends the request. On
 * reply, parseResponse appends entries and overwrites page and totalPage, and the reply handler
 * then decides whether scroll loading may go on. One videos list is shared with the adapter and is
 * emptied only by a refresh.
 */
package ne.sc.scadj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import app.common.PreferenceStore;
import ne.sc.scadj.model3.soldierv2.LoadingIndicator;
import ne.sc.scadj.R;
import ne.sc.scadj.adapter.VideoMovieAdapter;
import ne.sc.scadj.bean.VideoMovieNew;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.pullrefresh.PullToRefreshBase;
import ne.sc.scadj.pullrefresh.PullToRefreshListView;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.ToastUtil;
import ne.sc.scadj.video.ArticleDetailActivity;
import ne.sc.scadj.video.MyVideoActivity;
import ne.sc.scadj.video.VideoDetailActivity;
import ne.sc.scadj.view.HomeBanner;

import org.apache.http.Header;
import org.json.JSONObject;

public class VideoListFragment extends Fragment implements View.OnClickListener,HomeBanner.OnItemClickListener,HomeBanner.OnHeadLoadListener{
	/**
	 * Holds the banner view once HomeBanner hands it over through onLoaded; it is the list's first
	 * header, which shifts every item position by one.
	 */
	private RelativeLayout headerContainer;
	private ListView listView;
	public static final String videoMovieKey = "videoMovie";
	private List<VideoMovieNew> videos;
	private VideoMovieAdapter adapter;
	/**
	 * Page last requested or, after a parsed reply, the server's curPage; loadVideos puts it back
	 * when a request or parse fails.
	 */
	private int page = 1;
	private int pageSize = 20;
	private int totalPage = 0;//总共页数
	private HomeBanner banner;
	private PullToRefreshListView refreshListView;
	/**
	 * Time of the last accepted item click, so clicks within 1000 ms of it are ignored.
	 */
	private long lastClickTime = 0;
	private LinearLayout errorLayout;
	private LoadingIndicator loadingHelper;
	/**
	 * Set by parseResponse and read right after it in onSuccess to roll back page and stop paging.
	 */
	private boolean parseFailed;
	
	/**
	 * Preference key under which the raw articles array of page 1 is kept for an offline start.
	 */
	private final String cacheKey = "video_cache_video_list_record_flag";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.video_fragment, container, false);
		initViews(rootView);
		
		return rootView;
	}
	/**
	 * 请求视频资讯数据
	 */
	private void loadVideos(final boolean refresh) {
		 // A refresh starts over at page 1 with scroll loading off until the reply shows more
		 // pages; a load-more asks for the next page.
		 if(refresh){
			page = 1;
			refreshListView.setScrollLoadEnabled(false);
		 }else{
			 page++;
			 refreshListView.setScrollLoadEnabled(true);
		}
		 // Kept because parseResponse overwrites page with the server's value.
		 final int requestPage = page;
		 String url = buildListUrl();
		 NetworkUtils.asyncGet(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int status, Header[] headers,
							byte[] response) {
						String result = new String(response);
						// Clearing before parsing makes the new first page replace the list
						// instead of being added after it.
						if(refresh){
							videos.clear();
						}
						parseResponse(result);						
						adapter.setItems(videos);
						if(videos.size() == 0){
							errorLayout.setVisibility(View.VISIBLE);
						}else{
							
							errorLayout.setVisibility(View.GONE);
							if(refresh){
								listView.setSelection(0);
							}
						}
						loadingHelper.hide();
						refreshListView.onPullDownRefreshComplete();
						refreshListView.onPullUpRefreshComplete();
						
						if(parseFailed){
							// Undoes the page step: a refresh stays at 1, and a load-more goes
							// back one so the next scroll asks for the same page again. For
							// example, a failed parse of page 3 leaves page at 2.
							page = refresh ? requestPage : requestPage - 1;
							ToastUtil.showTextToast(getActivity(), "刷新失败，请检查网络后重新加载");
							return;
						}
						// page now holds the server's curPage from parseResponse. A reply that
						// could not be parsed has already returned above.
						if(page>=totalPage){
							refreshListView.setHasMoreData(false);
						}else {
							refreshListView.setScrollLoadEnabled(true);
							refreshListView.setHasMoreData(true);
						}
					}
					@Override
					public void onFailure(int status, Header[] headers, byte[] response,
							Throwable t) {
						// A failed load-more drops the page step; a failed refresh empties the
						// list so the error layout shows.
						if(!refresh){
							page--;
						}else{
							videos.clear();
						}
						adapter.setItems(videos);
						if(videos.size() == 0){
							errorLayout.setVisibility(View.VISIBLE);
						}else{
							errorLayout.setVisibility(View.GONE);
						}
						loadingHelper.hide();
						refreshListView.onPullDownRefreshComplete();
						refreshListView.onPullUpRefreshComplete();
						ToastUtil.showTextToast(getActivity(), "刷新失败，请检查网络后重新加载");
					}
				});
	}
	
	
	private String buildListUrl() {
		// Reads the page and pageSize fields, so page must already be set when this is called.
		String url = ApiUrls.sc2Url + "external/article/list?tagId="+46026+"&pageSize=" + pageSize + "&p=" + page;
		return url;
	}
	@SuppressWarnings("unchecked")
	private void parseResponse(String data){
		try{
			parseFailed = false;
			JSONObject resp = new JSONObject(data);
			//设置列表总页数
			totalPage = resp.getInt("totalPage");
			page = resp.getInt("curPage");
			
			String videoList = resp.getJSONArray("articles").toString();
			
			Gson gson = new Gson();
			List<VideoMovieNew> vm = gson.fromJson(videoList, new TypeToken<List<VideoMovieNew>>(){}.getType());
			videos.addAll(vm);
 			// Only the first page is cached, so an offline start shows at most one page.
 			if(page==1){
				PreferenceStore.putValue(cacheKey, videoList);
			}
		}catch(Exception e){
			e.printStackTrace();
			parseFailed = true;
		}
	}
	/**
	 * 从缓存数据加载列表
	 */
	@SuppressWarnings("unchecked")
	private void loadFromCache(String result) {
		// Appends to videos without clearing it; the caller then checks whether anything arrived.
		Gson gson = new Gson();
		List<VideoMovieNew> vm = gson.fromJson(result, new TypeToken<List<VideoMovieNew>>(){}.getType());
		videos.addAll(vm);
	}
	private void initViews(View view) {
		TextView btnRight = (TextView) view.findViewById(R.id.ivTitleBtnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.menu_video_title_mine);
		btnRight.setOnClickListener(this);
		TextView title = (TextView) view.findViewById(R.id.ivTitleName);
		String text = ResourceUtils.getString(
				BaseApplication.getInstance(), R.string.menu_video_name);
		title.setText(text);
		videos = new ArrayList<VideoMovieNew>();
		loadingHelper = new LoadingIndicator(view,true);
		errorLayout = (LinearLayout)view.findViewById(R.id.error_layout_top);
		TextView text_msg = (TextView)view.findViewById(R.id.error_layout_title);
		text_msg.setText(R.string.error_video);
		adapter = new VideoMovieAdapter(videos,getActivity());
		refreshListView = (PullToRefreshListView)view.findViewById(R.id.lv_menu_video);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		listView = refreshListView.getRefreshableView();
		
		setListViewStyle(listView);
		headerContainer = new RelativeLayout(getActivity());
		// Stays hidden and empty until onLoaded puts the banner view into it.
		headerContainer.setVisibility(View.GONE);
		listView.addHeaderView(headerContainer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				
				if (System.currentTimeMillis() - lastClickTime >1000) {
					//由于添加headview后position需要-1
					final int index  = position -1;
					lastClickTime =System.currentTimeMillis();
					// Index -1 is the header itself and is skipped, as are positions past the end
					// of videos.
					if (0<=index&& videos.size() > index) {
						final VideoMovieNew vModel = videos.get(index);
						String type= vModel.getType();
						// Type "3" opens the video page and type "1" the article page with two
						// analytics events; any other type does nothing.
						if(type.equals("3")){
							VideoDetailActivity.start(getActivity(), vModel);
						}else if(type.equals("1")){
							AnalyticsHelper.trackEvent("资讯点击数");
							AnalyticsHelper.trackEvent("资讯_"+vModel.getTitle());
							ArticleDetailActivity.start(getActivity(),vModel);
						}
					}
				}
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 //请求加载数据
                loadVideos(false);
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network, the refresh indicator is closed at once and the list keeps
				// its entries.
				if (NetworkUtils.isNetworkConnected(getActivity())) {
					loadVideos(true);
				}else{
					refreshListView.onPullDownRefreshComplete();
					ToastUtil.showResToast(getActivity(), R.string.net_error);
				}
			}
		});
	
	}
	
	private void setListViewStyle(ListView listView) {
		listView.setCacheColorHint(getResources().getColor(R.color.transparent)); 
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setSelector(R.color.transparent);
		// This later call replaces the null divider set above, so the drawable is the divider in
		// effect.
		listView.setDivider(getResources().getDrawable(R.drawable.main_line_1px_nohdpi));
	
	}
	@Override
	public void onItemClick(int position) {
		// banner is created in onActivityCreated, so clicks before then do nothing.
		if(banner!=null){
			banner.onItemClick(getActivity(), position);
		}
	}
	@Override
	public void onLoaded(View res) {
		if(res!=null&&headerContainer!=null){
			// Clears any earlier banner view so repeated loads leave one child in the header.
			headerContainer.removeAllViews();
			headerContainer.setVisibility(View.VISIBLE);
			headerContainer.addView(res);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivTitleBtnRight) {
			AnalyticsHelper.trackEvent("我的视频");
			startActivity(new Intent(getActivity(), MyVideoActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		// This fragment is passed as the head-load listener, so the loaded banner view reaches
		// onLoaded.
		banner = new HomeBanner(getActivity(),R.drawable.bg_video_banner_def,
				ApiUrls.scrollJsonUrl,360,144,this);
		banner.setOnItemClickListener(this);
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			loadingHelper.show();
			loadVideos(true);
		}else{
			String s = PreferenceStore.getStoredValue(cacheKey);
			// A stored value of "-1" is taken as no cached list and shows the error layout
			// directly.
			if (s.equals("-1")) {
				errorLayout.setVisibility(View.VISIBLE);
			} else {
					loadFromCache(s);
					if(videos.size()==0){
						errorLayout.setVisibility(View.VISIBLE);
					} else {
						adapter.setItems(videos);
					}
			}
			// This toast shows whether or not cached entries were found.
			ToastUtil.showResToast(getActivity(), R.string.net_error_refresh);
		}
	}
}
