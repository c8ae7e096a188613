/*
 * Game audio manager, created once through getInstance and shared. Public arrays group raw
 * resource ids by game event, with several variants per event, and questionSounds maps question
 * numbers 1 to 15 to their clips once initSounds has run. Short effects go through SoundManager.
 * When sound is off or the media volume is zero, the requested id is still recorded and a
 * completion notice fires after two seconds, so code waiting for an effect to end still moves on.
 * Three MediaPlayers (touch, background and loop) are created lazily and released by separate
 * methods. Background and loop music play only when music is enabled.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.SparseArray;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.res.R;

public class GameSounds {

    private static final int backgroundMusicSoundId = R.raw.background_music;
    private static final int touchSoundId = R.raw.touch_sound;

    // sound key
    public static final int[] luatchoiSounds = new int[]{
            R.raw.luatchoi_b,
            R.raw.luatchoi_c};
    public static final int[] gofindSounds = new int[]{
            R.raw.gofind,
            R.raw.gofind_b
    };

    /**
     * Null until initSounds fills it and again after destroy, so lookups must happen in between.
     */
    public static SparseArray<int[]> questionSounds = null;
    public static final int[] readySounds = new int[]{
            R.raw.ready,
            R.raw.ready_b,
            R.raw.ready_c};
    public static final int backgroundMusicResId = R.raw.background_music;
    public static final int backgroundMusicBId = R.raw.background_music_b;
    public static final int backgroundMusicCId = R.raw.background_music_c;
    public static final int[] ansASounds = new int[]{
            R.raw.ans_a,
            R.raw.ans_a2};
    public static final int[] ansBSounds = new int[]{
            R.raw.ans_b,
            R.raw.ans_b2};
    public static final int[] ansCSounds = new int[]{
            R.raw.ans_c,
            R.raw.ans_c2};
    public static final int[] ansDSounds = new int[]{
            R.raw.ans_d,
            R.raw.ans_d2};
    public static final int[] ansNowSounds = new int[]{
            R.raw.ans_now1,
            R.raw.ans_now2,
            R.raw.ans_now3};
    public static final int[] loseASounds = new int[]{
            R.raw.lose_a,
            R.raw.lose_a2};
    public static final int[] loseBSounds = new int[]{
            R.raw.lose_b,
            R.raw.lose_b2};
    public static final int[] loseCSounds = new int[]{
            R.raw.lose_c,
            R.raw.lose_c2};
    public static final int[] loseDSounds = new int[]{
            R.raw.lose_d,
            R.raw.lose_d2};
    public static final int[] trueASounds = new int[]{
            R.raw.true_a,
            R.raw.true_a2,
            R.raw.true_a3
    };
    public static final int[] trueBSounds = new int[]{
            R.raw.true_b,
            R.raw.true_b2,
            R.raw.true_b3
    };
    public static final int[] trueCSounds = new int[]{
            R.raw.true_c,
            R.raw.true_c2,
            R.raw.true_c3
    };
    public static final int[] trueDSounds = new int[]{
            R.raw.true_d2,
            R.raw.true_d3
    };

    public static final int outOfTimeSound = R.raw.out_of_time;
    public static final int[] loseSounds = new int[]{R.raw.lose, R.raw.lose2};
    public static final int[] sound5050Sounds = new int[]{R.raw.sound5050, R.raw.sound5050_2};
    public static final int[] helpCallSounds = new int[]{R.raw.help_call};
    public static final int[] callSounds = new int[]{R.raw.call};
    public static final int[] helpCallBSounds = new int[]{R.raw.help_callb};
    public static final int[] khanGiaSounds = new int[]{R.raw.khan_gia};
    public static final int[] hoiYKienChuyenGiaSounds = new int[]{R.raw.hoi_y_kien_chuyen_gia_01b};

    public static final int[] importantSounds = new int[]{R.raw.important};
    public static final int[] chucMungVuotMoc01Sounds = new int[]{R.raw.chuc_mung_vuot_moc_01_0, R.raw.chuc_mung_vuot_moc_01_1};
    public static final int[] chucMungVuotMoc02Sounds = new int[]{R.raw.chuc_mung_vuot_moc_02_0};
    public static final int[] bestPlayerSounds = new int[]{R.raw.best_player};
    // sound object
    private static GameSounds instance = null;

    // sound pooling
    private Context context = null;
    /**
     * Shared SoundManager that plays effects and reports their completion.
     */
    private SoundManager effectPlayer = null;
    /**
     * Supplies the sound and music switches that are checked before each play.
     */
    private SettingsPrefs settings = null;

    // audio
    private MediaPlayer touchPlayer = null;
    private MediaPlayer backgroundPlayer = null;
    /**
     * Looping music for game phases, kept apart from the background music.
     */
    private MediaPlayer loopPlayer = null;

    /**
     * The context from the first call is kept for the life of the instance, and contexts passed
     * later are ignored.
     */
    public static GameSounds getInstance(Context ctx) {
        if (instance == null) {
            instance = new GameSounds(ctx);
        }
        return instance;
    }

    private GameSounds(Context ctx) {
        context = ctx;
        effectPlayer = SoundManager.getInstance();
        settings = SettingsPrefs.getInstance(context);
    }

    public void releaseEffects() {
        try{
            effectPlayer.pauseMusic();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public synchronized void playEffect(int resourceId) {
        // Always passes true as the second flag.
        playEffect(resourceId,true);
    }

    /**
     * The second argument is handed unchanged to SoundManager.playMusic.
     */
    public synchronized void playEffect(int resourceId, boolean lo){
        try {
            if ( settings.isSoundEnabled() && AppUtils.getCurrentMediaVolume(context) > 0) {
                effectPlayer.playMusic(context, resourceId, false, lo);
            } else {
                effectPlayer.setCurrentId(resourceId);
                // Stands in for the muted clip's playback time. The Handler is created with no
                // Looper argument, so this must be called on a thread that has one.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        effectPlayer.notifyCompletion();
                    }
                }, 2000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Despite the name, restarts the effect that releaseEffects paused: the game's next step waits
     * for that effect to end.
     */
    public void pauseEffects() {
        try{
            effectPlayer.resumeMusic();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A player that is still playing is kept even if a different resource is requested. A paused
     * or finished player is released and recreated, so the new resource starts from the beginning.
     * A null settings object lets music play.
     */
    public synchronized void playLoop(int resource) {
        try {
            if (settings != null && !settings.isMusicEnabled()) {
                return;
            }
            if (loopPlayer == null) {
                loopPlayer = MediaPlayer.create(MainApplication.appContext, resource);
                loopPlayer.setLooping(true);
                loopPlayer.start();
            } else if (!loopPlayer.isPlaying()) {
                loopPlayer.release();
                loopPlayer = MediaPlayer.create(MainApplication.appContext, resource);
                loopPlayer.setLooping(true);
                loopPlayer.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

   /**
    * Sets both SoundManager volumes to full and rebuilds questionSounds. The map grows past its
    * initial capacity of 4 as all 15 question numbers are added.
    */
   public void initSounds(Context contex) {
        effectPlayer.setMusicVolume(1f);
        effectPlayer.setVolume(1f);
        questionSounds = new SparseArray<int[]>(4);
        questionSounds.put(1, new int[]{R.raw.ques1, R.raw.ques1_b});
        questionSounds.put(2, new int[]{R.raw.ques2, R.raw.ques2_b});
        questionSounds.put(3, new int[]{R.raw.ques3, R.raw.ques3_b});
        questionSounds.put(4, new int[]{R.raw.ques4, R.raw.ques4_b});
        questionSounds.put(5, new int[]{R.raw.ques5, R.raw.ques5_b});
        questionSounds.put(6, new int[]{R.raw.ques6});
        questionSounds.put(7, new int[]{R.raw.ques7, R.raw.ques7_b});
        questionSounds.put(8, new int[]{R.raw.ques8, R.raw.ques8_b});
        questionSounds.put(9, new int[]{R.raw.ques9, R.raw.ques9_b});
        questionSounds.put(10, new int[]{R.raw.ques10});
        questionSounds.put(11, new int[]{R.raw.ques11});
        questionSounds.put(12, new int[]{R.raw.ques12});
        questionSounds.put(13, new int[]{R.raw.ques13});
        questionSounds.put(14, new int[]{R.raw.ques14});
        questionSounds.put(15, new int[]{R.raw.ques15});
    }

    /**
     * Like playLoop, a paused background player is not resumed. It is released and recreated, so
     * the track restarts from its beginning.
     */
    public synchronized void playBackgroundMusic() {
        try {
            if (!settings.isMusicEnabled()) {
                return;
            }
            if (backgroundPlayer == null) {
                backgroundPlayer = MediaPlayer.create(MainApplication.appContext, backgroundMusicSoundId);
                backgroundPlayer.setLooping(true);
                backgroundPlayer.start();
            } else if (!backgroundPlayer.isPlaying()) {
                backgroundPlayer.release();
                backgroundPlayer = MediaPlayer.create(MainApplication.appContext, backgroundMusicSoundId);
                backgroundPlayer.setLooping(true);
                backgroundPlayer.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void pauseBackgroundMusic() {
        try{
            if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                backgroundPlayer.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Releases only the background and touch players. The loop player and SoundManager have their
     * own release methods.
     */
    public synchronized void releasePlayers() {
        try {
            if (backgroundPlayer != null) {
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
            if (touchPlayer != null) {
                touchPlayer.release();
                touchPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopEffectPool() {
        try{
            effectPlayer.releaseMusic();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Created with the context stored at construction. A player that is still playing is paused
     * before start is called again.
     */
    public void playTouchSound() {
        try {
            if (settings != null && !settings.isSoundEnabled()) {
                return;
            }
            if (touchPlayer == null) {
                touchPlayer = MediaPlayer.create(context, touchSoundId);
            } else if (touchPlayer.isPlaying()) {
                touchPlayer.pause();
            }

            touchPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Frees SoundManager's pool and players and drops questionSounds. The MediaPlayers are not
     * touched here, and initSounds must run again before questionSounds is read.
     */
    public void destroy() {
        try {
            if (effectPlayer != null) {
                effectPlayer.releaseSoundPool();
                effectPlayer.releaseAllPlayers();
            }
            if (questionSounds != null) {
                questionSounds.clear();
                questionSounds = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void pauseLoop() {
        try {
            if (loopPlayer != null && loopPlayer.isPlaying()) {
                loopPlayer.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls start on any existing loop player, whether or not it was paused.
     */
    public synchronized void resumeLoop() {
        try {
            if (loopPlayer != null) {
                loopPlayer.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field makes the next playLoop create a fresh player.
     */
    public synchronized void releaseLoop() {
        try {
            if (loopPlayer != null) {
                loopPlayer.release();
                loopPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
