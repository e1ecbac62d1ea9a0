/*
 * Loads a fixed set of raw audio clips into a SoundPool and plays them by resource id, but only
 * while the user's sound-effects preference is on. The constructor reads the default preferences,
 * creates the pool, records the current music-stream volume and loads the clips chosen by the load
 * type. soundPoolMap links each resource id to the sample id that SoundPool.load returned. After
 * close() clears that map, play returns without making a sound.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.ali.painting.R;

import java.util.HashMap;

public class SoundsMgr 
{

	private Context sContext; 
	public SoundPool soundPool;
	/**
	 * Keys are R.raw resource ids and values are the sample ids from SoundPool.load, so play can
	 * take the resource id it was given and find the sample id.
	 */
	private HashMap soundPoolMap; 
	public AudioManager mgr;
	/**
	 * Read once in initSounds, so later changes to the device volume do not reach play.
	 */
	public int streamVolume;
	/**
	 * Chooses the clip set in loadSfx. SYSHELP_ACTIVITY and any value other than the two handled
	 * cases load no clips.
	 */
	private int loadType = 0;
	public static final int LOGIN_ACTIVITY = 1;
	public static final int DRAW_ACTIVITY = 2;
	public static final int SYSHELP_ACTIVITY = 3;
	private SharedPreferences mSettings; 
	
	/** Constructor * */
	public SoundsMgr(Context context,int loadtype)
	{
		sContext = context ; 
		loadType = loadtype ;
		mSettings = PreferenceManager.getDefaultSharedPreferences(sContext);
		initSounds();
	}
	
	private void initSounds() 
	{
		// Allows up to 100 sounds at once on the music stream.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 10);
		soundPoolMap = new HashMap();
		mgr = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		loadSfx();
	}
	
	private void loadSfx()
	{
		switch(loadType)
		{
			case LOGIN_ACTIVITY:
				// The last argument is the load priority passed to SoundPool.
				soundPoolMap.put(R.raw.papa, soundPool.load(sContext, R.raw.papa, 2));
				soundPoolMap.put(R.raw.flower, soundPool.load(sContext, R.raw.flower, 2));
				break;
			case DRAW_ACTIVITY:
				soundPoolMap.put(R.raw.soundstart1, soundPool.load(sContext, R.raw.soundstart1, 1));
				soundPoolMap.put(R.raw.papa, soundPool.load(sContext, R.raw.papa, 2));
				soundPoolMap.put(R.raw.kuaimen, soundPool.load(sContext, R.raw.kuaimen, 2));
				soundPoolMap.put(R.raw.open_note, soundPool.load(sContext, R.raw.open_note, 2));
				soundPoolMap.put(R.raw.bianbian, soundPool.load(sContext, R.raw.bianbian, 2));
				break;
		}
	}
	
	/**
	 * Clears the map and releases the pool. After this, play stops at its null check on the map.
	 */
	public void close()
	{
		if( soundPoolMap != null){
			soundPoolMap.clear() ; 
			soundPoolMap = null ; 
		}
		if( soundPool != null){
			soundPool.release() ;
			soundPool = null ; 
		}
		if( sContext != null){
			sContext = null ; 
		}
	}
	
	
	public void play(int sound ,int uLoop) 
	{
		// The preference is read on every call, so switching it takes effect at once. It defaults
		// to true when unset.
		boolean isSoundEffect = mSettings.getBoolean("sount_effects", true);
		if( soundPoolMap == null)
			return ; 
		if( isSoundEffect )
		{
			// Expects sound to be one of the resource ids loaded for this load type.
			int soundID = (Integer) soundPoolMap.get(sound);
			if(soundPool == null)
				soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
			// uLoop is the SoundPool loop count: 0 plays once, and -1 repeats until stopped. The
			// rate of 1 is normal speed.
			soundPool.play(soundID, streamVolume, streamVolume, 1, uLoop, 1);
		}
	}

}
