/*
 * Loads thirteen raw piano sounds (eight white keys, five black keys) into a caller-supplied
 * SoundPool at construction. It keeps a map from resource id to pool sound id. play looks a
 * resource id up and plays it at the fixed stream volume, unless the sound-effects preference is
 * turned off.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.ali.painting.R;

import java.util.HashMap;

public class PianoSounds{

	/**
	 * Keys are R.raw resource ids and values are the sound ids returned by SoundPool.load; the map
	 * is raw, so play casts the value back to Integer.
	 */
	private HashMap soundPoolMap;
	
	private Context sContext;
	private SoundPool soundPool;
	private int streamVolume;
	private SharedPreferences mSettings;
	
	public static final int LOGIN_ACTIVITY = 1;
    public static final int DRAW_ACTIVITY = 2;
    public static final int SYSHELP_ACTIVITY = 3;
	
    public PianoSounds(Context c, SoundPool soundPool, int streamVolume){
    	this.sContext = c;
		mSettings = PreferenceManager.getDefaultSharedPreferences(sContext);
    	this.soundPool = soundPool;
    	this.streamVolume = streamVolume;
    	
		soundPoolMap = new HashMap();
    
		initSounds();
    }
	
	private void initSounds() { 
		loadSfx();
	}
	
	/**
	 * Each sound is loaded with priority 2. When the pool is null nothing is loaded and the map
	 * stays empty.
	 */
	private void loadSfx() {
		if(soundPool!=null){
			soundPoolMap.put(R.raw.white1, soundPool.load(sContext, R.raw.white1, 2));
			soundPoolMap.put(R.raw.white2, soundPool.load(sContext, R.raw.white2, 2));
			soundPoolMap.put(R.raw.white3, soundPool.load(sContext, R.raw.white3, 2));
			soundPoolMap.put(R.raw.white4, soundPool.load(sContext, R.raw.white4, 2));
			soundPoolMap.put(R.raw.white5, soundPool.load(sContext, R.raw.white5, 2));
			soundPoolMap.put(R.raw.white6, soundPool.load(sContext, R.raw.white6, 2));
			soundPoolMap.put(R.raw.white7, soundPool.load(sContext, R.raw.white7, 2));
			soundPoolMap.put(R.raw.white8, soundPool.load(sContext, R.raw.white8, 2));
			soundPoolMap.put(R.raw.black1, soundPool.load(sContext, R.raw.black1, 2));
			soundPoolMap.put(R.raw.black2, soundPool.load(sContext, R.raw.black2, 2));
			soundPoolMap.put(R.raw.black3, soundPool.load(sContext, R.raw.black3, 2));
			soundPoolMap.put(R.raw.black4, soundPool.load(sContext, R.raw.black4, 2));
			soundPoolMap.put(R.raw.black5, soundPool.load(sContext, R.raw.black5, 2));
		}
	}
	
	/**
	 * Precondition: sID must be one of the thirteen R.raw keys, because any other id gets null
	 * from the map and unboxing it throws. uLoop goes straight to SoundPool, where 0 plays once
	 * and -1 loops forever.
	 */
	public void play(int sID, int uLoop) {
		// The preference key is read exactly as spelled, and it defaults to true, so sounds play
		// until the user switches them off.
		boolean isSoundEffect = mSettings.getBoolean("sount_effects", true);
		if (soundPoolMap != null && isSoundEffect) {
			int  i = (Integer) soundPoolMap.get(sID);
			soundPool.play(i, streamVolume, streamVolume, 1, uLoop, 1f);
		}
	}

}
