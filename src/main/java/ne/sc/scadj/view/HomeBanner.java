/*
 * Downloads a JSON array of banner entries, parses it into parallel lists, caches the raw reply,
 * and builds a header view that is handed to OnHeadLoadListener. One entry gives a static image;
 * several give a looping ViewPager with one dot per entry. The constructor starts the request at
 * once, and the view is built only when the reply or the cached fallback has been parsed.
 * Auto-scroll runs on a single-thread scheduler that, every 3 seconds, posts a message to a
 * main-looper handler, which moves the pager forward by one. Releasing a touch or attaching to a
 * window restarts the scheduler, and detaching stops it.
 */
package ne.sc.scadj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.common.PreferenceStore;
import ne.sc.scadj.R;
import ne.sc.scadj.activity.WebViewShareActivity;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.NetworkUtils;
import ne.sc.scadj.util.ViewUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeBanner {

    /**
     * Preference key that holds the last reply that parsed to at least one entry; it is read back
     * when the request fails.
     */
    public final String cacheKey = "HomePageViewpagerData_video";
    private Context context;
    private OnHeadLoadListener headLoadListener;
    private BannerPagerAdapter pagerAdapter;
    private OnItemClickListener itemClickListener;

    private ListViewPager viewPager;
    private LinearLayout dotContainer;
    private ImageView gameImageView;

    private DisplayImageOptions displayOptions;

    private ScheduledExecutorService scheduler;
    private Handler handler;
    private ImageLoader imageLoader;

    /**
     * Either one view per entry or, for three or fewer entries, two views per entry, so the pager
     * can loop.
     */
    public ImageView[] imageViews; // 广告的图片数组
    public ImageView[] dotViews; // 点的数组
    private String url;
    private int widthRatio = 2;
    private int heightRatio = 1;

    /**
     * Written only inside AutoScrollTask on the scheduler thread; it is passed to the handler as
     * the target page.
     */
    private int currentPage = 0;


    /**
     * types and imageUrls have one entry per JSON element, in the same order; items and titles
     * hold only type 1 elements, so their indexes are different.
     */
    public ArrayList<String> types = new ArrayList<>();
    public ArrayList<String> imageUrls = new ArrayList<>();
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();


    public HomeBanner(Context context, int defaultImageResId, String url, int widthRatio, int heightRatio, OnHeadLoadListener headLoadListener) {
        imageLoader = ImageLoader.getInstance();

        // Bound to the main looper, so setCurrentItem runs on the UI thread even though
        // AutoScrollTask runs on the scheduler thread; what 2 marks an auto-scroll request, with
        // the target page in arg1.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(msg.arg1);
                        /**
                         * msg对象由handle对象创建，在AutoScrollTask类中使用。<br>
                         * msg被添加到MessageQueue中，由Looper对象进行再处理
                         */
                    }
                }
            }
        };

        this.context = context;
        this.url = url;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.headLoadListener = headLoadListener;

        // 先显示默认大小的图片
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId).showImageOnFail(defaultImageResId).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The request is asynchronous: the constructor returns before any view exists, and the
        // result arrives later through OnHeadLoadListener.
        requestData();
    }

    /**
     * Builds maxCount views, each loading imageUrls[i % imageCount]; for example, imageCount 3 and
     * maxCount 6 gives URLs 0, 1, 2, 0, 1, 2. imageCount must be above 0, or the modulo throws.
     */
    private void createPageImages(int imageCount, int maxCount) {
        // 创建滑动的多个页面，保证能循环滑动
        imageViews = new ImageView[maxCount];

        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(context);

            imageViews[i] = imageView;

            // 设置单张 轮播图 的 URL
            imageLoader.displayImage(imageUrls.get(i % imageCount), imageView, displayOptions);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    /**
     * Builds one 6 dp dot with 2 dp side margins for each entry in types, marks the first one
     * focused, and appends them to dotContainer, which initView clears first.
     */
    private void createDotIndicators() {
        int dotCount = types.size();
        dotViews = new ImageView[dotCount];
        for (int j = 0; j < dotViews.length; j++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dpToPx(6.0F), ViewUtil.dpToPx(6.0F));
            layoutParams.setMargins(ViewUtil.dpToPx(2.0F), 0, ViewUtil.dpToPx(2.0F), 0);
            imageView.setLayoutParams(layoutParams);
            dotViews[j] = imageView;
            if (j == 0) {
                dotViews[j].setBackgroundResource(R.drawable.dot_focused);
            } else {
                dotViews[j].setBackgroundResource(R.drawable.dot_normal);
            }

            dotContainer.addView(dotViews[j]);
        }
    }

    /**
     * Clears all four lists before refilling them, so a new reply replaces the old one. Any
     * exception is printed, and the lists then keep only the elements parsed before the failing
     * one.
     */
    private void parseHeadData(String data) {
        items.clear();
        types.clear();
        imageUrls.clear();
        titles.clear();

        try {
            JSONArray array = new JSONArray(data);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                String type = object.getString("type");
                String image = object.getString("image");

                // The type string is parsed as an integer, so a non-numeric type throws and ends
                // parsing at this element.
                if (Integer.parseInt(type) == 1) {
                    JSONObject dataJSON = object.getJSONObject("data");
                    String title = dataJSON.getString("title");
                    String url = dataJSON.getString("url");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", title);
                    map.put("url", url);
                    items.add(map);

                    titles.add(title);
                }

                // Added for every element whatever its type, keeping types, imageUrls and the dots
                // aligned one to one.
                types.add(type);
                imageUrls.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shutting down the executor stops its periodic task; each start creates a new executor, so
     * every start is paired with a stop here to avoid leaving an earlier one running.
     */
    private void stopAutoScroll() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * Inflates a new header layout on each call. The adapter captures the click listener that is
     * set at this moment.
     */
    private void initView() {
        if (context != null) {
            View pagerContentView = LayoutInflater.from(context).inflate(R.layout.xml_main_headitem, null);
            // 左右滑动的 viewpager 容器对象
            viewPager = (ListViewPager) pagerContentView.findViewById(R.id.menu_listviewPager);
            dotContainer = (LinearLayout) pagerContentView.findViewById(R.id.mapGroup);

            gameImageView = (ImageView) pagerContentView.findViewById(R.id.menu_game);

            dotContainer.removeAllViews();
            if (itemClickListener != null) {
                pagerAdapter = new BannerPagerAdapter(this, itemClickListener);
            }else {
                pagerAdapter = new BannerPagerAdapter(this);
            }

            int pageCount = types.size();

            RelativeLayout.LayoutParams pv2Layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pv2Layout.width = ViewUtil.getDisplayMetrics().widthPixels;
            // Keeps the banner at the requested aspect ratio across the full screen width: 1080
            // pixels wide with a 2:1 ratio gives 540 pixels high.
            pv2Layout.height = pv2Layout.width * heightRatio / widthRatio;

            // With no entries, the listener receives null and no view is shown.
            if (pageCount == 0) {
                if (headLoadListener != null) {
                    headLoadListener.onLoaded(null);
                }
            } else if (pageCount == 1) {
                // 仅一个轮播图
                gameImageView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                dotContainer.setVisibility(View.GONE);

                imageLoader.displayImage(imageUrls.get(0), gameImageView, displayOptions);
                gameImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                gameImageView.setLayoutParams(pv2Layout);
                // The single image always reports entry 0 and reads itemClickListener when
                // clicked, so a listener set later is still used.
                gameImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(0);
                        }
                    }
                });

                if (headLoadListener != null) {
                    headLoadListener.onLoaded(pagerContentView);
                }

            } else {
                // 多个轮播图
                gameImageView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                dotContainer.setVisibility(View.VISIBLE);

                viewPager.setLayoutParams(pv2Layout);

                // 重复保证最少三个viewpager滑动的view
                if (pageCount <= 3) {
                    // Doubling keeps neighbouring pager positions on different ImageView objects:
                    // with 2 entries there are 4 views, so positions 199, 200 and 201 map to views
                    // 3, 0 and 1.
                    createPageImages(pageCount, pageCount * 2);
                } else {
                    createPageImages(pageCount, pageCount);
                }

                // 创建左右滑动的 点
                createDotIndicators();

                viewPager.setAdapter(pagerAdapter);// 设置填充View适配器

                // Starting at the entry count times 100 leaves room to swipe left; this number is
                // a multiple of both the entry count and the view count, so the first page shows
                // entry 0 with dot 0 focused.
                viewPager.setCurrentItem(dotViews.length * 100); // 此处增加游标位置

                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    // 此方法主要是实现用户点击后，暂停自动滑动功能
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a finger lift restarts the timer; returning false still lets the
                        // pager handle the touch itself.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 手抬起时，重启启动启动
                            stopAutoScroll();
                            startAutoScroll();
                        }

                        return false;
                    }
                });

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // 此方法是在状态改变的时候调用，其中state这个参数有三种状态（0，1，2）。

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int pageCurrent) {
                        // 被选中时调用
                        int imgCount = imageUrls.size();
                        for (int i = 0; i < imgCount; i++) {
                            // imageUrls and dotViews have the same length, so page 203 with 3
                            // entries focuses dot 2 and resets every other dot to normal.
                            dotViews[pageCurrent % imgCount].setBackgroundResource(R.drawable.dot_focused); // 选中状态对应的原点图片id
                            if (pageCurrent % imgCount != i) {
                                dotViews[i].setBackgroundResource(R.drawable.dot_normal); // 非选中状态对应的原点图片id
                            }
                        }
                    }

                });
                // Ties auto-scroll to the header being in a window, so no page messages are
                // scheduled while it is detached.
                pagerContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        stopAutoScroll();
                        startAutoScroll();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        stopAutoScroll();
                    }
                });
                if (headLoadListener != null) {
                    headLoadListener.onLoaded(pagerContentView);
                }
            }
        }
    }

    /**
     * 获取网络数据
     */
    private void requestData() {
        NetworkUtils.asyncGet(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                parseHeadData(result);

                // An empty or unparsable reply does not overwrite a good cached reply.
                if(types.size() > 0) {
                    PreferenceStore.putValue(cacheKey, result);
                }

                initView();
                // Stopping before starting keeps only one scheduler running if the view is built
                // again.
                stopAutoScroll();
                startAutoScroll();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // If the cache holds nothing parsable, the lists stay empty and initView reports
                // null to the listener.
                String result = PreferenceStore.getStringValue(cacheKey);
                parseHeadData(result);

                initView();
                stopAutoScroll();
                startAutoScroll();
            }
        });
    }

    /**
     * 开启自动滑动
     */
    private void startAutoScroll() {
        // 只有一张图片时不自动滚动
        if (imageUrls.size() > 1) {
            // A new executor on each call; the first switch happens after 3 seconds, then every 3
            // seconds.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // 每3秒钟切换一次图片显示
            scheduler.scheduleAtFixedRate(new AutoScrollTask(), 3, 3, TimeUnit.SECONDS);
        }
    }

    /**
     * curPos indexes types; items holds only type 1 entries, so its index is the count of type 1
     * entries before curPos. Types other than 1 do nothing.
     */
    public void onItemClick(Context context, int curPos) {
        int cureentType = Integer.parseInt(types.get(curPos));

        if (cureentType == 1) {
            // For example, types "1", "2", "1" with curPos 2 counts one "1" before it, so items[1]
            // is opened.
            int itemPos = java.util.Collections.frequency(types.subList(0, curPos), "1");
            String url = items.get(itemPos).get("url");
            String title = items.get(itemPos).get("title");
            // Opens the entry's page in the share web view, using the title both as the page title
            // and inside the share text.
            WebViewShareActivity.launch(context, title, url, title, "我从随身星际副官看到了一个有趣的内容——" + title + "，快来看看吧。");
            // The event name combines the type and the title, for example type 1 with title T
            // gives the name 广告_1_T.
            AnalyticsHelper.trackEvent("广告_" + cureentType + "_" + title);
        }
    }



    /**
     * 自动切换页面的任务
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Reads the current page and asks the main thread to show the next one; because the
            // adapter count is Integer.MAX_VALUE, the position keeps increasing instead of
            // wrapping.
            if (viewPager != null) {
                synchronized (viewPager) {
                    Message msg = handler.obtainMessage();
                    currentPage = viewPager.getCurrentItem();
                    currentPage++;
                    msg.what = 2;
                    msg.arg1 = currentPage;
                    // 将消息发送给主线程的Handler，由其切换页面
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Reads banner.imageViews and banner.dotViews, so createPageImages and createDotIndicators
     * must run before setAdapter, which is the order initView uses.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private OnItemClickListener clickListener;
        private HomeBanner banner;
        BannerPagerAdapter(HomeBanner modelViewPageLoopAdapter) {
            this.banner = modelViewPageLoopAdapter;
        }
        BannerPagerAdapter(HomeBanner modelViewPageLoopAdapter, OnItemClickListener listener) {
            this.banner = modelViewPageLoopAdapter;
            this.clickListener = listener;
        }

        /**
         * @return 适配器中所管理的条目数：返回一个足够大的数，以实现循环滑动
         */
        @Override
        public int getCount() {
            // A very large count, combined with the modulo in instantiateItem, lets the pager
            // appear endless in both directions from its middle start position.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * 被调用以实例化项目在给定的位置
         *
         * @param container 页面所在的ViewPager。
         * @param position 在适配器中的列表中的页面位置。
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // The view index uses the view count, while the click index uses the entry count: with
            // 2 entries and 4 views, position 203 uses view 3 but reports entry 1.
            final int index = position % banner.imageViews.length;
            ImageView imageView = banner.imageViews[index];
            final int realPosition = position % banner.dotViews.length;
            // 将父类转换为viewagpager
            ViewPager parent = ((ViewPager) container);
            //将子类滑动组建从ViewPager中移除
            parent.removeView(imageView);
            // 将 滑动的图片添加:
            parent.addView(imageView, 0);
            // The listener is replaced on each call so that a click reports the entry for the
            // position that was most recently instantiated.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(realPosition);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager p = (ViewPager) container;
            // Uses the same modulo as instantiateItem to find the view for the position.
            int pos = position% banner.imageViews.length;
            p.removeView(banner.imageViews[pos]);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Does nothing, so the adapter keeps no saved state; pages come only from the current
         * imageViews.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * Receives an entry index from 0 up to the entry count minus 1, which is an index into types
     * and can be passed to onItemClick(Context, int).
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the inflated header view, or null when there are no entries.
     */
    public interface OnHeadLoadListener {
        void onLoaded(View view);
    }

    /**
     * The pager adapter captures the listener when initView runs after the reply, so for several
     * entries it must be set before that point; the single-image case reads it at click time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
