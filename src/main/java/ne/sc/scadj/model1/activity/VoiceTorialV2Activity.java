/*
 * Plays a training's scripted steps as a timed tutorial: each step's sounds play, its image shows
 * in a popup, and a background timer counts the step down before moving to the next one. Script
 * start times arrive as second counts and are rewritten to mm:ss once at startup, and a step's
 * duration is the gap between its start and the next step's start. The timer thread and the main
 * thread share currentIndex, remainingSeconds, elapsedSeconds and the playing flag. The thread
 * reaches the UI only through handler messages 1 (refresh labels), 2 (next step) and 3 (finished).
 * Playback state is held twice, in playing for the thread and in the play button's tag for
 * isPlaying; resetPlayButton and togglePlay set both together.
 */
package ne.sc.scadj.model1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.beans.Script;
import ne.sc.scadj.beans.TrainingBean;
import ne.sc.scadj.game.play.GameItemAdapter;
import ne.sc.scadj.game.play.PopupHelper;
import ne.sc.scadj.game.play.SoundManager;
import ne.sc.scadj.game.play.callback.LoadCallback;
import ne.sc.scadj.util.ViewUtil;

public class VoiceTorialV2Activity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnTouchListener, LoadCallback {
    /**
     * Index into scripts of the step being played or selected; written on the main thread and read
     * by the timer thread.
     */
    private int currentIndex = 0;// 当前选择的执行步骤
    /**
     * Seconds left in the current step; set by PlaybackTimer's constructor and by
     * updateTimeDisplay, counted down by the timer and shown in countView.
     */
    private int remainingSeconds = 0;// 剩余的秒
    /**
     * Loop condition of PlaybackTimer; clearing it ends the running timer loop at its next check.
     */
    private boolean playing = false;
    private List<Script> scripts = null;// 脚本对象
    private Button playButton;// 播放按钮
    private PopupHelper player;// 播放的对话框
    private TextView backView;// 返回标题按钮
    private TextView timeView;// 显示时间
    /**
     * Seconds from the start of the whole tutorial, not of the step, because updateTimeDisplay
     * seeds it with the step's start time; updateTimeLabels shows it as mm : ss.
     */
    private int elapsedSeconds;// 已经执行的时间
    private TextView countView;// 剩余的秒数
    private ListView listView;// 步骤介绍列表
    /**
     * This is 982 ms per tick; on every step but the last each tick counts as one second, while on
     * the last step the 982 ms are added to elapsedMillis as they are.
     */
    private final int TICK_INTERVAL = 500 * 2 - 18;// 计时间隔（毫秒）
    /**
     * -1 means nothing is selected; onItemClick uses this to skip scrolling again when the same
     * row is tapped twice.
     */
    private int lastSelected = -1;// 上次选择的列表条目
    private View loadingView;
    private TrainingBean training;
    private int visibleCount;// list列表中显示的条目数
    /**
     * When false, togglePlay does not scroll to the step it starts; a row tap clears it and a
     * vertical drag sets it again.
     */
    private boolean autoScroll = true;// 列表自动滚动默认是true
    private int touchDownY = 0;// 滑动,滑动开始的Y坐标
    private int touchY = 0;// 滑动中的Y坐标
    /**
     * Pixels above the list (visible frame top, header height and 20 dp), subtracted when
     * scrollToPosition places a row near mid-screen.
     */
    private float scrollOffset = 0.0F;// 列表滚动的偏移量
    private DisplayImageOptions imageOptions;// 图片显示配置
    private GameItemAdapter scriptAdapter;// 游戏说明的列表适配器

