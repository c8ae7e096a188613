/*
 * Checks NativeAdLoader's per-zone ad queue against the stub server: loading fills a zone's queue
 * and scheduling hands out one ad at a time or reports the queue empty. Each helper turns the
 * listener callbacks into a string and waits up to 5000 ms for the first one, so each assertion
 * checks a single outcome. To show which calls reach the network, tests point the server.url
 * property at a port where nothing listens, and restore it in finally so later calls reach the
 * stub server again.
 */
package com.teldezo.trieuphu;

import com.teldezo.ads.FacebookAd;
import com.teldezo.ads.GoogleAd;
import com.teldezo.listener.LoadAdsListener;
import com.teldezo.listener.ScheduleAdsListener;
import com.teldezo.loader.NativeAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad SDK's native ads, called as an app would: load a zone's ads, then take them one at a time. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * Every call passes the same placement; only the zone differs between cases.
     */
    private static final String PLACEMENT = "home-native";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
    }

    /** Loads and returns "success" or "error <code> <message>". */
    private static String load(String zone) throws Exception {
        // Only the first callback is returned, so a second callback from the same call would go
        // unnoticed.
        final List<String> answer = new ArrayList<String>();
        NativeAdLoader.getInstance().loadNativeAds(PLACEMENT, zone, "native", new LoadAdsListener() {
            @Override
            public void onSuccess() {
                answer.add("success");
            }

            @Override
            public void onError(int code, String message) {
                answer.add("error " + code + " " + message);
            }
        });
        assertTrue(AppTestSupport.waitFor(() -> !answer.isEmpty(), 5000));
        return answer.get(0);
    }

    /** Takes one ad: "google <placement id>", "facebook <placement id>" or "empty". */
    private static String schedule(String zone) throws Exception {
        final List<String> answer = new ArrayList<String>();
        NativeAdLoader.getInstance().scheduleNativeAds(PLACEMENT, zone, "native", new ScheduleAdsListener() {
            @Override
            public void onAdsEmpty() {
                answer.add("empty");
            }

            @Override
            public void onAdsGoogle(GoogleAd ad) {
                answer.add("google " + ad.placementId + " " + ad.format);
            }

            @Override
            public void onAdsFacebook(FacebookAd ad) {
                answer.add("facebook " + ad.placementId + " " + ad.format);
            }
        });
        assertTrue(AppTestSupport.waitFor(() -> !answer.isEmpty(), 5000));
        return answer.get(0);
    }

    @Test
    public void loadingAZoneQueuesItsAdsWhichAreHandedOutInTurn() throws Exception {
        // Before any load the zone has no queue, so scheduling reports empty instead of fetching.
        assertEquals("empty", schedule("home"));
        assertEquals("success", load("home"));
        assertEquals("google ca-app-pub-0000000000000000/1000000001 native", schedule("home"));
        String server = System.getProperty("server.url");
        try {
            // While ads are queued, loading again needs no server.
            System.setProperty("server.url", "http://127.0.0.1:1");
            assertEquals("success", load("home"));
        } finally {
            System.setProperty("server.url", server);
        }
        // After the offline load, three takes give the Google ad, the Facebook ad and then empty,
        // so the queue holds those two ads.
        assertEquals("google ca-app-pub-0000000000000000/1000000001 native", schedule("home"));
        assertEquals("facebook 100000000000001_200000000000001 native", schedule("home"));
        assertEquals("empty", schedule("home"));
        // A drained queue is fetched again.
        assertEquals("success", load("home"));
        assertEquals("google ca-app-pub-0000000000000000/1000000001 native", schedule("home"));
    }

    @Test
    public void anEmptyZoneAServerErrorAndNoServerAreReportedAsErrors() throws Exception {
        // A zone the server has no ads for reports code -4, while an unknown zone or an
        // unreachable server reports -2.
        assertEquals("error -4 No ads available", load("empty"));
        assertEquals("empty", schedule("empty"));
        assertEquals("error -2 Failed to load ads", load("no-such-zone"));
        String server = System.getProperty("server.url");
        try {
            System.setProperty("server.url", "http://127.0.0.1:1");
            assertEquals("error -2 Failed to load ads", load("home-offline")); // a zone with no queue yet
        } finally {
            System.setProperty("server.url", server);
        }
        // A failed load queues nothing, so that zone still schedules as empty.
        assertEquals("empty", schedule("no-such-zone"));
    }
}
