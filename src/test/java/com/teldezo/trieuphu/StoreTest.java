/*
 * Exercises the store against a new server player in each test. setUp logs in a unique id, loads
 * languages, items and the player into SessionHolder and preloads both kinds of ad. Each test then
 * opens StoreScreen, ItemScreen or MatchResultScreen and checks texts, toasts and the server's
 * counts. Purchases go through StoreDialog's agree button and show up as the BOUGHT toast plus
 * refreshed counters. Ad items go through AdsManager, whose ready flags tell whether an ad was
 * shown and the next one requested. Changes made directly on the server through GameItemManager
 * stand for the player acting on another device.
 */
package com.teldezo.trieuphu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldezo.trieuphu.ads.AdsListener;
import com.teldezo.trieuphu.ads.AdsManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.dialog.ItemOobDialog;
import com.teldezo.trieuphu.ui.dialog.StoreDialog;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.ui.screen.MatchResultScreen;
import com.teldezo.trieuphu.ui.screen.StoreScreen;
import com.teldezo.trieuphu.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The store, its purchases, the free items for ads and the result screen's interstitial. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Toast texts the app shows after a successful purchase and when no ad is loaded; tests match
     * them against the latest toast.
     */
    private static final String BOUGHT = "Purchase complete.";
    private static final String NO_AD = "No ad is available right now. Please try again later.";

    private Application app;
    /**
     * The player as fetched in setUp. Tests compare SessionHolder.player to it by identity to see
     * whether a failed action replaced it.
     */
    private Player me;

    /** A new player on the server (5000 money, 3 diamonds, one of each help) and ads loaded, as the splash screen does. */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // Picks the "vi" entry from the languages the server returns and makes it the session
        // language, as the splash does; every other code is skipped.
        for (Currency language : GameLanguageManager.getInstance().initGameLanguages()) {
            if (language.code.equals("vi")) {
                SessionHolder.language = language;
            }
        }
        GameItemManager.getInstance().initGameItems();
        // The id is "77" plus the nanosecond clock, so each test gets a new player with the
        // starting 5000 money, 3 diamonds and one of each help, untouched by other tests'
        // purchases.
        AccountManager.getInstance().login("77" + System.nanoTime(), "Mai", "https://avatars.example/mai.png", "f");
        // Fetched with the same call the tests later use to read server-side counts, and kept both
        // as me and as the session player.
        me = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
        SessionHolder.player = me;
        // Ads are set up and one interstitial and one rewarded ad are requested, then a short
        // settle lets them load, so both are ready before the first tap.
        AdsManager.getInstance().initAds(app);
        AdsManager.getInstance().preloadAdsInterstitial(app);
        AdsManager.getInstance().preloadAdsRewarded(app);
        AppTestSupport.settle(100);
    }

    private StoreScreen openStore(int tab) throws Exception {
        // TAB_INDEX chooses the opening tab. The grid is polled for up to 5 s; the wait's result
        // is not checked, so a grid that stays empty only shows up in the caller's own checks.
        final StoreScreen store = Robolectric.buildActivity(StoreScreen.class,
                new Intent(app, StoreScreen.class).putExtra("TAB_INDEX", tab)).setup().get();
        AppTestSupport.waitFor(() -> grid(store) != null && grid(store).getCount() > 0, 5000);
        return store;
    }

    private static GridView grid(Activity store) {
        return (GridView) store.findViewById(R.id.app__store_grid);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the grid cell of the item with this id. */
    private static void tapItem(StoreScreen store, int itemId) {
        // Searches by item id rather than by position. The position also serves as the row id, and
        // an id that is not in the grid fails the test with an AssertionError.
        GridView grid = grid(store);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Item) grid.getItemAtPosition(i)).id == itemId) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    private static boolean toast(String text) {
        // Looks only at the latest toast, so tests reset ShadowToast before waiting for a second
        // toast with the same text.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeShowsThePlayerAndEachTabsItemsWithCountPriceAndUnit() throws Exception {
        // The header for the new player: the login name, 5000 money in the app's own format, one
        // of each help and 3 diamonds.
        StoreScreen store = openStore(3);
        assertEquals("Mai", text(store, R.id.app__store_name));
        assertEquals(AppUtils.formatMoney(store, 5000), text(store, R.id.app__store_money));
        assertEquals("1", text(store, R.id.app__store_5050_available));
        assertEquals("1", text(store, R.id.app__store_audience_available));
        assertEquals("1", text(store, R.id.app__store_expert_available));
        assertEquals("3", text(store, R.id.app__store_diamond));

        // Tab t, tag t and getGameItems(t) line up: 0 is diamond, 1 is 50:50, 2 is audience and 3
        // is expert, so the tab index is also the item group.
        int[] tabs = {R.id.app__store_tab_diamond, R.id.app__store_tab_50_50, R.id.app__store_tab_audience, R.id.app__store_tab_expert};
        String[] tags = {"diamond", "help_50_50", "help_audience", "help_expert"};
        for (int t = 0; t < 4; t++) {
            store.findViewById(tabs[t]).performClick();
            final int tab = t;
            // The selected tab's button turns disabled. The wait also needs the first cell's tag
            // to match, so the grid is not read while it still holds the previous tab's items.
            assertTrue(AppTestSupport.waitFor(() -> !store.findViewById(tabs[tab]).isEnabled()
                    && grid(store) != null && grid(store).getCount() > 0
                    && tags[tab].equals(((Item) grid(store).getItemAtPosition(0)).tag), 5000));
            ArrayList<Item> items = GameItemManager.getInstance().getGameItems(t);
            assertEquals(items.size(), grid(store).getCount());
            for (int i = 0; i < items.size(); i++) {
                assertEquals(tags[t], ((Item) grid(store).getItemAtPosition(i)).tag);
            }
        }

        // The 50:50 cells: x1 for 2,000 money, x1 for 1 diamond, x1 free for an ad.
        store.findViewById(R.id.app__store_tab_50_50).performClick();
        // The cells are built through the adapter's getView directly. Position 0 costs money,
        // position 2 costs diamonds (the unit view is shown) and position 3 is free (the unit view
        // is hidden).
        assertTrue(AppTestSupport.waitFor(() -> "help_50_50".equals(((Item) grid(store).getItemAtPosition(0)).tag), 5000));
        GridView grid = grid(store);
        View money = grid.getAdapter().getView(0, null, grid);
        assertEquals("x 1", text(money, R.id.app__store_adapter_number));
        assertEquals(AppUtils.formatMoney(store, 2000), text(money, R.id.app__store_adapter_price));
        View diamond = grid.getAdapter().getView(2, null, grid);
        assertEquals("1 Diamonds", text(diamond, R.id.app__store_adapter_price));
        assertEquals(View.VISIBLE, diamond.findViewById(R.id.app__store_adapter_unit).getVisibility());
        View free = grid.getAdapter().getView(3, null, grid);
        assertEquals("Free", text(free, R.id.app__store_adapter_price));
        assertEquals(View.GONE, free.findViewById(R.id.app__store_adapter_unit).getVisibility());
    }

    @Test
    public void buyingWithMoneyAndWithDiamondsRefreshesThePlayerAndTheStock() throws Exception {
        StoreScreen store = openStore(1);
        // Item 1 costs 2000 money. The dialog shows that price and agree closes it. After the
        // BOUGHT toast the 50:50 count reads 1+1 = 2 and the money reads 5000-2000 = 3000.
        tapItem(store, 1); // 50:50 x1 for 2000 money
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StoreDialog);
        assertEquals("Price: " + AppUtils.formatMoney(store, 2000), text(dialog.getWindow().getDecorView(), R.id.app__store_dialog_price));
        dialog.findViewById(R.id.app__store_dialog_agreed).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppTestSupport.waitFor(() -> toast(BOUGHT), 5000));
        assertEquals("2", text(store, R.id.app__store_5050_available));
        assertEquals(AppUtils.formatMoney(store, 3000), text(store, R.id.app__store_money));

        ShadowToast.reset();
        // Item 3 costs 1 diamond: diamonds drop 3-1 = 2, the 50:50 count rises 2+1 = 3, and the
        // session player also holds 3.
        tapItem(store, 3); // 50:50 x1 for 1 diamond
        ShadowDialog.getLatestDialog().findViewById(R.id.app__store_dialog_agreed).performClick();
        assertTrue(AppTestSupport.waitFor(() -> toast(BOUGHT), 5000));
        assertEquals("3", text(store, R.id.app__store_5050_available));
        assertEquals("2", text(store, R.id.app__store_diamond));
        assertEquals(3, SessionHolder.player.help5050);
    }

    @Test
    public void agreeIsDisabledWithTheNotEnoughTextWhenThePlayerCannotPay() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Player player = new Player();
        player.singleScore = 3000;
        player.challengeScore = 2000; // money is both scores together: 5000
        player.diamond = 2;
        // Each case is a price type, a price and whether the player can pay. 5000 money covers a
        // price of 5000 but not 5001, and 2 diamonds cover 2 but not 3, so an equal price counts
        // as enough.
        Object[][] cases = {{"money", 5000L, true}, {"money", 5001L, false}, {"diamond", 2L, true}, {"diamond", 3L, false}};
        for (Object[] c : cases) {
            Item item = new Item();
            item.tag = "help_expert";
            item.quantity = 1;
            item.type = (String) c[0];
            item.price = (Long) c[1];
            // The dialog is built directly on a plain Activity, so only its own enable and
            // visibility logic is under test. Agree and the not-enough text are opposite in every
            // case.
            StoreDialog dialog = new StoreDialog(activity, item, player);
            boolean enough = (Boolean) c[2];
            assertEquals(c[0] + " " + c[1], enough, dialog.findViewById(R.id.app__store_dialog_agreed).isEnabled());
            assertEquals(enough ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.app__store_dialog_not_enough).getVisibility());
        }
    }

    @Test
    public void aPurchaseTheServerRefusesShowsTheFailedToastAndKeepsTheStock() throws Exception {
        // Buying item 2 directly on the server changes the player there, while the open store
        // still shows 5000. The dialog therefore allows agree, and the server then refuses item 1.
        StoreScreen store = openStore(1);
        // The money is spent elsewhere (another device) after the store opened.
        assertTrue(GameItemManager.getInstance().buyGameItem(me.id, 2));
        tapItem(store, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.app__store_dialog_agreed).performClick();
        assertTrue(AppTestSupport.waitFor(() -> toast("The purchase failed."), 5000));
        // The refusal leaves the 50:50 count at 1 and keeps the same session Player object, so
        // nothing from the failed call is applied.
        assertEquals("1", text(store, R.id.app__store_5050_available));
        assertSame(me, SessionHolder.player);
    }

    @Test
    public void adItemsAreGrantedWhenTheInterstitialShowsAndOnTheReward() throws Exception {
        StoreScreen store = openStore(2);
        // Item 10 shows the loaded interstitial right away. Readiness turns false at once because
        // the shown ad is used up and the next one is only requested, and the item is granted as
        // the ad shows.
        tapItem(store, 10); // audience x1 for an interstitial
        assertFalse(AdsManager.getInstance().isInterstitialReady()); // shown, the next one requested
        assertTrue(AppTestSupport.waitFor(() -> toast(BOUGHT), 5000));
        assertEquals("2", text(store, R.id.app__store_audience_available));

        ShadowToast.reset();
        // Item 9 needs a rewarded ad. After 300 ms the server still has 2 audience helps; the
        // third comes only with the reward, followed by the BOUGHT toast.
        tapItem(store, 9); // audience x1 for a rewarded ad
        Thread.sleep(300);
        assertEquals("nothing is bought before the reward", 2, PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true).helpAudience);
        assertTrue(AppTestSupport.waitFor(() -> toast(BOUGHT), 5000));
        assertEquals("3", text(store, R.id.app__store_audience_available));
        // The next ads are loaded for later taps.
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertTrue(AdsManager.getInstance().isRewardedReady());
    }

    @Test
    public void adItemsWithoutAReadyAdOnlyToastAndLoadTheNextAd() throws Exception {
        // Requesting both ads again right after the ones from setUp leaves neither ready at tap
        // time, so items 15 and 14 only show NO_AD, immediately.
        StoreScreen store = openStore(3);
        // New ads are requested and not loaded yet.
        AdsManager.getInstance().preloadAdsInterstitial(app);
        AdsManager.getInstance().preloadAdsRewarded(app);
        tapItem(store, 15);
        assertEquals(NO_AD, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tapItem(store, 14);
        assertEquals(NO_AD, ShadowToast.getTextOfLatestToast());
        // After the loads settle, the server still has one expert help, the session player is the
        // same object, and both ads are ready again.
        AppTestSupport.settle(500);
        assertEquals(1, PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true).helpExpert);
        assertSame(me, SessionHolder.player);
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        assertTrue(AdsManager.getInstance().isRewardedReady());
    }

    /** The item picker for a single match of this player, as HomeScreen opens it. */
    private ActivityController<ItemScreen> itemScreen() {
        // A MatchNotify with only this player as roundMe (with an empty PlayerRecord) and match
        // type 1 for a single match. It is passed as JSON under GAME_TRANSPORT.
        TopRank mine = new TopRank();
        mine.info = me;
        mine.round = new PlayerRecord();
        MatchNotify single = new MatchNotify();
        single.roundMe = mine;
        single.matchType = 1;
        return Robolectric.buildActivity(ItemScreen.class,
                new Intent(app, ItemScreen.class).putExtra("GAME_TRANSPORT", single.toJson().toString())).setup();
    }

    @Test
    public void itemScreensOutOfStockDialogGivesAFreeItemThroughARewardedAd() throws Exception {
        // Spends the player's one 50:50 on the server, so the screen's count becomes 0 once it has
        // loaded.
        assertTrue(GameItemManager.getInstance().buyHelpItems(me.id, 1, 0, 0)); // the only 50:50 used up
        final ItemScreen screen = itemScreen().get();
        assertTrue(AppTestSupport.waitFor(() -> "0".equals(text(screen, R.id.app__item_help_50_50_available)), 5000));

        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.app__item_help_50_50_increase);
        // With none available the toggle stays off and ItemOobDialog opens. Its view-ad button
        // leads to a rewarded ad whose reward buys one 50:50, seen as the BOUGHT toast and
        // help5050 = 1.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ItemOobDialog);
        View viewAd = dialog.findViewById(R.id.app__item_oob_view_ad);
        assertEquals(View.VISIBLE, viewAd.getVisibility());
        viewAd.performClick();
        assertTrue(AppTestSupport.waitFor(() -> toast(BOUGHT), 5000));
        assertEquals(1, SessionHolder.player.help5050);
    }

    @Test
    public void itemScreensReservedItemIsCountedOnceAfterABuyAndAResume() throws Exception {
        ActivityController<ItemScreen> controller = itemScreen();
        final ItemScreen screen = controller.get();
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(screen, R.id.app__item_help_50_50_available)), 5000));
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.app__item_help_50_50_increase);
        // Checking the toggle reserves the one 50:50, so the shown count drops from 1 to 0 with no
        // purchase in between.
        toggle.performClick();
        assertEquals("0", text(screen, R.id.app__item_help_50_50_available));

        // A second 50:50 is bought while the screen is away; the reserved one is still taken off.
        assertTrue(GameItemManager.getInstance().buyGameItem(me.id, 1));
        // The server now holds 2. On resume the screen reloads and shows 2-1 = 1 because the
        // toggle is still on. Turning the toggle off returns the reserved one, so the count reads
        // 2.
        controller.pause().resume();
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(screen, R.id.app__item_help_50_50_available)), 5000));
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals("2", text(screen, R.id.app__item_help_50_50_available));
    }

    @Test
    public void resultScreenShowsTheInterstitialWhenOneIsReady() throws Exception {
        GameLevelManager.getInstance().loadLevels();
        // A single match started and ended on the server supplies the match id, the match and the
        // round placed in the MatchNotify below.
        Match match = MatchApi.getInstance().startSingleMatch(me.id);
        Match ended = MatchApi.getInstance().endSingleMatch(me.id, match.id, 3, true);
        TopRank mine = new TopRank();
        mine.info = me;
        mine.round = ended.round1;
        MatchNotify result = new MatchNotify();
        result.matchType = 1;
        result.matchId = match.id;
        result.matchData = match;
        result.roundMe = mine;
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // waitFor can read.
        final boolean[] closed = {false};
        AdsManager.getInstance().addInterstitialListener(new AdsListener() {
            @Override
            public void onClosed() {
                closed[0] = true;
            }
        });
        assertTrue(AdsManager.getInstance().isInterstitialReady());
        Robolectric.buildActivity(MatchResultScreen.class,
                new Intent(app, MatchResultScreen.class).putExtra("GAME_TRANSPORT", result.toJson().toString())).setup();
        // onClosed firing shows that the result screen displayed the ready interstitial and that
        // the ad was closed.
        assertTrue(AppTestSupport.waitFor(() -> closed[0], 5000));
        // The screen loads the next one after the close.
        assertTrue(AppTestSupport.waitFor(() -> AdsManager.getInstance().isInterstitialReady(), 5000));
    }
}