    /**
     * Requires a TrainingBean extra named trainingBean whose script list is non-null, because
     * initViews and the sound preload both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_game_v2);

        // 图片显示配置
        DisplayImageOptions.Builder localBuilder1 = new DisplayImageOptions.Builder();
        this.imageOptions = localBuilder1.showImageOnLoading(R.drawable.arms_relative_pic_loading)
                .showImageForEmptyUri(R.drawable.arms_relative_pic_loading)
                .showImageOnFail(R.drawable.arms_relative_pic_loading)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)// 格式降低图片的质量
                .build();

        Intent intent = getIntent();
        training = (TrainingBean) intent.getSerializableExtra("trainingBean");//获取训练对象
        scripts = training.getScript();// 获取脚本对象

        // initViews registers this activity as the SoundManager listener, so the listener is in
        // place before preload starts.
        initViews();// 初始化控件

        // 启用资源加载
        SoundManager.getInstance().preload(this.getApplicationContext(), scripts,
                training.getType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the adapter is what stops background work: the timer thread breaks out when it
        // sees a null adapter, and the handler drops any message that arrives afterwards.
        listView = null;
        scriptAdapter = null;
        playing = false;

        player.dismiss();
        finish();
        System.gc();
    }

    /**
     * resetPlayButton runs before any click listener is set, so the button's tag is never null
     * when isPlaying casts and compares it.
     */
    private void initViews() {
        // 设置声音加载的回调
        SoundManager.getInstance().setListener(this);

        loadingView = (RelativeLayout) findViewById(R.id.add_loading);// 加载条布局
        // While shown, the clickable overlay takes taps that would otherwise reach the views under
        // it; onLoadFinished clears this.
        loadingView.setClickable(true);
        ImageView loadingIcon = (ImageView) findViewById(R.id.add_loading_turn);//加载的动画图标
        TextView title = (TextView) findViewById(R.id.game_title);//标题
        title.setText(training.getName());//替换标题

        listView = (ListView) findViewById(R.id.lv);//步骤列表
        playButton = (Button) findViewById(R.id.main_button_play);//开始按钮
        backView = (TextView) findViewById(R.id.game_v2_back);//返回按钮
        timeView = (TextView) findViewById(R.id.main_time);//时间数
        countView = (TextView) findViewById(R.id.main_count);//剩余的秒数

        this.player = PopupHelper.getInstance();
        // PopupHelper is a shared instance, so it is initialised again with this activity each
        // time the screen is created.
        player.init(this);

        resetPlayButton();
        // Runs before the adapter is created, so the list it receives already holds mm:ss times,
        // which later code splits on ':'.
        formatScriptTimes(scripts);//时间转换
        scriptAdapter = new GameItemAdapter(this, scripts, imageOptions);

        listView.setAdapter(scriptAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        playButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        // 设置加载的动画
        startLoadingAnimation(loadingIcon);
    }

    /**
     * 把秒数转换成 mm:ss 格式
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(String seconds) {
        if (seconds != null && seconds.length() != 0) {
            // The seconds are treated as epoch milliseconds and only minutes and seconds are
            // printed (in UTC): "125" becomes "02:05". An hour or more wraps, because the hour is not
            // shown. Non-numeric text throws NumberFormatException.
            Date date = new Date(Integer.parseInt(seconds) * 1000);
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return format.format(date);
        }
        return "";
    }

    /**
     * 转换所有脚本的时间
     */
    private void formatScriptTimes(List<Script> list) {
        // Mutates the scripts in place: "70" becomes "01:10", and a null or empty time becomes an
        // empty string.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTime(formatTime(list.get(i).getTime()));
        }
    }

    private void startLoadingAnimation(ImageView loadingIcon) {
        Animation animation = AnimationUtils.
                loadAnimation(this, R.anim.loading_rotate);
        loadingIcon.startAnimation(animation);
    }

    /**
     * 声音加载完毕后回调接口
     */
    @Override
    public void onLoadFinished(boolean success) {
        // The overlay is removed whether or not loading succeeded, so the screen is not left blocked.
        loadingView.setClickable(false);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Stops playback: shows the play icon, clears playing so the timer loop exits, and tags the
     * button stop so isPlaying returns false.
     */
    private void resetPlayButton() {
        playButton.setBackgroundResource(R.drawable.button_play);
        playing = false;
        playButton.setTag("stop");
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops playback, so the timer loop exits instead of advancing steps
        // while the screen is not visible.
        super.onStop();
        resetPlayButton();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus change measures the row count; later changes keep that value.
        if (visibleCount == 0) {
            //计算list显示的条目数
            visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        }

        // Recomputed on every focus change, since the visible frame and the header's measured
        // height are only valid after layout.
        updateScrollOffset();//计算滑动的偏移量
    }

    /**
     * 计算并更新滚动偏移量
     */
    private void updateScrollOffset() {
        Rect rect = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);

        int decorTop = rect.top;//获取decorView距屏幕顶部的距离
        int titleHeight = findViewById(R.id.main_relayout).getMeasuredHeight();// 获取头部控件的高度
        float marginHeight = ViewUtil.dpToPx(20.0F);//额外留出的间距

        // Example: a visible frame top of 60 px, a 150 px header and 20 dp at 3x density (60 px)
        // give 270.
        scrollOffset = titleHeight + decorTop + marginHeight; //计算滚动的偏移量
    }


