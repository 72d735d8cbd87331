/*
 * Loads the game's short effects into the inherited sound pool and keeps one looping MediaPlayer
 * for the truck engine. Each effect method picks a random variant from a consecutive block of
 * sound IDs and passes it to the inherited play. The truck player is created in registerSounds and
 * released in unregisterSounds, so every truck method checks it for null first. Volume fades run
 * on a VolumeFader thread, and m_volumeFader holds the latest one. Each new fade, and onPause,
 * first terminates the previous fader and waits for it to finish.
 */
package com.dalrador.android.gumdropbridge.core;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalrador.android.fcgeneral.FCSoundManager;

import java.util.Random;

public class GumdropBridgeSoundManager extends FCSoundManager {
    /**
     * Milliseconds that must pass between two ground collision sounds; playGroundCollision
     * enforces it.
     */
    public static final long MINIMUM_COLLISION_SEPARATION_TIME = 300;

    /**
     * The six snap IDs must stay consecutive, and so must the three horn IDs and the four
     * collision IDs below. The play methods build an ID as a random offset from the first ID of
     * each block.
     */
    public static final int SOUND_ID_TOOTHPICK_SNAP_1 = 1;
    public static final int SOUND_ID_TOOTHPICK_SNAP_2 = 2;
    public static final int SOUND_ID_TOOTHPICK_SNAP_3 = 3;
    public static final int SOUND_ID_TOOTHPICK_SNAP_4 = 4;
    public static final int SOUND_ID_TOOTHPICK_SNAP_5 = 5;
    public static final int SOUND_ID_TOOTHPICK_SNAP_6 = 6;
    public static final int SOUND_ID_LEVEL_COMPLETE = 7;
    public static final int SOUND_ID_COIN_PICKUP = 8;
    public static final int SOUND_ID_DENSITY_PICKUP = 9;
    public static final int SOUND_ID_TRUCK_HORN_SINGLE = 10;
    public static final int SOUND_ID_TRUCK_HORN_DOUBLE = 11;
    public static final int SOUND_ID_TRUCK_HORN_TRIPLE = 12;
    public static final int SOUND_ID_GROUND_COLLISION_1 = 13;
    public static final int SOUND_ID_GROUND_COLLISION_2 = 14;
    public static final int SOUND_ID_GROUND_COLLISION_3 = 15;
    public static final int SOUND_ID_GROUND_COLLISION_4 = 16;

    protected MediaPlayer m_truckPlayer;
    protected Random m_random;
    protected VolumeFader m_volumeFader;
    /**
     * Time in milliseconds of the last ground collision sound that played. It starts at
     * construction time, so collisions in the first 300 ms afterwards are silent.
     */
    protected long m_lastCollisionTime;

    public GumdropBridgeSoundManager(Context context, int numAudioStreams){
        super (context, numAudioStreams);

        m_random = new Random();
        m_volumeFader = null;
        m_lastCollisionTime = System.currentTimeMillis();
    }

    @Override
    protected void onAddSounds() {
        addSound(SOUND_ID_TOOTHPICK_SNAP_1, R.raw.snap_1);
        addSound(SOUND_ID_TOOTHPICK_SNAP_2, R.raw.snap_2);
        addSound(SOUND_ID_TOOTHPICK_SNAP_3, R.raw.snap_3);
        addSound(SOUND_ID_TOOTHPICK_SNAP_4, R.raw.snap_4);
        addSound(SOUND_ID_TOOTHPICK_SNAP_5, R.raw.snap_5);
        addSound(SOUND_ID_TOOTHPICK_SNAP_6, R.raw.snap_6);
        addSound(SOUND_ID_LEVEL_COMPLETE, R.raw.fanfare);
        addSound(SOUND_ID_COIN_PICKUP, R.raw.coin_pickup);
        addSound(SOUND_ID_DENSITY_PICKUP, R.raw.density_pickup);
        addSound(SOUND_ID_TRUCK_HORN_SINGLE, R.raw.truck_horn_single);
        addSound(SOUND_ID_TRUCK_HORN_DOUBLE, R.raw.truck_horn_double);
        addSound(SOUND_ID_TRUCK_HORN_TRIPLE, R.raw.truck_horn_triple);
        addSound(SOUND_ID_GROUND_COLLISION_1, R.raw.ground_collision_1);
        addSound(SOUND_ID_GROUND_COLLISION_2, R.raw.ground_collision_2);
        addSound(SOUND_ID_GROUND_COLLISION_3, R.raw.ground_collision_3);
        addSound(SOUND_ID_GROUND_COLLISION_4, R.raw.ground_collision_4);
    }

