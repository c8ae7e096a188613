package com.teldezo.trieuphu;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.server.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's tests against the stand-in game server: one server per test JVM, the app pointed
 * at it through the server.url setting.
 */
public final class AppTestSupport {
    private static GameServer server;

    private AppTestSupport() {}

    /** Starts the server once, points the app at it and lets every sound play for 200 ms. */
    public static synchronized GameServer start() throws Exception {
        if (server == null) {
            server = GameServer.start(0);
        }
        System.setProperty("server.url", server.baseUrl());
        // The end is this event, not the shadow's own, which restarts a looping player with two
        // next events at every loop; a looping sound plays on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 0);
            info.scheduleEventAtOffset(200, (player, shadow) -> {
                if (!player.isLooping()) {
                    shadow.doStop();
                    shadow.invokeCompletionListener();
                }
            });
            return info;
        });
        return server;
    }

    /**
     * Lets background work finish and the main looper run, 50 ms of the app's clock at a time,
     * until the condition holds; false when it still fails after timeoutMs of real time.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next screen the app starts, once background work has started it. */
    public static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 15000);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /** Runs the app for the given time of its clock, letting background work go on. */
    public static void settle(long appMs) throws Exception {
        for (long t = 0; t < appMs; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
