package com.dalrador.android.fcgeneral;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class that manages a sound pool.
 */
public class FCSoundManager
{
	/**
	 * Should our sounds be active?
	 */
	public boolean m_soundEnabled;
	
	/**
	 * The number of active streams to allow in this instance.
	 */
	protected int m_maxStreams;
	/**
	 * Our android sound pool object.
	 */
	protected SoundPool m_soundPool;
	/**
	 * A map of sound ids to the resource ids of the sounds to be played.  Used in registerSoundPoolSounds().
	 */
	protected HashMap<Integer, Integer> m_resIdMap;
	/**
	 * A map of the usable soundId to their android soundpool id counterparts.
	 */
	protected HashMap<Integer, Integer> m_soundIdMap;
	/**
	 * The context used when we need to load in our sounds.
	 */
	protected Context m_context;
	/**
	 * A lock object to prevent simultaneous interaction with the soundpool.
	 */
	protected final Object m_soundLock = new Object();
	
	public FCSoundManager(
		Context context,
		int maxStreams)
	{
		m_context = context;
		m_maxStreams = maxStreams;
		m_resIdMap = new HashMap<Integer, Integer>();
		m_soundIdMap = new HashMap<Integer, Integer>();
		// The pool routes output through the music stream; 100 is passed as the
		// sample-rate-conversion quality argument.
		m_soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
		m_soundEnabled = true;

		// Called last so subclass overrides can call addSound() with both maps and the pool
		// already built. Sounds are only queued here; nothing is loaded until registerSounds()
		// runs.
		onAddSounds();
	}
	
	/**
	 * An event we should handle in the onPause() of the activity we are using this in.
	 */
	public void onPause()
	{
		synchronized (m_soundLock)
		{
			unregisterSounds();
		}
	}
	
	/**
	 * An event we should handle in the onResume() of the activity we are using this in.
	 */
	public void onResume()
	{
		synchronized (m_soundLock)
		{
			registerSounds();
		}
	}
	
	/**
	 * Destroys the old sound pool and makes a new one.  For dealing with low-memory or spontaneous sound-stopping situations.
	 */
	public void resetSoundPool()
	{
		synchronized (m_soundLock)
		{			
			// Unload through the old pool before releasing it, since the ids in m_soundIdMap
			// belong to that pool.
			unregisterSoundPoolSounds();
			m_soundPool.release();
			m_soundPool = new SoundPool(m_maxStreams, AudioManager.STREAM_MUSIC, 100);
			// Reloads every queued sound into the new pool and overwrites m_soundIdMap with the
			// new pool's ids; ids from the old pool must not be passed to play() afterwards.
			registerSoundPoolSounds();
		}

	}
	
	/**
	 * Destroys the old sound pool and makes a new one.  For dealing with low-memory or spontaneous sound-stopping situations.  Does this in a thread instead.
	 */
	public void resetSoundPoolThreaded()
	{
		// Loading sounds can take a while, so this keeps the caller from waiting; the lock in
		// resetSoundPool() keeps play() out until the swap is done.
		Thread t = new Thread()
		{
			public void run()
			{
				resetSoundPool();
			}
		};
		t.start();
	}
	
	/**
	 * Called from onResume.  Registers sounds with sound pool.
	 */
	protected void registerSounds()
	{
		registerSoundPoolSounds();
	}

	/**
	 * Called from registerSounds(). Registers all sounds for the SoundPool.
	 */
	protected void registerSoundPoolSounds()
	{
		Iterator<Map.Entry<Integer, Integer> > resIdIterator = m_resIdMap.entrySet().iterator();
		while (resIdIterator.hasNext())
		{
			final Map.Entry<Integer, Integer> entry = resIdIterator.next();
			// load() returns at once and loading continues in the background, so a play() soon
			// after this may find the sound not ready yet. Any earlier id for the same key is
			// replaced.
			m_soundIdMap.put(entry.getKey(), m_soundPool.load(m_context, entry.getValue(), 1));
		}
	}

	/**
	 * Called from onPause.  Unregisters sounds with sound pool.
	 */
	protected void unregisterSounds()
	{
		unregisterSoundPoolSounds();
	}
	
	/**
	 * Called from unregisterSounds(). Unregisters all sounds for the SoundPool. 
	 */
	protected void unregisterSoundPoolSounds()
	{
		Iterator<Map.Entry<Integer, Integer>> soundIdIterator = m_soundIdMap.entrySet().iterator();
		while (soundIdIterator.hasNext())
		{
			final Map.Entry<Integer, Integer> entry = soundIdIterator.next();
			// Entries stay in m_soundIdMap after unloading, so play() between onPause() and
			// onResume() passes an unloaded id to the pool.
			m_soundPool.unload(entry.getValue());
		}
	}
	