    @Override
    public void registerSounds() {
        super.registerSounds();

        // MediaPlayer.create returns null when the resource cannot be prepared, which is why every
        // truck method tests m_truckPlayer first.
        m_truckPlayer = MediaPlayer.create(m_context, R.raw.truck_moving);
        if (m_truckPlayer != null) {
            m_truckPlayer.setLooping(true);
        }
    }

    @Override
    public void unregisterSounds() {
        super.unregisterSounds();

        // Releasing the player and setting it to null turns later truck calls into no-ops until
        // registerSounds runs again.
        if (m_truckPlayer != null) {
            if (m_truckPlayer.isPlaying()) {
                m_truckPlayer.stop();
            }
            m_truckPlayer.release();
            m_truckPlayer = null;
        }
    }

    @Override
    public void onPause(){
        // terminate blocks until the fader thread has applied its end volume. The thread is
        // therefore finished before the inherited pause runs.
        if(m_volumeFader != null) {
            m_volumeFader.terminate();
        }

        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public int playToothpickSnap(float volume) {
        // nextInt(6) yields 0 to 5, so soundID runs from 1 to 6.
        int soundID = m_random.nextInt(6) + SOUND_ID_TOOTHPICK_SNAP_1;
        return play(soundID, volume, volume, 0, 0, 1.0f);
    }

    public int playHonk(float volume) {
        // nextInt(3) yields 0 to 2, giving IDs 10 to 12.
        int soundID = m_random.nextInt(3) + SOUND_ID_TRUCK_HORN_SINGLE;
        return play(soundID, volume, volume, 0, 0, 1.0f);
    }

    public int playGroundCollision(float volume) {
        int result;
        long currentTime = System.currentTimeMillis();
        // Suppose the last collision sound played at 1000 ms. A call at 1250 ms returns -1 and
        // leaves the timestamp alone. A call at 1300 ms plays a sound and moves the timestamp to
        // 1300.
        if(currentTime - m_lastCollisionTime < MINIMUM_COLLISION_SEPARATION_TIME) {
            result = -1;
        } else {
            m_lastCollisionTime = currentTime;
            // nextInt(4) yields 0 to 3, giving IDs 13 to 16.
            int soundID = m_random.nextInt(4) + SOUND_ID_GROUND_COLLISION_1;
            result = play(soundID, volume, volume, 0, 0, 1.0f);
        }
        return result;
    }

    /**
     * Thread that ramps a MediaPlayer's volume linearly from a start value to an end value over a
     * duration in milliseconds, then optionally pauses the player. Each instance runs once,
     * started by beginFade.
     */
    class VolumeFader extends Thread {
        protected MediaPlayer m_mediaPlayer;
        protected long m_duration;
        protected boolean m_pauseWhenDone;
        protected float m_startVolume;
        protected float m_endVolume;
        /**
         * Volume change per millisecond. Fading in from 0.0 to 0.3 over 2000 ms gives 0.00015, so
         * at 1000 ms the volume is 0.15. Fading out from 0.3 over 3200 ms gives -0.00009375.
         */
        protected float m_volumeDelta;
        /**
         * Volatile because terminate and run execute on different threads. m_canRun stops the
         * loop, and m_terminated reports that run has finished.
         */
        protected volatile boolean m_canRun, m_terminated;

        public VolumeFader(MediaPlayer mediaPlayer, float startVolume, float endVolume, long duration, boolean pauseWhenDone) {
            m_mediaPlayer = mediaPlayer;
            m_duration = duration;
            m_pauseWhenDone = pauseWhenDone;
            m_startVolume = startVolume;
            m_endVolume = endVolume;
            m_volumeDelta = (endVolume - startVolume) / duration;
            m_canRun = true;
            m_terminated = false;
        }

        public void beginFade() {
            start();
        }

        /**
         * Runs on the caller's thread. sleep is the static Thread.sleep, so the caller polls every
         * 10 ms until run sets m_terminated.
         */
        public void terminate() {
            m_canRun = false;

            while(!m_terminated) {
                try {
                    sleep(10);
                } catch(Exception e) {
                    ;
                }
            }
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long elapsed = 0;
            m_mediaPlayer.setVolume(m_startVolume, m_startVolume);

            // Volume is updated about every 100 ms. With a zero duration the loop body never runs
            // and the end volume is applied at once.
            while(m_canRun && elapsed < m_duration) {
                elapsed = System.currentTimeMillis() - startTime;
                if(elapsed > m_duration) {
                    break;
                }

                final float newVolume = m_startVolume + m_volumeDelta * elapsed;
                m_mediaPlayer.setVolume(newVolume, newVolume);

                try {
                    sleep(100);
                } catch (Exception e) {
                    ;
                }
            }

            // This runs after the loop however it ended, by time or by terminate. A terminated
            // fade therefore still lands on its end volume and still pauses if asked.
            m_mediaPlayer.setVolume(m_endVolume, m_endVolume);

            if(m_pauseWhenDone) {
                m_mediaPlayer.pause();
            }

            m_terminated = true;
        }
    }

    public void fadeTruckIn() {
        if(m_truckPlayer != null) {
            // The old fader must be stopped before the player restarts. A fade-out left running
            // would otherwise keep lowering the volume or pause the player during the new fade.
            if (m_volumeFader != null) {
                m_volumeFader.terminate();
            }

            if (m_truckPlayer.isPlaying()) {
                m_truckPlayer.pause();
            }

            // A fade-in always restarts the engine sound from its beginning.
            m_truckPlayer.seekTo(0);

            final float startVolume = 0.0f;
            final float endVolume = 0.3f;
            m_truckPlayer.setVolume(startVolume, startVolume);

            m_volumeFader = new VolumeFader(m_truckPlayer, startVolume, endVolume, 2000, false);
            m_volumeFader.beginFade();
            m_truckPlayer.start();
        }
    }

    public void fadeTruckOut() {
        // Nothing happens unless the truck is playing, so m_volumeFader is then left as it was.
        if(m_truckPlayer != null && m_truckPlayer.isPlaying()) {
            if (m_volumeFader != null) {
                m_volumeFader.terminate();
            }

            final float startVolume = 0.3f;
            final float endVolume = 0.0f;

            // The fade ends in a pause rather than a stop, so fadeTruckIn can start the same
            // player again after seeking to 0.
            m_volumeFader = new VolumeFader(m_truckPlayer, startVolume, endVolume, 3200, true);
            m_volumeFader.beginFade();
        }
    }

    public void playTruck() {
        if(m_truckPlayer != null) {
            m_truckPlayer.start();
        }
    }

    public void playTruck(int seek) {
        if(m_truckPlayer != null) {
            m_truckPlayer.seekTo(seek);
            m_truckPlayer.start();
        }
    }

    public boolean isTruckPlaying() {
        return m_truckPlayer == null ? false : m_truckPlayer.isPlaying();
    }

    /**
     * Position in milliseconds, as MediaPlayer reports it, or 0 without a player. The value can be
     * passed back to playTruck(int).
     */
    public int getTruckPlayerPosition() {
        return m_truckPlayer == null ? 0 : m_truckPlayer.getCurrentPosition();
    }

    public void pauseTruck() {
        if(m_truckPlayer != null) {
            m_truckPlayer.pause();
        }
    }

    public void stopTruck() {
        if(m_truckPlayer != null) {
            m_truckPlayer.stop();
        }
    }

    /**
     * End volume of the last fade: 0.3 after fadeTruckIn, 0.0 after fadeTruckOut, and 0.0 if no
     * fade has run.
     */
    public float getResumeTruckVolume() {
        return m_volumeFader == null ? 0.0f : m_volumeFader.m_endVolume;
    }

    public void setTruckVolume(float volumeScale) {
        if(m_truckPlayer != null) {
            m_truckPlayer.setVolume(volumeScale, volumeScale);
        }
    }
}
