/*
 * Calls the data-layer singletons the way the start-up, login and match screens do, and checks
 * their results. Before each test AppTestSupport.start runs and SessionHolder.language is cleared,
 * so every test picks its own language. Two tests stand up a local HttpServer through recorder,
 * which points server.url at itself and records the Token header and form fields of each request.
 * The tests stop it when done, and one then calls start again to restore the usual server.
 */
package com.teldezo.trieuphu;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.common.cache.ExpiringCache;
import com.common.crypto.HashUtil;
import com.sun.net.httpserver.HttpServer;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.AppConfigManager;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.gamedata.GameMoneyManager;
import com.teldezo.trieuphu.manager.ApiClient;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.version.AppVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data layer as SplashScreen, LoginScreen and the match screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        SessionHolder.language = null;
    }

    @Test
    public void startUpLoadsConfigLanguagesAndTheLanguagesGameData() {
        // The config version read at start-up is "0.0.1".
        assertEquals("0.0.1", AppConfigManager.getInstance().getAppConfig().version);
        ArrayList<Currency> languages = GameLanguageManager.getInstance().initGameLanguages();
        for (Currency language : languages) {
            // The last language with code "vi" becomes the session language, and the money, level
            // and item loads below use it.
            if (language.code.equals("vi")) {
                SessionHolder.language = language;
            }
        }
        assertNotNull(SessionHolder.language);
        // The money table has exactly 15 entries.
        assertEquals(15, GameMoneyManager.getInstance().initMoney().size());
        assertTrue(GameLevelManager.getInstance().loadLevels().size() > 1);
        assertTrue(GameItemManager.getInstance().initGameItems().size() > 0);
        // getGameItems(1) must return at least one item, as well as the full item list.
        assertTrue(GameItemManager.getInstance().getGameItems(1).size() > 0);
    }

    @Test
    public void signingInReachesTheServerWithTheStoredSocialId() {
        AccountManager.getInstance().login("7001", "Lan", "https://avatars.example/7001.png", "f");
        Player player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
        // Logging in "7001" with "f" yields the id "f-7001". A separate lookup by that id then
        // shows the sign-in created the player on the server.
        assertEquals("f-7001", player.id);
        assertEquals("Lan", player.name);
        // The server now knows the player the sign-in created.
        assertEquals("Lan", PlayerInfoRepository.getInstance().getPlayerInfo("f-7001").name);
        // Both the account and the repository's cached player are logged out, so later tests start
        // unsigned.
        AccountManager.getInstance().logout();
        PlayerInfoRepository.getInstance().logoutPlayer();
    }

    @Test
    public void aSingleMatchStartsWithItsQuestionsAndEndsWithItsResult() {
        AccountManager.getInstance().login("7002", "Minh", "https://avatars.example/7002.png", "f");
        Player player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
        Match match = MatchApi.getInstance().startSingleMatch(player.id);
        // A started single match carries at least 18 questions.
        assertTrue(match.questions.questions.size() >= 18);
        // Ending with 5 right and stop set to true is echoed back in round1 with a positive score.
        // A forced refresh then shows the player's single score has risen above 0.
        Match ended = MatchApi.getInstance().endSingleMatch(player.id, match.id, 5, true);
        assertEquals(5, ended.round1.right);
        assertTrue(ended.round1.stop);
        assertTrue(ended.round1.score > 0);
        assertTrue(PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true).singleScore > 0);
        AccountManager.getInstance().logout();
    }

    @Test
    public void requestsAreSignedAndCarryATokenCutFromTheSignature() throws Exception {
        AtomicReference<String> token = new AtomicReference<String>();
        Map<String, String> sent = new TreeMap<String, String>();
        // The recorder answers every request with this body, so getting it back shows the request
        // went to server.url rather than the host passed to request.
        HttpServer recorder = recorder("{\"error_code\":0,\"data\":true}", token, sent);
        try {
            Bundle params = new Bundle();
            params.putString("method", "buyGameItem");
            assertEquals("{\"error_code\":0,\"data\":true}",
                    ApiClient.getInstance().request("https://api.quizgame.example/global", params, 1));
        } finally {
            recorder.stop(0);
        }
        // The signature is removed before rebuilding. The TreeMap keeps keys sorted, so the
        // rebuilt string joins the fields in key order with no separators, such as
        // "method=buyGameItemplatform=android" plus any other fields.
        String signature = sent.remove("signature");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : sent.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue());
        }
        assertEquals(HashUtil.hash(signed.toString()), signature);
        assertEquals("buyGameItem", sent.get("method"));
        assertEquals("android", sent.get("platform"));
        // The Token header has 12 characters and appears in the signature at some offset from 0 to
        // 9.
        assertEquals(12, token.get().length());
        assertTrue(signature.indexOf(token.get()) >= 0 && signature.indexOf(token.get()) <= 9);
    }

    @Test
    public void requestsCarryTheFirstThreePartsOfTheVersionName() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (String name : new String[] {"1.2.3", "1.2.3.4"}) {
            info.versionName = name;
            assertEquals("1.2.3", AppVersion.getInstance().getAppVersionName());
        }
    }

    @Test
    public void anEmptyOrFailedAnswerGivesNull() throws Exception {
        // An answer whose player_info array is empty makes getPlayerInfo return null.
        HttpServer recorder = recorder("{\"error_code\":0,\"data\":{\"player_info\":[]}}",
                new AtomicReference<String>(), new TreeMap<String, String>());
        try {
            assertNull(PlayerInfoRepository.getInstance().getPlayerInfo("f-7003"));
        } finally {
            recorder.stop(0);
        }
        // Nothing listens on the port any more.
        AccountManager.getInstance().login("7003", "Hoa", "https://avatars.example/7003.png", "f");
        assertNull(PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true));
        AccountManager.getInstance().logout();
        // start runs again so later tests reach the usual server.
        AppTestSupport.start();
    }

    @Test
    public void cacheEntriesAreTheStoredObjectsUntilTheyExpire() throws Exception {
        // The cache holds at most 2 entries.
        ExpiringCache<String, Object> cache = new ExpiringCache<String, Object>(2);
        ArrayList<String> page = new ArrayList<String>();
        cache.put("a", page, 100);
        cache.put("b", "kept", 10000);
        // assertSame shows get returns the same stored instance, not a copy.
        assertSame(page, cache.get("a"));
        // Sleeping 150 ms outlives the 100 ms lifetime of "a", while "b" lives for 10 s.
        Thread.sleep(150);
        assertNull(cache.get("a"));
        assertEquals("kept", cache.get("b"));
        cache.put("c", "newest", 10000);
        cache.put("d", "newer", 10000);
        // After "a" expires, "b" is the only entry. Adding "c" fills the cache, and "d" then
        // evicts "b" as the oldest entry.
        assertNull("the oldest entry goes when the cache is full", cache.get("b"));
    }

    /** A server on a free port that answers every request with body and records what came. */
    private static HttpServer recorder(final String body, final AtomicReference<String> token,
                                       final Map<String, String> sent) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for server.url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            token.set(exchange.getRequestHeaders().getFirst("Token"));
            InputStream in = exchange.getRequestBody();
            String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                // The split limit of 2 keeps a value that contains "=" whole. Pairs without "="
                // are skipped.
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    // Keys and values are URL-decoded before recording, so the signature check
                    // compares decoded text.
                    sent.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The fixed length is sent before the body, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // Every request made after this point goes to the recorder until server.url is changed
        // again.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