    /**
     * 滑动到指定位置
     *
     * @param selectedIndex 滑动到的位置
     */
    public void scrollToPosition(int selectedIndex) {
        // Row 0 goes flush to the top; any other row is placed deviceHeight / 2 - scrollOffset
        // below the list's top, e.g. 1920 / 2 - 270 = 690 px.
        if (selectedIndex != 0) {
            int deviceHeight = ViewUtil.getDisplayMetrics().heightPixels;// 获取屏幕高度
            int scrollDistance = deviceHeight / 2 - (int) scrollOffset;// 获取滚动的距离

            // 异步方式滚动到某条，带到顶部间距
            listView.smoothScrollToPositionFromTop(selectedIndex, scrollDistance);
        } else {
            listView.smoothScrollToPositionFromTop(selectedIndex, 0);
        }
    }

    /**
     * 根据开始时间和结束时间,计算总时长,单位是秒
     */
    public int calculateDuration(int position) {
        String startTime = scriptAdapter.getTime(position);// 获取该脚本的开始时间
        String endTime = scriptAdapter.getNextTime(position);// 获取下一个脚本的开始时间,就是上一个脚本的结束时间

        // A null start or next time gives 0; PlaybackTimer then returns at its first count on a
        // step that is not the last.
        if (startTime != null && endTime != null) {
            String[] startTimes = startTime.split(":");//按：分割字符为(分、秒)的字符数组
            String[] endTimes = endTime.split(":");//按：分割字符为(分、秒)的字符数组
            int min = Integer.parseInt(endTimes[1]) - Integer.parseInt(startTimes[1]);//秒数差
            int second = Integer.parseInt(endTimes[0]) - Integer.parseInt(startTimes[0]);//分钟差
            // Example with the mm:ss times from formatTime: start 01:10 and next 02:05 give (2 -
            // 1) * 60 + (5 - 10) = 55 seconds.
            int seconds = second * 60 + min;//总时长
            return seconds;
        }

        return 0;
    }


    /**
     * 用于计时
     */
    class PlaybackTimer implements Runnable {
        /**
         * Milliseconds played on the last step only, compared against SoundManager's total
         * duration to decide when playback ends.
         */
        private long elapsedMillis = 0;// 持续播放的时间

        /**
         * The constructor runs on the calling thread, so remainingSeconds is reset before the new
         * thread starts.
         */
        public PlaybackTimer(int duration) {
            remainingSeconds = duration;//当前脚本的持续时间
        }

