/*
 * Shows the in-game store: a header with the player's avatar, name, score and help counts, and
 * four tabs that swap a StoreFragment into one content area. onCreate inflates the layout, runs
 * setupMenu to look up views and build the fragments, binds the session player, then opens the tab
 * given by the TAB_INDEX intent extra. Tab clicks go through onClick to selectTab, which disables
 * the chosen tab and replaces the content fragment. The views and fragments that setupMenu creates
 * are shared by the other methods, so it must run first.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.fragment.StoreFragment;
import com.teldezo.trieuphu.util.AppUtils;

public class StoreScreen extends BaseScreen {
    private static final String TAG = "StoreScreen";

    /**
     * Looked up once in setupMenu and null until then.
     */
    private View tab5050 = null;
    private View tabAudience = null;
    private View tabExpert = null;
    private View tabDiamond = null;
    private View contentView = null;

    private TextView moneyText = null;
    private TextView fiftyFiftyAvailableText = null;
    private TextView audienceAvailableText = null;
    private TextView expertAvailableText = null;
    private TextView diamondText = null;

    /**
     * One fragment per tab, built once and reused on every switch, so returning to a tab commits
     * the same instance again.
     */
    private StoreFragment fiftyFiftyFragment = null;
    private StoreFragment audienceFragment = null;
    private StoreFragment expertFragment = null;
    private StoreFragment diamondFragment = null;

    /**
     * An exception part way through leaves the later fields null; selectTab and bindUserInfo then
     * fail on them and log.
     */
    private void setupMenu() {
        try {
            tab5050 = findViewById(R.id.app__store_tab_50_50);
            tabAudience = findViewById(R.id.app__store_tab_audience);
            tabExpert = findViewById(R.id.app__store_tab_expert);
            tabDiamond = findViewById(R.id.app__store_tab_diamond);
            contentView = findViewById(R.id.app__store_content);

            moneyText = (TextView) findViewById(R.id.app__store_money);
            fiftyFiftyAvailableText = (TextView) findViewById(R.id.app__store_5050_available);
            audienceAvailableText = (TextView) findViewById(R.id.app__store_audience_available);
            expertAvailableText = (TextView) findViewById(R.id.app__store_expert_available);
            diamondText = (TextView) findViewById(R.id.app__store_diamond);

            // tab click event
            tab5050.setOnClickListener(this);
            tabAudience.setOnClickListener(this);
            tabExpert.setOnClickListener(this);
            tabDiamond.setOnClickListener(this);

            // tab indices: 0 diamond, 1 50:50, 2 audience, 3 expert
            fiftyFiftyFragment = new StoreFragment(1);
            audienceFragment = new StoreFragment(2);
            expertFragment = new StoreFragment(3);
            diamondFragment = new StoreFragment(0);
        } catch (Exception ex) {
            Logger.error(TAG, "initScreen", ex);
        }
    }

    /**
     * Disabling the selected tab's view stops further clicks on it, so the active tab is not
     * reloaded, and the other tabs are re-enabled. A value outside 0 to 3, such as a TAB_INDEX of
     * 5, matches no case, leaves the tabs unchanged and commits no fragment.
     */
    private void selectTab(int index) {
        try {
            StoreFragment selectedFragment = null;
            switch (index) {
                case 1:
                    selectedFragment = fiftyFiftyFragment;
                    tab5050.setEnabled(false);
                    tabAudience.setEnabled(true);
                    tabExpert.setEnabled(true);
                    tabDiamond.setEnabled(true);
                    contentView.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    selectedFragment = audienceFragment;
                    tab5050.setEnabled(true);
                    tabAudience.setEnabled(false);
                    tabExpert.setEnabled(true);
                    tabDiamond.setEnabled(true);
                    contentView.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    selectedFragment = expertFragment;
                    tab5050.setEnabled(true);
                    tabAudience.setEnabled(true);
                    tabExpert.setEnabled(false);
                    tabDiamond.setEnabled(true);
                    contentView.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    selectedFragment = diamondFragment;
                    tab5050.setEnabled(true);
                    tabAudience.setEnabled(true);
                    tabExpert.setEnabled(true);
                    tabDiamond.setEnabled(false);
                    contentView.setVisibility(View.VISIBLE);
                    break;
            }
            if (selectedFragment != null) {
                // replace removes whatever fragment fills app__store_content and adds the chosen
                // one.
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.app__store_content,
                        selectedFragment
                ).commit();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "setSelectedTab", ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Fills the header from a Player; a null player leaves it unchanged.
     */
    public void bindUserInfo(Player player) {
        if (player == null) {
            return;
        }
        try {
            ImageView imgUserAvatar = (ImageView) findViewById(R.id.app__store_avatar);
            ImageLoader.getInstance(getApplicationContext()).displayImage(player.avatar, imgUserAvatar, true);

            ImageView socialIcon = (ImageView) findViewById(R.id.app__store_social);
            if (player != null && player.id != null) {
                // The id's first letter picks the icon: "f" gives Facebook, "g" Google, and any
                // other prefix falls back to Facebook.
                socialIcon.setBackgroundResource(
                        player.id.startsWith("f")
                                ? R.drawable.app__ic_facebook
                                : player.id.startsWith("g")
                                ? R.drawable.app__ic_google
                                : R.drawable.app__ic_facebook
                );
            }

            TextView txtUserName = (TextView) findViewById(R.id.app__store_name);
            txtUserName.setText(player.name);

            // display user score
            long score = player.singleScore + player.challengeScore;
            // Score is single plus challenge, floored at zero: single -300 with challenge 100 sums
            // to -200 and shows as 0.
            if (score < 0) {
                score = 0;
            }

            moneyText.setText(AppUtils.formatMoney(this, score));
            // Counts above 99 show as "N": 150 shows N, 99 shows 99. The same rule applies to each
            // counter below.
            String count = player.help5050 > 99 ? "N" : String.valueOf(player.help5050);
            fiftyFiftyAvailableText.setText(count);

            count = player.helpAudience > 99 ? "N" : String.valueOf(player.helpAudience);
            audienceAvailableText.setText(count);

            count = player.helpExpert > 99 ? "N" : String.valueOf(player.helpExpert);
            expertAvailableText.setText(count);

            count = player.diamond > 99 ? "N" : String.valueOf(player.diamond);
            diamondText.setText(count);
        } catch (Exception e) {
            // Errors here are printed to the stack trace rather than sent to Logger.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // BaseScreen handles the click first; the tab ids below then map to the indices selectTab
        // uses.
        super.onClick(v);
        try {
            if (v.getId() == R.id.app__store_tab_50_50) {
                selectTab(1);
            } else if (v.getId() == R.id.app__store_tab_audience) {
                selectTab(2);
            } else if (v.getId() == R.id.app__store_tab_expert) {
                selectTab(3);
            } else if (v.getId() == R.id.app__store_tab_diamond) {
                selectTab(0);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "onClick", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            inflateContent(R.layout.app__store_screen);

            LocaleHelper.setBaseLayoutDirectionLTR(this);

            setTitle(getString(R.string.app__store_title));
            setHomeBackVisible(true);

            setupMenu();

            // Relies on setupMenu having assigned the text fields. A null player binds
            // nothing.
            bindUserInfo(SessionHolder.player);

            Intent intent = getIntent();
            // Tab 1, the 50:50 tab, opens when there is no intent or no TAB_INDEX extra.
            int selectedTabIndex = 1;
            if (intent != null) {
                selectedTabIndex = intent.getIntExtra("TAB_INDEX", 1);
            }
            selectTab(selectedTabIndex);

            Analytics.getInstance().logEvent("screen_session_store");
        } catch (Exception e) {
            Logger.error(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinds drawables from the store's root view tree, then requests a garbage
            // collection.
            AppUtils.unbindDrawables(findViewById(R.id.atp__store_root));
            System.gc();
        } catch (Exception ex) {
            Logger.error(TAG, "onDestroy", ex);
        }
    }
}
