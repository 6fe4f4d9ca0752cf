/*
 * Preloads the raw sounds named by a list of Scripts into a SoundPool, records each sound's
 * length, and plays a sequence of names one after another on a background thread. preload creates
 * the pool with init and then runs loadSounds on a new thread. loadSounds deduplicates the names,
 * has two executor tasks load halves of them and count down a shared latch, then loads the tip
 * sound and computes the last script's total length. The soundIds and soundDurations maps, keyed
 * by file name, are shared by the loaders and by SoundPlayer. release frees the pool and clears
 * the singleton, so the next getInstance builds a fresh manager.
 */
package ne.sc.scadj.game.play;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.Script;
import ne.sc.scadj.game.play.callback.LoadCallback;

public class SoundManager implements SoundPool.OnLoadCompleteListener {
    private Context context;
    private long totalDuration;
    private LoadCallback listener;
    private SoundPool soundPool;
    /**
     * Set once both loader tasks have finished. onLoadComplete reports to the listener only after
     * this is true.
     */
    public boolean loaded = false;
    /**
     * The pool plays at most two streams at the same time.
     */
    private int maxStreams = 2;
    private MediaPlayer player = null;
    private static SoundManager instance;
    private HashMap<String, Integer> soundIds = new HashMap<>();
    private HashMap<String, Long> soundDurations = new HashMap<>();
    /**
     * Counted down once by each of the two SoundLoader tasks; loadSounds waits on it.
     */
    final CountDownLatch latch = new CountDownLatch(2);
    final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Does nothing before init has created the pool. Entries are keyed by file name, and a
     * repeated name overwrites its entry. Synchronized: both loader threads write the same maps.
     */
    private synchronized void loadSound(Context context, String filename, HashMap<String, Integer> table, HashMap<String, Long> map) {
        if (soundPool == null) return;

        int id = getResourceId(context, filename);
        // SoundPool.load returns the sample id at once while decoding continues, and
        // onLoadComplete fires when a sample is ready.
        Integer soundId = soundPool.load(context, id, 1);
        Long duration = getDuration(id);

        table.put(filename, soundId);
        map.put(filename, duration);
    }

    public static SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    /**
     * Sums the length of each of the script's sounds plus the tip; names with no resource count as
     * 0. Sounds of 1200 ms and 800 ms plus a 500 ms tip give 2500.
     */
    private long computeDuration(Context context, Script data, String tip) {
        long duration = 0;
        for (String s : data.getSound()) {
            int id = getResourceId(context, s);
            duration += getDuration(id);
        }

        duration += getDuration(getResourceId(context, tip));
        return duration;
    }

    /**
     * Falls back to R.raw.empty when there is no context or no such sound, and getDuration
     * treats that id as zero length.
     */
    private int getResourceId(Context context, String name) {
        if (context != null) {
            try {
                Resources resources = context.getResources();
                int id = resources.getIdentifier(name, "raw", context.getPackageName());
                return id == 0 ? R.raw.empty : id;
            } catch (Exception e) {
                return R.raw.empty;
            }
        } else {
            return R.raw.empty;
        }
    }

    /**
     * Keeps first-seen order and skips null scripts and null sound lists. The tip is appended last
     * only if it is not already present, and loadSounds relies on that position to split it off.
     */
    private ArrayList<String> collectSounds(List<Script> data, String tip) {
        // 收集脚本里的sound列表
        ArrayList<String> sounds = new ArrayList<>();
        if (data != null) {
            for (Script s : data) {
                if (s == null || s.getSound() == null) continue;
                for (String n : s.getSound()) {
                    if (!sounds.contains(n))
                        sounds.add(n);
                }
            }
        }
        if (tip != null && !sounds.contains(tip))
            sounds.add(tip);

        return sounds;
    }

    class SoundPlayer implements Runnable {
        private List<String> names;

        public SoundPlayer(List<String> names) {
            this.names = names;
        }

        @Override
        public void run() {
            if (names != null) {
                for (int i = 0; i < names.size(); i++) {
                    String key = names.get(i);
                    // The sequence stops at the first name that is empty or not loaded, and the
                    // names after it are not played.
                    if (key == null || key.equals("")) return;
                    if (soundPool == null || soundIds == null || !soundIds.containsKey(key)) return;

                    Integer soundId = soundIds.get(key);
                    if (soundId == null) return;

                    // Plays at full volume on both channels, priority 1, with no loop and at
                    // normal speed.
                    soundPool.play(soundId, 1f, 1f, 1, 0, 1.0f);

                    try {
                        // 等待播放完成
                        if (names.size() != 0 && soundDurations != null && soundDurations.containsKey(key) && soundDurations.get(key) > 0) {
                            // Sleeping for the sound's length makes the next name start after this
                            // one ends; a sound of unknown or zero length gets no wait.
                            Thread.sleep(soundDurations.get(key));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            instance = null;
            executor.shutdown();
        }
    }

    /**
     * Builds a short-lived MediaPlayer only to read the length in milliseconds, using the context
     * stored by init. Any failure, including a player that could not be created, yields 0.
     */
    public long getDuration(int id) {
        if (id == R.raw.empty) return 0;

        player = MediaPlayer.create(context, id);
        long duration = 0;
        try {
            int playerDuration = player.getDuration();
            player.release();
            duration = playerDuration;
        } catch (Exception e) {
        }
        return duration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void init(Context context) {
        this.context = context;
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int i, int i1) {
        if (loaded && listener != null)
            listener.onLoadFinished(loaded);
    }

    public void preload(Context context, final List<Script> data, final String tip) {
        init(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSounds(data, tip);
            }
        }).start();
    }

    /**
     * Blocks its thread until both loaders have counted down, which is why preload runs it off the
     * calling thread.
     */
    public void loadSounds(List<Script> data, String tip) {
        ArrayList<String> names = collectSounds(data, tip);
        // Splits the names between the two pool threads. With 5 names, half is 2, so loader1 takes
        // indices 0 to 1 and loader2 takes 2 to 4, less a tip that collectSounds added last. The
        // tip is loaded on its own afterwards.
        int half = names.size() / 2;
        int end = tip != null && names.size() > 0 && tip.equals(names.get(names.size() - 1)) ? names.size() - 1 : names.size();
        SoundLoader loader1 = new SoundLoader(names.subList(0, half));
        SoundLoader loader2 = new SoundLoader(names.subList(half, end));

        executor.execute(loader1);
        executor.execute(loader2);
        try {
            latch.await();
            loaded = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The total covers only the last script's sounds plus the tip.
        if (data != null && data.size() > 0)
            totalDuration = computeDuration(context, data.get(data.size() - 1), tip);
        loadSound(context, tip, soundIds, soundDurations);

        loaded = true;
    }

    public void playSounds(List<String> names) {
        // Each call starts its own thread, so two calls play their sequences at the same time.
        Thread thread = new Thread(new SoundPlayer(names));
        thread.start();
    }

    public class SoundLoader implements Runnable {
        private List<String> names;

        public SoundLoader(List<String> names) {
            this.names = names;
        }

        @Override
        public void run() {
            for (String name : names) {
                loadSound(context, name, soundIds, soundDurations);
            }
            latch.countDown();
        }
    }
}
