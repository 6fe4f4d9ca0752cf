/*
 * Plays short sounds for VoiceTorialActivity through one SoundPool on the music stream. initSound
 * resolves each sound name by reflection to an int field of GameResources.Sounds, loads each name
 * once and maps the name to its sample id in soundPoolMap. inited stays false while any load is
 * pending. playSoundInActive looks the name up in that map, so initSound must run for a name
 * before it is played; free releases the pool.
 */
package ne.sc.scadj.voiceTutorial;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;

import ne.sc.scadj.GameResources;

public class GameSound {
	/**
	 * Callers should wait for true before playing; every initSound call sets it back to false.
	 */
	public boolean inited = false;
	// loads started and not yet complete, over all initSound calls
	private int pendingLoads = 0;
	/**
	 * Playback volume in percent; playSoundInActive divides it by 100.
	 */
	public int vol = 100;
	public int gvolume = 8;
	SoundPool soundPool;
	public AudioManager mgr;
	HashMap<String, Integer> soundPoolMap;
	/**
	 * Per-name flag: initSound sets 0 and playSoundInActive sets 1.
	 */
	HashMap<String, Integer> soundPlaying;
	public int current_stream = 0;
	VoiceTorialActivity activity;

	public GameSound(VoiceTorialActivity activity) {
		this.activity = activity;
		mgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Allows up to 100 simultaneous streams on the music stream, and the activity's volume
		// keys then adjust that same stream.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPoolMap = new HashMap<String, Integer>();
		soundPlaying = new HashMap<String, Integer>();
	}

	public void initSound(String sname[]) {
		inited = false;
		for (String i : sname) {
			// 初始化音频
			int tmp = -1;
			try {
				// The name must match a public int field of GameResources.Sounds; that field's
				// value is the resource id passed to load.
				Field f = GameResources.Sounds.class.getField(i);
				tmp = f.getInt(new GameResources.Sounds());
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// 如果没有把声音加载到容器中 则加入容器
			if (!soundPoolMap.containsKey(i)) {
				soundPoolMap.put(i, soundPool.load(activity, tmp, 1));
				// Only new names count toward pendingLoads, so a repeated name is neither reloaded
				// nor waited for.
				pendingLoads++;
			}
			soundPlaying.put(i, 0);
		}
		// If every name was already loaded and nothing is pending, no completion callback will
		// arrive, so inited is set here.
		if (pendingLoads == 0) {
			inited = true;
		}
		// The listener fires for each finished sample, so inited turns true once every new load
		// has completed.
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool arg0, int arg1,
							int arg2) {
						if (--pendingLoads <= 0) {
							inited = true;
						}
					}
				});
	}

	/**
	 * Single-name form, with the same reflection lookup, duplicate check and pending count as the
	 * array form.
	 */
	public void initSound(String sname) {

		inited = false;
		int tmp = -1;
		try {
			Field f = GameResources.Sounds.class.getField(sname);
			tmp = f.getInt(new GameResources.Sounds());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (!soundPoolMap.containsKey(sname)) {
			soundPoolMap.put(sname, soundPool.load(activity, tmp, 1));
			pendingLoads++;
		}
		soundPlaying.put(sname, 0);
		if (pendingLoads == 0) {
			inited = true;
		}
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool arg0, int arg1,
							int arg2) {
						if (--pendingLoads <= 0) {
							inited = true;
						}
					}
				});
	}

	public void playSoundInActive(String sname, int loops) {
		float streamVolumeCurrent = (float) mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = (float) mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With the default vol of 100 this gives 1.0.
		float volumeReal = (float) (vol / 100.0);
		// Plays at priority 100 and rate 1, and passes loops to SoundPool unchanged (0 plays
		// once). If the name was never initialised, get returns null and unboxing it throws a
		// NullPointerException.
		current_stream = soundPool.play(soundPoolMap.get(sname), volumeReal,
				volumeReal, 100, loops, 1f);
		soundPool.setVolume(current_stream, volumeReal, volumeReal);
		soundPlaying.put(sname, 1);
	}

	/**
	 * After release the pool and its samples can no longer be used.
	 */
	public void free() {
		soundPool.release();
	}
}