        @Override
        public void run() {
            // Locking on the class lets only one timer loop run at a time; a timer started while
            // another is still looping waits until that one returns or breaks.
            synchronized (VoiceTorialV2Activity.class) {

                while (playing) {
                    // 通知主线程更新文本框
                    handler.sendEmptyMessage(1);
                    // 线程休眠
                    try {
                        Thread.sleep(TICK_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged, and the loop carries on counting.
                        e.printStackTrace();
                    }
                    GameItemAdapter adapter = scriptAdapter;
                    // onDestroy nulls the adapter, which ends this loop once the screen is gone.
                    if (adapter == null) break;//列表如果退出
                    if (currentIndex != (adapter.size() - 1)) {// 不是最后一条时按秒计时
                        if (remainingSeconds <= 0) {//如果当前数字小于零就取消（此判断必须在做减法前面）
                            return;
                        }
                        remainingSeconds--;// 减少1秒
                        elapsedSeconds++;// 增加1秒
                    } else {
                        // On the last step the countdown is not used; playback ends when the
                        // summed ticks reach the total sound duration, and message 3 resets the
                        // screen.
                        elapsedMillis += TICK_INTERVAL;

                        long totalDuration = SoundManager.getInstance().getTotalDuration();
                        if (elapsedMillis >= totalDuration) {// 达到音频总时长时结束
                            handler.sendEmptyMessage(3);
                            return;
                        }
                    }
                    // 如果时间已经到了，并且当前是播放状态
                    if (remainingSeconds == 0 && isPlaying() && currentIndex != (adapter.size() - 1)) {
                        // 通知主线程切换下一个播放的脚本步骤，最后一条不执行
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }
    }

    /**
     * 刷新时间
     */
    private void updateTimeLabels() {
        // countView shows the raw number of remaining seconds.
        countView.setText(remainingSeconds + "");
        String minutes;
        // Pads to two digits with spaces around the colon, e.g. 5 gives "00 : 05" and 125 gives
        // "02 : 05".
        if (elapsedSeconds < 60) {
            if (elapsedSeconds < 10) {
                minutes = "00 : 0" + elapsedSeconds;
            } else {
                minutes = "00 : " + elapsedSeconds + "";
            }
        } else {
            String seconds;
            if ((elapsedSeconds % 60) < 10) {
                seconds = 0 + "" + (elapsedSeconds % 60);
            } else {
                seconds = (elapsedSeconds % 60) + "";
            }
            if (elapsedSeconds / 60 < 10) {
                minutes = 0 + "" + (elapsedSeconds / 60) + " : " + seconds;
            } else {
                minutes = (elapsedSeconds / 60) + "" + " : " + seconds;
            }
        }
        timeView.setText(minutes);
    }

    /**
     * 主线程更新显示
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (scriptAdapter == null) return;// the screen was left
            // The handler is built on the main thread with no looper given, so these messages run
            // there and may touch views; PlaybackTimer sends what values 1, 2 and 3.
            switch (msg.what) {
                case 1:// 刷新时间
                    updateTimeLabels();
                    break;

                case 2:// 切换下一条脚本播放
                    // 当不是最后一个条目,并且播放声音是true,滚动到下一个条目,并且播放该语音
                    if (currentIndex != (scriptAdapter.size() - 1) && isPlaying()) {
                        currentIndex++;

                        updateAdapterSelection(currentIndex);// 更新介绍列表选中条目
                        scrollToPosition(currentIndex);// 列表滚动到指定位置
                        // playCurrent starts the new step's sounds and a fresh PlaybackTimer for
                        // it.
                        playCurrent();// 播放当前条目
                    }
                    break;

                case 3:// 播放结束
                    // Returns to the first step with nothing highlighted, so the next play starts
                    // from the top.
                    currentIndex = 0;
                    resetPlayButton();// 重置播放按钮为播放状态
                    scrollToPosition(0);// 列表滚动到指定位置
                    updateAdapterSelection(-1);// 更新介绍列表选中条目为-1，清除选中条目
                    break;
            }
        }
    };

    /**
     * 更改介绍列表选中条目
     */
    private void updateAdapterSelection(int index) {
        // An index of -1 clears the highlight; notifyDataSetChanged redraws the rows so the change
        // shows.
        scriptAdapter.setSelectedIndex(index);
        scriptAdapter.notifyDataSetChanged();
    }

    /**
     * item 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Taps past the adapter's count and taps after onDestroy are ignored.
        if (scriptAdapter == null || position >= scriptAdapter.getCount()) {
            //当scriptAdapter为空或者点击指定数如果超过可显示的list数
            return;
        }

        // Tapping a row always stops playback first; pressing play then resumes from this row.
        resetPlayButton();//关闭播放
        currentIndex = position;//将点击的指定数赋值
        // 如果选择的是不同条目，滚动到指定位置，相同就不滚动了
        if (lastSelected != position) {
            lastSelected = position; //将点击的条目数赋值给最后选中的条目数
            updateAdapterSelection(position);//刷新集合
            scrollToPosition(currentIndex);//定位到当前选中的条目
        }
        autoScroll = false;//不开启自动滚动

        // 刷新显示时间
        updateTimeDisplay(position);//刷新时间
    }

    /**
     * 刷新时间
     */
    public void updateTimeDisplay(int position) {
        // Shows the step's start time and sets remainingSeconds to the gap until the next start
        // and elapsedSeconds to the start, e.g. 01:10 followed by 02:05 gives 55 and 70.
        String time = scriptAdapter.getTime(position);// 当前的脚本开始时间
        String nextTime = scriptAdapter.getNextTime(position);// 下一条脚本的开始时间

        // With an empty time both counters go to zero, while timeView keeps its previous text.
        if (time == null || time.length() == 0) {//判断如果时间为空
            remainingSeconds = 0;
            countView.setText("0");

            elapsedSeconds = 0;
            return;
        }

        // With no next time there is no countdown: elapsed becomes the step's start time and 0
        // seconds remain.
        if (nextTime == null) {
            String[] tmp = time.split(":");//时间分割为（分钟、秒）
            timeView.setText(tmp[0] + " : " + tmp[1]);

            String[] tmp1 = time.split(":");//时间分割为（分钟、秒）
            int second = Integer.parseInt(tmp1[0].trim());//分钟
            int elapseSeconds = second * 60 + Integer.parseInt(tmp1[1].trim());//分钟转成秒加上后面的秒

            elapsedSeconds = elapseSeconds;//替换进度
            countView.setText("0");
            return;
        }

        String[] tmp = time.split(":");//时间分割为（分钟、秒）
        timeView.setText(tmp[0] + " : " + tmp[1]);

        String[] remainingTmp = nextTime.split(":");//时间分割为（分钟、秒）
        int remSecond = Integer.parseInt(remainingTmp[0].trim()) - Integer.parseInt(tmp[0]);//剩余的分钟
        int remSeconds = (remSecond * 60) + Integer.parseInt(remainingTmp[1]) - Integer.parseInt(tmp[1]);//（分钟转换成秒）剩余时间总计

        int elapseSeconds = (Integer.parseInt(tmp[0])) * 60 + Integer.parseInt(tmp[1]);//已经花费的时间
        remainingSeconds = remSeconds;//剩余时间
        elapsedSeconds = elapseSeconds;
        countView.setText(remSeconds + "");//剩余多少秒
    }

    /**
     * 返回和开始事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_button_play:
                togglePlay();// 切换当前播放状态
                break;

            case R.id.game_v2_back:
                exit();
                break;
        }
    }

    /**
     * 设置返回按钮
     */
    private void exit() {
        finish();// 关闭本activity
    }


    /**
     * 启动声音
     */
    private void togglePlay() {
        // playing is set to true before playCurrent starts the timer thread so the loop runs; the
        // tag becomes play only at the end of this branch.
        if (isPlaying()) {//播放状态修改
            playButton.setBackgroundResource(R.drawable.button_play);//图标修改
            playing = false;
            playButton.setTag("stop");
        } else {
            playing = true;
            playButton.setBackgroundResource(R.drawable.button_stop);
            updateAdapterSelection(currentIndex);//刷新列表
            playCurrent();//播放声音
            // Sets elapsedSeconds to the step's start time, so the clock resumes from this step
            // rather than from zero.
            updateTimeDisplay(currentIndex);//刷新当前时间
            // 播放后的自动滚动，如果手动滚动就不继续配合声音播放了。
            if (autoScroll) {
                scrollToPosition(currentIndex);
            }

            playButton.setTag("play");
        }
    }

    /**
     * 播放当前步骤
     */
    private void playCurrent() {
        // The popup shows the step's image and its shortcut key; dismissLater is called once the
        // timer has been started.
        player.show(scripts.get(currentIndex).getImg_url(), "快捷键：" + (scriptAdapter.getShortcutKey(currentIndex)), imageOptions);

        // The last step plays its own sounds followed by a sound named by the training's type, the
        // same value given to preload.
        if (currentIndex == (scripts.size() - 1)) {// 最后一条

            //提示声音继续添加
            List<String> addExtraSounds = new ArrayList<>();
            addExtraSounds.addAll(scripts.get(currentIndex).getSound());
            addExtraSounds.add(training.getType());

            SoundManager.getInstance().playSounds(addExtraSounds);
        } else {
            SoundManager.getInstance().playSounds(scripts.get(currentIndex).getSound());
        }

        // 启动计时线程
        new Thread(new PlaybackTimer(calculateDuration(currentIndex))).start();
        player.dismissLater();

    }

    /**
     * 当前是否处于播放状态
     */
    private boolean isPlaying() {
        // Reads the button tag, not the playing field; the tag is set by resetPlayButton and
        // togglePlay.
        if (((String) playButton.getTag()).equals("play")) {
            return true;
        }
        return false;
    }

    /**
     * 滑动按下和移动事件监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Down records the start Y; a move more than 20 px away clears the selection, stops
        // playback and turns auto-scroll back on. Returning false leaves the touch to the
        // ListView, so it still scrolls and handles row clicks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:// 移动中
                touchY = (int) event.getY();// 刷新实时位置
                // 是不是上下移动20个像素距离以上
                if (Math.abs(touchY - touchDownY) > 20) {
                    updateAdapterSelection(-1);
                    resetPlayButton();// 重置按钮的状态
                    lastSelected = -1;// 去除最近选中的
                    autoScroll = true;
                }
                break;

            case MotionEvent.ACTION_DOWN:// 按下
                touchDownY = (int) event.getY();
                break;
        }
        return false;
    }

}