	/**
	 * A convenience wrapper for SoundPool.release().
	 */
	public void releaseResources()
	{
		synchronized (m_soundLock)
		{
			m_soundPool.release();
		}
	}
	
	/**
	 * Pauses the given stream, if its active and playing.
	 * @param streamId The id of the stream to pause.
	 */
	public void pause(int streamId)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.pause(streamId);
		}
	}
	
	/**
	 * Starts playing the given sound.  See the android documentation for SoundPool.play() for an explanation of the parameters.
	 * @return The stream id (treat as if it could possibly return -1, such as in the case of an invalid soundId being specified).
	 */
	public int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate)
	{
		int streamId = -1;
		
		synchronized (m_soundLock)
		{
			try
			{
				// An unregistered soundId gives null from get(), and unboxing it throws; the catch
				// below turns that into -1.
				int soundPoolSoundId = m_soundIdMap.get(soundId);
				streamId = m_soundPool.play(soundPoolSoundId, leftVolume, rightVolume, priority, loop, rate);
			}
			catch (Exception e)
			{
				streamId = -1;
			}
		}
		
		return streamId;
	}
	
	/**
	 * A simplified play() method, handy for simple sounds.  Uses the given volume for both channels, a priority of 1, a loop setting determined by "loop", and plays the sound at the default rate.
	 */
	public int play(int soundId, float volume, boolean loop)
	{
		// SoundPool treats -1 as loop forever and 0 as play once; the rate 1 is normal speed.
		return play(soundId, volume, volume, 1, loop ? -1 : 0, 1);
	}
	
	/**
	 * Resumes playing the given stream, if it is paused.
	 * @param streamId The streamId of the stream to resume.
	 */
	public void resume(int streamId)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.resume(streamId);
		}
	}
	
	/**
	 * Specifies the loop setting of the given stream.
	 * @param streamId The id of the stream to specify the loop setting for.
	 * @param loop The amount of times to loop the stream.  0 = don't loop, -1 = loop indefinitely.
	 */
	public void setLoop(int streamId, int loop)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.setLoop(streamId, loop);
		}
	}
	
	/**
	 * Specifies the priority of the given stream.
	 * @param streamId The id of the stream to specify the priority of.
	 * @param priority The priority the stream shall be.
	 */
	public void setPriority(int streamId, int priority)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.setPriority(streamId, priority);
		}
	}
	
	/**
	 * Sets the playback rate of the given stream.
	 * @param streamId The stream to set the playback rate of.
	 * @param rate The playback rate to apply, from 0.5 to 2.0 (1.0 is normal speed).
	 */
	public void setRate(int streamId, float rate)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.setRate(streamId, rate);
		}
	}
	
	/**
	 * Sets the left and right volumes of a stream.
	 * @param streamId The stream to set the volume of.
	 * @param leftVolume The left volume to set the stream to.
	 * @param rightVolume The right volume to set the stream to.
	 */
	public void setVolume(int streamId, float leftVolume, float rightVolume)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.setVolume(streamId, leftVolume, rightVolume);
		}
	}
	
	/**
	 * Sets the volume of a stream, setting both the left and right volumes to the same amount.
	 * @param streamId The stream to set the volume of.
	 * @param volume The volume to set the stream to.
	 */
	public void setVolume(int streamId, float volume)
	{
		setVolume(streamId, volume, volume);
	}
	
	/**
	 * Stops the given stream if it is valid and playing.
	 * @param streamId The id of the stream to attempt to stop.
	 */
	public void stop(int streamId)
	{
		synchronized (m_soundLock)
		{
			m_soundPool.stop(streamId);
		}
	}
	
	/**
	 * Internal callback for any existing subclasses.  If an error occurs here, let the developer fix it... Can call addSound() from here.
	 */
	protected void onAddSounds()
	{
	}
	
	/**
	 * Prepares a sound for loading into a sound pool.
	 * @param soundId The id you would like to refer to this sound as - For example, define a int constant "SOUND_JUMP" and pass that as the soundId.  Then, when you call play(), pass in SOUND_JUMP as the soundId.
	 * @param resId The resourceId of the sound loaded - it should be in res/raw/.
	 */
	protected void addSound(int soundId, int resId)
	{
		// A repeated soundId replaces the earlier resource. Sounds added after registration are
		// loaded only on the next registerSounds() or resetSoundPool().
		m_resIdMap.put(soundId, resId);
	}
}
