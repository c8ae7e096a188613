package com.teldezo.trieuphu.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.SparseArray;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.res.AppResources;

public class GameSounds {

    /**
     * Same resource as backgroundMusicResId; this is the one playBackgroundMusic uses.
     */
    private static final int backgroundMusicSoundId = AppResources.Raw.background_music;
    private static final int touchSoundId = AppResources.Raw.touch_sound;

    // sound key
    public static final int[] luatchoiSounds = new int[]{
            AppResources.Raw.luatchoi_b,
            AppResources.Raw.luatchoi_c};
    public static final int[] gofindSounds = new int[]{
            AppResources.Raw.gofind,
            AppResources.Raw.gofind_b
    };

    /**
     * Null until initSounds runs, and null again after destroy.
     */
    public static SparseArray<int[]> questionSounds = null;
    public static final int[] readySounds = new int[]{
            AppResources.Raw.ready,
            AppResources.Raw.ready_b,
            AppResources.Raw.ready_c};
    public static final int backgroundMusicResId = AppResources.Raw.background_music;
    public static final int backgroundMusicBId = AppResources.Raw.background_music_b;
    public static final int backgroundMusicCId = AppResources.Raw.background_music_c;
    public static final int[] ansASounds = new int[]{
            AppResources.Raw.ans_a,
            AppResources.Raw.ans_a2};
    public static final int[] ansBSounds = new int[]{
            AppResources.Raw.ans_b,
            AppResources.Raw.ans_b2};
    public static final int[] ansCSounds = new int[]{
            AppResources.Raw.ans_c,
            AppResources.Raw.ans_c2};
    public static final int[] ansDSounds = new int[]{
            AppResources.Raw.ans_d,
            AppResources.Raw.ans_d2};
    public static final int[] ansNowSounds = new int[]{
            AppResources.Raw.ans_now1,
            AppResources.Raw.ans_now2,
            AppResources.Raw.ans_now3};
    public static final int[] loseASounds = new int[]{
            AppResources.Raw.lose_a,
            AppResources.Raw.lose_a2};
    public static final int[] loseBSounds = new int[]{
            AppResources.Raw.lose_b,
            AppResources.Raw.lose_b2};
    public static final int[] loseCSounds = new int[]{
            AppResources.Raw.lose_c,
            AppResources.Raw.lose_c2};
    public static final int[] loseDSounds = new int[]{
            AppResources.Raw.lose_d,
            AppResources.Raw.lose_d2};
    public static final int[] trueASounds = new int[]{
            AppResources.Raw.true_a,
            AppResources.Raw.true_a2,
            AppResources.Raw.true_a3
    };
    public static final int[] trueBSounds = new int[]{
            AppResources.Raw.true_b,
            AppResources.Raw.true_b2,
            AppResources.Raw.true_b3
    };
    public static final int[] trueCSounds = new int[]{
            AppResources.Raw.true_c,
            AppResources.Raw.true_c2,
            AppResources.Raw.true_c3
    };
    public static final int[] trueDSounds = new int[]{
            AppResources.Raw.true_d2,
            AppResources.Raw.true_d3
    };

    public static final int outOfTimeSound = AppResources.Raw.out_of_time;
    public static final int[] loseSounds = new int[]{AppResources.Raw.lose, AppResources.Raw.lose2};
    public static final int[] sound5050Sounds = new int[]{AppResources.Raw.sound5050, AppResources.Raw.sound5050_2};
    public static final int[] helpCallSounds = new int[]{AppResources.Raw.help_call};
    public static final int[] callSounds = new int[]{AppResources.Raw.call};
    public static final int[] helpCallBSounds = new int[]{AppResources.Raw.help_callb};
    public static final int[] khanGiaSounds = new int[]{AppResources.Raw.khan_gia};
    public static final int[] hoiYKienChuyenGiaSounds = new int[]{AppResources.Raw.hoi_y_kien_chuyen_gia_01b};

    public static final int[] importantSounds = new int[]{AppResources.Raw.important};
    public static final int[] chucMungVuotMoc01Sounds = new int[]{AppResources.Raw.chuc_mung_vuot_moc_01_0, AppResources.Raw.chuc_mung_vuot_moc_01_1};
    public static final int[] chucMungVuotMoc02Sounds = new int[]{AppResources.Raw.chuc_mung_vuot_moc_02_0};
    public static final int[] bestPlayerSounds = new int[]{AppResources.Raw.best_player};
    // sound object
    private static GameSounds instance = null;

