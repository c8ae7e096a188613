/*
 * Controls one background music MediaPlayer, a map of other players and a SoundPool, all shared
 * through one instance. playMusic replaces any current track and applies the stored volume and
 * looping. It also picks whether completion releases the player or calls a listener set through
 * setCompletionListener. The muted flag blocks volume changes, and setVolume pushes a new level to
 * every player held in the map.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

@SuppressWarnings("deprecation")
public class SoundManager {

    static SoundManager instance;

    SparseIntArray soundIds = new SparseIntArray();
    SparseIntArray streamIds = new SparseIntArray();
    private SparseArray<MediaPlayer> players = new SparseArray<>();
    /**
     * Allows up to 5 simultaneous streams on the music stream type. It is created with the
     * instance and can't be used after releaseSoundPool.
     */
    private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

    /**
     * Resource id of the last started track, or the value given to setCurrentId; -1 before either
     * happens.
     */
    int currentId = -1;
    Float defaultVolume = null;
    Float maxVolume = null;
    Float musicVolume = null;
    Float volume = null;
    /**
     * While true, setVolume and setMusicVolume leave their values unchanged.
     */
    boolean muted = false;

    private MediaPlayer.OnCompletionListener completionListener = null;

    private MediaPlayer musicPlayer = null;

    public static SoundManager getInstance() {
        synchronized (SoundManager.class) {
            if (instance == null) {
                instance = new SoundManager();
            }
        }
        return instance;
    }

    public void setCurrentId(int id) {
        currentId = id;
    }

    public void playMusic(Context context, int resourceId, boolean loop, boolean useCompletionListener) {
        try {
            // The old track is released before a new one is created, so at most one music player
            // exists at a time.
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }

            musicPlayer = MediaPlayer.create(context, resourceId);
            // MediaPlayer.create returns null when the resource can't be prepared; the method then
            // returns with no music playing and currentId unchanged.
            if (musicPlayer == null) {
                return;
            }

            // If useCompletionListener is true but no listener was set, null is passed. Completion
            // then does nothing, and the player is kept until the next playMusic or releaseMusic.
            musicPlayer.setOnCompletionListener((useCompletionListener) ? completionListener : releaseOnCompletion);
            currentId = resourceId;
            // Here volume is applied, not musicVolume. With no volume set, the player keeps its
            // default level.
            if (volume != null) {
                musicPlayer.setVolume(volume, volume);
            }
            if (loop) {
                musicPlayer.setLooping(true);
            }
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setMusicVolume(Float musicVolume) {
        if (muted) {
            return;
        }

        this.musicVolume = musicVolume;
    }

    public void pauseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * The new level reaches each player already in the map and any music track started later, but
     * not the track that is already playing.
     */
    public void setVolume(Float volume) {
        if (muted) {
            return;
        }

        this.volume = volume;
        for (int i = 0, size = players.size(); i < size; i++) {
            players.valueAt(i).setVolume(this.volume, this.volume);
        }
    }

    public void releaseMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start resumes from the paused position.
     */
    public void resumeMusic() {
        if (musicPlayer != null) {
            musicPlayer.start();
        }
    }

    public void releaseAllPlayers() {
        for (int i = 0, size = players.size(); i < size; i++) {
            players.valueAt(i).release();
        }
        players.clear();
    }

    public void releaseSoundPool() {
        // The pool is not recreated after release, so this instance can't use it again.
        soundPool.release();
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Default completion handler for tracks started without the listener: it frees the finished
     * player and leaves the musicPlayer field as it is.
     */
    private MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            if (player != null) {
                try {
                    player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Calls the listener directly with a null player, so listeners must handle null.
     */
    public void notifyCompletion() {
        if (completionListener != null)
            completionListener.onCompletion(null);
    }

}
