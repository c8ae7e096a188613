/*
 * Drives the challenge, leaderboard and profile screens under Robolectric after signing a player
 * in through the account and repository singletons, then checks the rows, views and launched
 * intents they produce. The static helpers poll with AppTestSupport.waitFor, read list rows as
 * Player or TopPlayer names, and take each launched intent from AppTestSupport.next. Tests change
 * process-wide state as they go: the "stub.facebook.friends" and "server.url" properties,
 * SessionHolder.language and player, bookmarks and the Facebook access token. The order of steps
 * inside a test therefore matters. Reflection reads the private loadMoreListener and loadTask
 * fields to observe paging.
 */
package com.teldezo.trieuphu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.jjoe64.graphview.GraphView;
import com.teldezo.trieuphu.cache.PlayerChallengeManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.facebook.FriendIdCache;
import com.teldezo.trieuphu.facebook.FriendLoader;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.TopPlayer;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.fragment.BaseChallengeFragment;
import com.teldezo.trieuphu.ui.screen.ChallengeScreen;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.ui.screen.LeaderScreen;
import com.teldezo.trieuphu.ui.screen.LeaderSubScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.teldezo.trieuphu.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChallengeScreen's tabs, the leaderboards and ProfileScreen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeLeaderProfileTest {

    /** Signs a Facebook account in, with the language and levels that start-up loads. */
    static Player signIn(String facebookId, String name) throws Exception {
        // AppTestSupport.start runs before any manager call. The loop keeps the last language
        // whose code is "vi" and leaves SessionHolder.language untouched if none matches.
        AppTestSupport.start();
        for (Currency language : GameLanguageManager.getInstance().initGameLanguages()) {
            if (language.code.equals("vi")) {
                SessionHolder.language = language;
            }
        }
        // Levels load after the language is chosen, in the same order DataLayerTest uses for
        // start-up.
        GameLevelManager.getInstance().loadLevels();
        // A login with "f" gives the player the id "f-" plus facebookId, so "1601" becomes
        // "f-1601"; DataLayerTest checks this for 7001.
        AccountManager.getInstance().login(facebookId, name, "https://static.example/avatars/" + facebookId + ".png", "f");
        // The forced refresh is stored in SessionHolder.player and also returned, so screens built
        // afterwards read the same player the test holds.
        return SessionHolder.player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
    }

    /** Lets the app run until the condition holds, failing after 15 s. */
    static void until(Callable<Boolean> condition) throws Exception {
        // waitFor returns false on timeout, which turns a load that never finishes into a failed
        // assertion instead of a hang.
        assertTrue(AppTestSupport.waitFor(condition, 15000));
    }

    static boolean shown(Activity screen, int id) {
        // isShown is true only when the view and every ancestor are visible. An id missing from
        // the layout throws a NullPointerException here rather than returning false.
        return screen.findViewById(id).isShown();
    }

    /** The match an ItemScreen intent carries. */
    static MatchNotify transport(Intent intent) {
        // The component is checked before parsing, so a wrong target fails as a class-name
        // mismatch rather than as a parse error on an absent extra.
        assertEquals(ItemScreen.class.getName(), intent.getComponent().getClassName());
        return MatchNotify.fromJsonString(intent.getStringExtra("GAME_TRANSPORT"));
    }

    /** The screen's list once it shows at least min rows (the load-more footer not counted). */
    static ListView list(final Activity screen, final int id, final int min) throws Exception {
        // The list is looked up again on each poll because a tab switch replaces the fragment and
        // its list; the null check covers the moment before inflation.
        until(() -> {
            ListView list = (ListView) screen.findViewById(id);
            return list != null && list.isShown() && rows(list) >= min;
        });
        // The list is fetched once more after the wait, so the caller gets the instance that is
        // current now.
        return (ListView) screen.findViewById(id);
    }

    /** Taps a tab and lets its fragment replace the old one. */
    static void tab(FragmentActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Running the pending transactions makes the fragment swap synchronous, so the next
        // findViewById finds the new tab's list and not the old one.
        screen.getSupportFragmentManager().executePendingTransactions();
    }

    static int rows(ListView list) {
        // getCount includes footers: four players plus a load-more footer give a count of 5 and 4
        // rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            Object row = list.getItemAtPosition(i);
            // Challenge tabs hold Player rows and leaderboards hold TopPlayer rows. Any other row
            // type is cast to TopPlayer and throws ClassCastException.
            names.add(row instanceof Player ? ((Player) row).name : ((TopPlayer) row).name);
        }
        return names;
    }

    static View row(ListView list, String name) {
        // Builds a fresh row view from the adapter at that name's position. A name that is not
        // listed passes -1 to the adapter.
        return list.getAdapter().getView(names(list).indexOf(name), null, list);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void challengeTabsListPlayersOpenProfilesAndStartChallenges() throws Exception {
        Player me = signIn("1601", "Ida Ngo");
        // The friend ids 1002 and 1003 become the players f-1002 and f-1003 that the friend tab
        // lists below. The access token is set so the friend tab has a signed-in Facebook session
        // to load from.
        System.setProperty("stub.facebook.friends", "1002,1003");
        AccessToken.setCurrentAccessToken(new AccessToken());
        ChallengeScreen screen = Robolectric.buildActivity(ChallengeScreen.class).setup().get();

        // The world tab is the default, so its list is read before any tab is tapped.
        ListView world = list(screen, R.id.app__fragment_challenge_list, 4);
        assertTrue(names(world).containsAll(Arrays.asList("Binh Le", "Chi Pham", "David Hoang", "Emma Vu")));
        // Positions come from names(), which skips the footer, so they match adapter indices. The
        // click opens ProfileScreen with the player as JSON in "INFO".
        world.performItemClick(null, names(world).indexOf("Binh Le"), 0);
        Intent profile = next();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        assertEquals("f-1002", Player.fromJsonString(profile.getStringExtra("INFO")).id);
        // The action text view sits in a freshly built row. Its click starts a challenge only
        // because its listener is attached inside getView.
        row(world, "Chi Pham").findViewById(R.id.atp__fp_view_action_textview).performClick();
        MatchNotify challenge = transport(next());
        // A challenge uses match type 2, while HomeTest's single play uses 1. The signed-in player
        // is roundMe and the tapped player is roundChallenge.
        assertEquals(2, challenge.matchType);
        assertEquals(me.id, challenge.roundMe.info.id);
        assertEquals("f-1003", challenge.roundChallenge.info.id);
        // Random on the world tab also starts a match for the signed-in player; its opponent is
        // not checked.
        screen.findViewById(R.id.app__screen_challenge_random).performClick();
        assertEquals(me.id, transport(next()).roundMe.info.id);

        tab(screen, R.id.app__screen_challenge_similar);
        ListView similar = list(screen, R.id.app__fragment_challenge_list, 1);
        assertTrue(names(similar).contains("Binh Le"));
        // The assertion message gives the level as the reason this player is expected to be left
        // out of the similar tab.
        assertFalse("level 2", names(similar).contains("David Hoang"));

        // Friends are the signed-in Facebook account's friends.
        tab(screen, R.id.app__screen_challenge_friend);
        // Rows follow the order of the ids in the property, 1002 then 1003.
        assertEquals("[Binh Le, Chi Pham]", names(list(screen, R.id.app__fragment_challenge_list, 2)).toString());
        screen.findViewById(R.id.app__screen_challenge_random).performClick();
        // Random on the friend tab picks one of the two friends, so the pattern accepts either
        // f-1002 or f-1003.
        assertTrue(transport(next()).roundChallenge.info.id.matches("f-100[23]"));
        ((EditText) screen.findViewById(R.id.app__fragment_challenge_search_edit_text)).setText("PH");
        ListView friends = list(screen, R.id.app__fragment_challenge_list, 1);
        // "PH" has two characters, an even length, so it searches (see the odd-length case in the
        // search test). The captured list is polled until the filter narrows it to one row.
        until(() -> names(friends).toString().equals("[Chi Pham]"));
        // The property is cleared only after the friend tab has loaded from it.
        System.clearProperty("stub.facebook.friends");

        Player chi = PlayerInfoRepository.getInstance().getPlayerInfo("f-1003");
        // The bookmark goes in through the manager directly, and the tab then shows it.
        PlayerChallengeManager.getInstance().addBookmark(chi);
        tab(screen, R.id.app__screen_challenge_bookmark);
        assertEquals("[Chi Pham]", names(list(screen, R.id.app__fragment_challenge_list, 1)).toString());
        // Removing the bookmark again means the other bookmark tests start without it.
        PlayerChallengeManager.getInstance().removeBookmark(chi);

        AccountManager.getInstance().login("2601", "Gia", "https://static.example/avatars/g.png", "g");
        // A second login with "g" replaces the session. A new ChallengeScreen then hides the
        // friend tab, which only the "f" login shows.
        ChallengeScreen google = Robolectric.buildActivity(ChallengeScreen.class).setup().get();
        assertEquals(View.GONE, google.findViewById(R.id.app__screen_challenge_friend).getVisibility());
    }

    @Test
    public void friendPagesAfterTheFirstReachTheirCallbackAndTheLastEndsThem() throws Exception {
        AppTestSupport.start();
        // Builds the 30 ids from 3000 to 3029, comma separated.
        StringBuilder ids = new StringBuilder("3000");
        for (int id = 3001; id < 3030; id++) {
            ids.append(',').append(id);
        }
        System.setProperty("stub.facebook.friends", ids.toString());
        AccessToken.setCurrentAccessToken(new AccessToken());
        Map<Integer, String> pages = new HashMap<Integer, String>();
        FriendLoader.FriendsCallback callback = new FriendLoader.FriendsCallback() {
            @Override public void onFriendCount(int count) {}
            @Override public void onFriendsLoaded(int page, String friendIds) {
                pages.put(page, friendIds);
            }
        };
        try {
            for (int page = 0; page < 3; page++) {
                // Pages are requested one at a time, and each waits for its own callback. The loop
                // needs a callback for page 2 as well, so the loader must answer past the end.
                FriendLoader.getInstance().requestFriends(page, callback);
                // The loop variable is copied into an effectively final local so the lambda can
                // capture it.
                int loaded = page;
                until(() -> pages.containsKey(loaded));
            }
        } finally {
            System.clearProperty("stub.facebook.friends");
            // The cached friend pages 0 and 1 are emptied even if the loop fails, so later tests
            // fetch friend lists afresh.
            FriendIdCache.getInstance().putFriendIds(0, null);
            FriendIdCache.getInstance().putFriendIds(1, null);
        }
        // With 25 ids per page, 30 ids split into 25 on page 0 and the remaining 5, f-3025 to
        // f-3029, on page 1.
        assertEquals(25, pages.get(0).split(",").length);
        assertEquals("f-3025,f-3026,f-3027,f-3028,f-3029", pages.get(1));
        // assertNull also passes if page 2 was stored with a null value, which is how the loader
        // ends paging.
        assertNull("no page follows", pages.get(2));
    }

    @Test
    public void bookmarksAreReadUnderTheCurrentLanguage() throws Exception {
        signIn("1604", "Minh Ha");
        Player chi = PlayerInfoRepository.getInstance().getPlayerInfo("f-1003");
        PlayerChallengeManager.getInstance().addBookmark(chi);
        assertTrue(PlayerChallengeManager.getInstance().existsBookmark(chi));
        Currency vi = SessionHolder.language;
        // A fresh Currency with code "en" stands for a different language. The same player is not
        // found under it, which shows bookmarks are keyed by language code.
        SessionHolder.language = new Currency();
        SessionHolder.language.code = "en";
        assertFalse(PlayerChallengeManager.getInstance().existsBookmark(chi));
        // The original language is restored before removal, so the remove acts on the entry stored
        // under "vi".
        SessionHolder.language = vi;
        assertTrue(PlayerChallengeManager.getInstance().existsBookmark(chi));
        PlayerChallengeManager.getInstance().removeBookmark(chi);
    }

    @Test
    public void searchFiltersLoadedPlayersAtEvenLengthsAndClearReloads() throws Exception {
        signIn("1601", "Ida Ngo");
        ChallengeScreen screen = Robolectric.buildActivity(ChallengeScreen.class).setup().get();
        ListView world = list(screen, R.id.app__fragment_challenge_list, 4);
        // The full row count of the world tab is kept so the clear step can check that every row
        // is back.
        int all = names(world).size();
        EditText search = (EditText) screen.findViewById(R.id.app__fragment_challenge_search_edit_text);
        // "PHAM" has four characters, an even length, so the loaded rows are filtered to the
        // matching name.
        search.setText("PHAM");
        until(() -> names(world).size() < all);
        assertEquals("[Chi Pham]", names(world).toString());
        assertTrue(shown(screen, R.id.app__fragment_challenge_clear_button));
        search.setText("PHAMX");
        // "PHAMX" has five characters. The 300 ms pause gives any search time to run before the
        // test checks that nothing changed.
        AppTestSupport.settle(300);
        assertEquals("odd lengths do not search", "[Chi Pham]", names(world).toString());
        // "PHAMXX" has six characters and matches no one, so the empty-state view replaces the
        // data view.
        search.setText("PHAMXX");
        until(() -> shown(screen, R.id.app__fragment_challenge_no_data));
        // Clearing empties the text, hides the clear button and reloads the full list, and the
        // load-more listener is set again.
        screen.findViewById(R.id.app__fragment_challenge_clear_button).performClick();
        until(() -> shown(screen, R.id.app__fragment_challenge_data)
                && names(world).size() == all);
        assertEquals("", text(screen, R.id.app__fragment_challenge_search_edit_text));
        assertFalse(shown(screen, R.id.app__fragment_challenge_clear_button));
        assertNotNull("paging is back on", loadMore(world));
    }

    /** The list's load-more listener; null once paging has ended. */
    static Object loadMore(ListView list) throws Exception {
        // The field is private and read by name, so renaming it in LoadMoreListView makes this
        // throw NoSuchFieldException.
        Field listener = LoadMoreListView.class.getDeclaredField("loadMoreListener");
        listener.setAccessible(true);
        return listener.get(list);
    }

    /** Lets the page load that owner (a screen or fragment) keeps in declaring's loadTask end. */
    static void loaded(Object owner, Class<?> declaring) throws Exception {
        // getDeclaredField does not search superclasses, so the declaring class is passed in
        // rather than the owner's runtime class, which may be a subclass.
        Field task = declaring.getDeclaredField("loadTask");
        task.setAccessible(true);
        // Polls until the task stored in loadTask reports FINISHED, whether the load succeeded or
        // failed.
        until(() -> ((AsyncTask<?, ?, ?>) task.get(owner)).getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Takes the network and the server away; online(the result) gives them back. */
    static NetworkInfo offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network and server.url set to port 1 on loopback, both the connectivity
        // check and any request fail. The earlier network is returned so online can restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty("server.url", "http://127.0.0.1:1");
        return network;
    }

    static void online(NetworkInfo network) throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // After the network comes back, AppTestSupport.start runs again so later requests no
        // longer go to the address offline set.
        AppTestSupport.start();
    }

    @Test
    public void aLaterPageThatFailsOfflineKeepsPagingOn() throws Exception {
        signIn("1604", "Nam Ha");
        ChallengeScreen screen = Robolectric.buildActivity(ChallengeScreen.class).setup().get();
        ListView world = list(screen, R.id.app__fragment_challenge_list, 4);
        // The current tab fragment is taken from the frame, because loadTask lives in
        // BaseChallengeFragment.
        Fragment tab = screen.getSupportFragmentManager().findFragmentById(R.id.app__screen_challenge_frame);
        NetworkInfo network = offline();
        ((LoadMoreListView) world).notifyLoadMore();
        loaded(tab, BaseChallengeFragment.class);
        online(network);
        // A failed later page leaves the listener set, so paging stays on and the page can be
        // asked for again.
        assertNotNull("the failed page is asked for again", loadMore(world));
    }

    @Test
    public void leaderboardsListPeriodsMarkTheOwnRowAndOpenProfilesAndChallenges() throws Exception {
        Player me = signIn("1602", "Kim Do");
        Match match = MatchApi.getInstance().startSingleMatch(me.id);
        // A single match ending with 15 right answers puts the player on the leaderboards checked
        // below.
        MatchApi.getInstance().endSingleMatch(me.id, match.id, 15, false);
        LeaderScreen screen = Robolectric.buildActivity(LeaderScreen.class).setup().get();

        ListView week = list(screen, R.id.atp__lbff_listview, 5);
        View own = row(week, "Kim Do");
        // Only the signed-in player's row gets a background, and its action button is invisible.
        // Other rows have no background and a usable action.
        assertNotNull("the own row is marked", own.getBackground());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.app__adapter_leader_action).getVisibility());
        View chi = row(week, "Chi Pham");
        assertNull(chi.getBackground());
        chi.findViewById(R.id.app__adapter_leader_action).performClick();
        MatchNotify challenge = transport(next());
        assertEquals("f-1003", challenge.roundChallenge.info.id);
        // rankInTop counts from 1: a player at list index 2 has rank 3. typeOfTop is 1 on the week
        // board.
        assertEquals(names(week).indexOf("Chi Pham") + 1, challenge.roundChallenge.rankInTop);
        assertEquals(1, challenge.roundChallenge.typeOfTop);
        week.performItemClick(null, names(week).indexOf("Kim Do"), 0);
        Intent profile = next();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        // Leaderboard rows open the profile by "ID" rather than by the "INFO" JSON the challenge
        // tabs send.
        assertEquals(me.id, profile.getStringExtra("ID"));

        // The header opens this and last week.
        screen.findViewById(R.id.app__store_header).performClick();
        Intent sub = next();
        // The header opens LeaderSubScreen with LEADER_TYPE 1, the same value the week board uses
        // for typeOfTop.
        assertEquals(1, sub.getIntExtra("LEADER_TYPE", 0));
        LeaderSubScreen weeks = Robolectric.buildActivity(LeaderSubScreen.class, sub).setup().get();
        assertEquals(weeks.getString(R.string.app__top_current_week), text(weeks, R.id.app__leader_sub_1_text));
        assertTrue(names(list(weeks, R.id.atp__lbff_listview, 5)).contains("Kim Do"));
        String thisWeek = text(weeks, R.id.app__fragment_leader_header);
        // The header text is a date range in the form yyyy-MM-dd -> yyyy-MM-dd. The second tab
        // must show a different range.
        assertTrue(thisWeek, thisWeek.matches("\\d{4}-\\d\\d-\\d\\d -> \\d{4}-\\d\\d-\\d\\d"));
        tab(weeks, R.id.app__leader_sub_2);
        list(weeks, R.id.atp__lbff_listview, 5);
        assertFalse(thisWeek.equals(text(weeks, R.id.app__fragment_leader_header)));

        for (int id : new int[] {R.id.app__screen_leader_board_top_month, R.id.app__screen_leader_board_top_year}) {
            tab(screen, id);
            assertNotNull(row(list(screen, R.id.atp__lbff_listview, 5), "Kim Do").getBackground());
            // The tab just selected is disabled, so each period's own row is still marked and its
            // tab cannot be tapped again.
            assertFalse(screen.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aWeekStartsOnTheLocalesFirstDayBeforeTheDate() {
        Calendar sunday = Calendar.getInstance();
        sunday.setFirstDayOfWeek(Calendar.MONDAY);
        // The date is a Sunday and Monday is the first day, so the Sunday belongs to the week that
        // began six days earlier. The result is the preceding Monday, not the next day.
        sunday.set(2024, Calendar.MARCH, 10);
        Calendar start = CalendarUtils.getStartDateOfWeek(sunday);
        assertEquals("2024-03-04", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
    }

    @Test
    public void profileShowsScoresBarsLevelAndGraphsAndBookmarksAndChallenges() throws Exception {
        Player me = signIn("1603", "Lan Vo");
        Match match = MatchApi.getInstance().startSingleMatch("f-1003");
        // Giving f-1003 a finished single match with 5 right answers means its profile has scores
        // and graphs to show.
        MatchApi.getInstance().endSingleMatch("f-1003", match.id, 5, true);
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), ProfileScreen.class).putExtra("ID", "f-1003");
        ProfileScreen screen = Robolectric.buildActivity(ProfileScreen.class, byId).setup().get();
        // The month score data appears last, so waiting on it means the profile has finished
        // loading.
        until(() -> shown(screen, R.id.app__profile_score_month_data));

        Player chi = PlayerInfoRepository.getInstance().getPlayerInfo("f-1003");
        assertEquals("Chi Pham", text(screen, R.id.app__profile_info_name));
        assertEquals(AppUtils.formatMoney(screen, chi.singleScore), text(screen, R.id.app__profile_score_single));
        // total is a float, so the percentage is not truncated by integer division: 3 wins out of
        // 4 games gives 75.0.
        float total = chi.winNum + chi.tieNum + chi.loseNum;
        assertEquals(screen.getString(R.string.app__profile_challenge_win_format, chi.winNum, chi.winNum / total * 100),
                text(screen, R.id.app__profile_challenge_win_title));
        // The win bar is wider than the lose bar, so bar widths follow the counts.
        assertTrue(screen.findViewById(R.id.app__profile_challenge_bar_win).getLayoutParams().width
                > screen.findViewById(R.id.app__profile_challmge_bar_lose).getLayoutParams().width);
        assertTrue(screen.findViewById(R.id.wc__match_result_activity_layout_level_current).getLayoutParams().width > 0);
        for (int graph : new int[] {R.id.app__profile_graph_score_week, R.id.app__profile_graph_score_month}) {
            GraphView view = draw(screen, graph);
            // Each graph has at least one series. Its highest value must reach 1000, and its
            // viewport must reach x = 9 so the current period's bar is in view.
            assertTrue(view.getSeries().get(0).getHighestValueY() >= 1000);
            assertTrue("this period's bar is in view", view.getViewport().getMaxX(false) >= 9);
            // The label at the viewport's top must not read "0", so the label formatter is given
            // the real maximum.
            assertFalse("the top label is the largest", "0".equals(view.getGridLabelRenderer().getLabelFormatter()
                    .formatLabel(view.getViewport().getMaxY(false), false)));
        }

        Button bookmark = (Button) screen.findViewById(R.id.app__profile_action_bookmark);
        // Each pair holds the toast expected after a tap and the button label that should follow
        // it. The first pair adds the bookmark and the second removes it.
        int[][] toggles = {{R.string.app__profile_bookmark_add_success, R.string.app__profile_action_bookmark_remove},
                {R.string.app__profile_bookmark_remove_success, R.string.app__profile_action_bookmark}};
        for (int[] toggle : toggles) {
            bookmark.performClick();
            until(() -> screen.getString(toggle[0]).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(screen.getString(toggle[1]), bookmark.getText().toString());
            // toggle == toggles[0] compares references, so the bookmark is expected to exist only
            // after the first tap.
            assertEquals(toggle == toggles[0], PlayerChallengeManager.getInstance().existsBookmark(chi));
        }
        screen.findViewById(R.id.app__profile_action_challenge).performClick();
        MatchNotify challenge = transport(next());
        assertEquals(me.id, challenge.roundMe.info.id);
        assertEquals("f-1003", challenge.roundChallenge.info.id);

        // The own profile from its JSON, with no scores yet: no actions, and the empty graphs draw.
        Intent byInfo = new Intent(RuntimeEnvironment.getApplication(), ProfileScreen.class).putExtra("INFO", me.toJson().toString());
        ProfileScreen own = Robolectric.buildActivity(ProfileScreen.class, byInfo).setup().get();
        until(() -> shown(own, R.id.app__profile_score_week_data));
        assertEquals("Lan Vo", text(own, R.id.app__profile_info_name));
        assertEquals(View.GONE, own.findViewById(R.id.app__profile_action).getVisibility());
        draw(own, R.id.app__profile_graph_score_week);
    }

    @Test
    public void profileOfAnUnknownIdClosesTheLoadingAndANewIntentShowsTheNewPlayer() throws Exception {
        signIn("1604", "Tam Ly");
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ProfileScreen.class).putExtra("ID", "f-9999");
        Robolectric.buildActivity(ProfileScreen.class, unknown).setup();
        // An unknown id still ends with the latest dialog created and dismissed, so the loading
        // dialog does not stay up.
        until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        ActivityController<ProfileScreen> reused = Robolectric.buildActivity(ProfileScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileScreen.class).putExtra("ID", "f-1003")).setup();
        until(() -> "Chi Pham".equals(text(reused.get(), R.id.app__profile_info_name)));
        // newIntent reuses the same activity, so the name must change from the first player to the
        // second without a new screen.
        reused.newIntent(new Intent(RuntimeEnvironment.getApplication(), ProfileScreen.class).putExtra("ID", "f-1002"));
        until(() -> "Binh Le".equals(text(reused.get(), R.id.app__profile_info_name)));
    }

    private static GraphView draw(Activity screen, int container) {
        // The graph is the container's first child. layout gives it a 400 by 300 size, and draw
        // renders it to an offscreen bitmap, so the assertions read values from a real draw pass.
        GraphView graph = (GraphView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
        graph.layout(0, 0, 400, 300);
        graph.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        return graph;
    }
}