    // sound pooling
    private Context context = null;
    private SoundManager effectPlayer = null;
    private SettingsPrefs settings = null;

    // audio
    private MediaPlayer touchPlayer = null;
    private MediaPlayer backgroundPlayer = null;
    private MediaPlayer loopPlayer = null;

    /**
     * Not synchronized. The context from the first call is kept for the singleton's lifetime, and
     * any context passed later is ignored.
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

    /**
     * Passes true as the second argument of playEffect.
     */
    public synchronized void playEffect(int resourceId) {
        playEffect(resourceId,true);
    }

    /**
     * When sound is off or media volume is 0, the id is still recorded and completion is signalled
     * after 2000 ms, so code waiting for the effect to finish carries on as if it had played.
     */
    public synchronized void playEffect(int resourceId, boolean lo){
        try {
            if ( settings.isSoundEnabled() && AppUtils.getCurrentMediaVolume(context) > 0) {
                effectPlayer.playMusic(context, resourceId, false, lo);
            } else {
                effectPlayer.setCurrentId(resourceId);
                // new Handler() binds to the calling thread's Looper. On a thread without one it
                // throws, the catch swallows it, and no completion is ever signalled.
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
     * Only one loop player exists. While it is playing, further calls are ignored even with a
     * different resource. A paused or finished player is released and rebuilt, so the new resource
     * starts from the beginning.
     */
    public synchronized void playLoop(int resource) {
        try {
            if (settings != null && !settings.isMusicEnabled()) {
                return;
            }
            if (loopPlayer == null) {
                // MediaPlayer.create returns null on failure. The next call then throws inside the
                // try, loopPlayer stays null, and a later call retries.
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
    * Keys 1 to 15 are question numbers. Entries 6 and 10 to 15 hold a single id, so index each
    * array only within its own length.
    */
   public void initSounds(Context contex) {
        effectPlayer.setMusicVolume(1f);
        effectPlayer.setVolume(1f);
        // 4 is only the initial capacity; the array grows to hold all 15 keys.
        questionSounds = new SparseArray<int[]>(4);
        questionSounds.put(1, new int[]{AppResources.Raw.ques1, AppResources.Raw.ques1_b});
        questionSounds.put(2, new int[]{AppResources.Raw.ques2, AppResources.Raw.ques2_b});
        questionSounds.put(3, new int[]{AppResources.Raw.ques3, AppResources.Raw.ques3_b});
        questionSounds.put(4, new int[]{AppResources.Raw.ques4, AppResources.Raw.ques4_b});
        questionSounds.put(5, new int[]{AppResources.Raw.ques5, AppResources.Raw.ques5_b});
        questionSounds.put(6, new int[]{AppResources.Raw.ques6});
        questionSounds.put(7, new int[]{AppResources.Raw.ques7, AppResources.Raw.ques7_b});
        questionSounds.put(8, new int[]{AppResources.Raw.ques8, AppResources.Raw.ques8_b});
        questionSounds.put(9, new int[]{AppResources.Raw.ques9, AppResources.Raw.ques9_b});
        questionSounds.put(10, new int[]{AppResources.Raw.ques10});
        questionSounds.put(11, new int[]{AppResources.Raw.ques11});
        questionSounds.put(12, new int[]{AppResources.Raw.ques12});
        questionSounds.put(13, new int[]{AppResources.Raw.ques13});
        questionSounds.put(14, new int[]{AppResources.Raw.ques14});
        questionSounds.put(15, new int[]{AppResources.Raw.ques15});
    }

    /**
     * Same pattern as playLoop. A paused player is rebuilt rather than resumed, so the music
     * restarts from the start.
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

    /**
     * The player is kept after pausing. The next playBackgroundMusic sees it is not playing and
     * replaces it.
     */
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
     * Leaves loopPlayer and effectPlayer alone; releaseLoop, stopEffectPool and destroy handle
     * those. Nulling the fields lets the play methods build fresh players.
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
     * Not synchronized. The player is created lazily from the stored context and lives until
     * releasePlayers.
     */
    public void playTouchSound() {
        try {
            // A null settings object lets the sound play.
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
     * Clears the static questionSounds, so initSounds must run again before question sounds are
     * looked up. The MediaPlayers held in this class are not released here.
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
     * Starts the loop whatever the music setting is; only playLoop checks it.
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
