/*
 * Runs the app's launch screen: on each resume it loads game data on a background thread, then
 * either offers an update or moves on to the language, home or login screen. initGameData fills
 * the static SessionHolder fields (update config and language) that checkForAppUpdate and the
 * delayed navigation read afterwards, so the load must finish before either of them runs. A failed
 * load shows a retry dialog whose retry restarts the same chain. Each navigation path starts the
 * next activity before finishing this one. Most errors are logged and swallowed, and the splash
 * then simply stays up.
 */
package com.teldezo.trieuphu.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ads.AdsManager;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.AppConfigManager;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.gamedata.GameMoneyManager;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Reward;
import com.teldezo.trieuphu.model.ScoreTier;
import com.teldezo.trieuphu.model.UserProfile;
import com.teldezo.trieuphu.service.GoogleFirebaseMessagingService;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.dialog.NoConnectionDialog;
import com.teldezo.trieuphu.ui.dialog.UpdateDialog;
import com.teldezo.trieuphu.util.AppHelper;
import com.teldezo.trieuphu.util.AppUtils;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class SplashScreen extends Activity {
    private static final String TAG = "SplashScreen";

    /**
     * Null until the first update prompt; after that it holds the most recent dialog, the one its
     * callbacks dismiss.
     */
    private UpdateDialog updateDialog = null;
    /**
     * Created on the first failed load and reused by later failures, with a fresh listener
     * attached each time.
     */
    private NoConnectionDialog noConnectionDialog = null;

    /**
     * The Handler is built with the calling thread's looper. Callers are onPostExecute and dialog
     * callbacks, which run on the main thread, so navigation and startActivity run there too.
     * Every call site passes 1000 ms, which keeps the splash up at least that long after the
     * decision to move on.
     */
    private void moveToNextScreenAfterDelay(long millisecond) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A run posted by an earlier resume has already left the splash.
                            if (isFinishing()) {
                                return;
                            }
                            // Only this package name asks for a language first; every other
                            // package goes straight to the sign-in check and keeps whatever
                            // language initGameData set.
                            if (getPackageName().equals("com.teldezo.millionaire.oo")) {
                                // This replaces any language initGameData stored in
                                // SessionHolder.language with the remembered one.
                                SessionHolder.language = GameLanguageManager.getInstance().getRememberedLanguage();
                                if (SessionHolder.language == null) {
                                    // No remembered language yet: the language screen opens with
                                    // this class's simple name, "SplashScreen", as REQUEST_CLASS.
                                    Intent intent = new Intent(SplashScreen.this, LanguageScreen.class);
                                    intent.putExtra("REQUEST_CLASS", SplashScreen.class.getSimpleName());
                                    startActivity(intent);
                                } else {
                                    UserProfile userProfile = AccountManager.getInstance().getSocial();
                                    // A saved social profile counts as signed in only when its id
                                    // is non-null and non-empty; a profile whose id has length 0
                                    // takes the login path.
                                    if (userProfile != null && userProfile.id != null && userProfile.id.length() != 0) {
                                        Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
                                        startActivity(intent);
                                    } else {
                                        // Reached for a missing profile or an empty id; both
                                        // account stores are logged out before the login screen
                                        // starts.
                                        AccountManager.getInstance().logout();
                                        PlayerInfoRepository.getInstance().logoutPlayer();

                                        Intent intent = new Intent(SplashScreen.this, LoginScreen.class);
                                        startActivity(intent);
                                    }
                                }
                                // Finishing right after startActivity removes the splash from the
                                // back stack, so Back from the next screen does not return here,
                                // and it sets the isFinishing guard above.
                                SplashScreen.this.finish();
                            } else {
                                // Same sign-in check as above, without the language step.
                                UserProfile userProfile = AccountManager.getInstance().getSocial();
                                if (userProfile != null && userProfile.id != null && userProfile.id.length() != 0) {
                                    Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
                                    startActivity(intent);
                                } else {
                                    AccountManager.getInstance().logout();
                                    PlayerInfoRepository.getInstance().logoutPlayer();

                                    Intent intent = new Intent(SplashScreen.this, LoginScreen.class);
                                    startActivity(intent);
                                }
                                SplashScreen.this.finish();
                            }
                        } catch (Exception ex) {
                            // A failure here leaves the splash open with no further navigation
                            // until the next resume reloads data.
                            Logger.error(TAG, "moveToNextScreenAfterInMillis", ex);
                        }
                    }
                }
                , millisecond
        );
    }

    /**
     * Each call starts a new AsyncTask. doInBackground runs initGameData off the main thread, and
     * onPostExecute then branches on the result on the main thread, where dialogs and navigation
     * are allowed. Both onResume and the retry button call it, so every return to this screen
     * repeats the whole load.
     */
    private void loadAppData() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean res = false;
                try {
                    res = initGameData();
                } catch (Exception ex) {
                    // An exception counts as a failed load, so it ends in the no-connection dialog
                    // rather than the update check.
                    res = false;
                    Logger.error(TAG, "getAppData", ex);
                }
                return res;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                try {
                    if (result == true) {
                        Analytics.getInstance().logEvent("action_init_data_done");
                        checkForAppUpdate();
                    } else {
                        Analytics.getInstance().logEvent("action_init_data_error");
                        showNoConnectionDialog();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "getAppData", ex);
                }
            }
        }.execute();
    }

    private void showNoConnectionDialog() {
        try {
            NoConnectionDialog.NoConnectionListener listener = new NoConnectionDialog.NoConnectionListener() {
                @Override
                public void onRetry() {
                    // Retry dismisses the dialog first and then starts a fresh load; a second
                    // failure shows the same dialog instance again.
                    SplashScreen.this.noConnectionDialog.dismiss();
                    loadAppData();
                }

                @Override
                public void onExit() {
                    SplashScreen.this.noConnectionDialog.dismiss();
                    SplashScreen.this.finish();
                }
            };
            if (noConnectionDialog == null) {
                noConnectionDialog = new NoConnectionDialog(this);
            }
            // Not cancelable, so Back or an outside tap cannot close it; only retry or exit does.
            noConnectionDialog.setCancelable(false);
            noConnectionDialog.setListener(listener);
            noConnectionDialog.show();
        } catch (Exception ex) {
            Logger.error(TAG, "showNoConnectionDialog", ex);
        }
    }

    /**
     * Runs on the background thread. Returns false when languages, money, levels or items come
     * back null or empty, or on any exception. With no default language for the package it returns
     * true after loading only config and languages; money, levels and items load only when that
     * language is among the loaded ones.
     */
    private boolean initGameData() {
        boolean result = false;
        try {
            // get app config
            SessionHolder.updateInfo = AppConfigManager.getInstance().getAppConfig();

            // load languages
            ArrayList<Currency> arrLanguages = GameLanguageManager.getInstance().initGameLanguages();
            if (arrLanguages == null || arrLanguages.size() == 0) {
                return false;
            }

            // check if the package's default language is available in game languages
            String defaultLanguage = LocaleHelper.localeByPackage.get(getPackageName());
            // The default language comes from a map keyed by package name; a package absent from
            // it or mapped to an empty code skips the remaining loading and still counts as
            // success.
            if (defaultLanguage == null || defaultLanguage.length() == 0) {
                return true;
            } else {
                boolean found = false;
                for (Currency language : arrLanguages) {
                    // Languages are Currency objects matched by code; the first match becomes the
                    // session language.
                    if (language.code.equals(defaultLanguage)) {
                        found = true;
                        SessionHolder.language = language;
                        break;
                    }
                }

                if (found == true) {
                    // init money
                    ArrayList<Reward> arrRewards = GameMoneyManager.getInstance().initMoney();
                    // Each later step runs only if the previous one returned data, so an empty
                    // money list stops before levels and items load.
                    if (arrRewards == null || arrRewards.size() == 0) {
                        return false;
                    }

                    // init levels
                    ArrayList<ScoreTier> arrLevels = GameLevelManager.getInstance().loadLevels();
                    if (arrLevels == null || arrLevels.size() == 0) {
                        return false;
                    }

                    // load items
                    ArrayList<Item> arrItems = GameItemManager.getInstance().initGameItems();
                    if (arrItems == null || arrItems.size() == 0) {
                        return false;
                    }

                    result = true;
                } else {
                    // default language missing from game languages: nothing more to load
                    return true;
                }
            }
        } catch (Exception ex) {
            // result is still false here, so any exception during loading reports failure.
            Logger.error(TAG, "initGameData", ex);
        }
        return result;
    }

    /**
     * Compares dot-separated versions part by part: digit parts as numbers, so "1.10" is newer
     * than "1.9", others as strings ignoring case; a missing part counts as "0".
     */
    private static int compareVersions(String latest, String installed) {
        // split drops trailing empty parts, so "1.2." becomes ["1", "2"] and compares equal to
        // "1.2".
        String[] a = latest.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Padding the shorter version with "0" makes "1.2" and "1.2.0" equal, while "1.2.1" is
            // newer than "1.2".
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // Parts of up to 18 digits always fit in a long, so parseLong cannot overflow. A
            // longer or non-digit part on either side switches both parts to text comparison, so
            // "2a" against "10" compares as text.
            int diff = x.matches("\\d{1,18}") && y.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareToIgnoreCase(y);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * No config, or no usable version strings, means no prompt. A newer latest version shows the
     * dialog, e.g. latest "1.10" against installed "1.9".
     */
    private void checkForAppUpdate() {
        try {
            // check for app update
            if (SessionHolder.updateInfo == null) {
                moveToNextScreenAfterDelay(1000);
            } else {
                String version = AppUtils.getAppVersionName(this);
                // An equal or older configured version continues exactly as when no config exists.
                if (SessionHolder.updateInfo.version == null || SessionHolder.updateInfo.version.length() == 0
                        || version == null || version.length() == 0
                        || compareVersions(SessionHolder.updateInfo.version, version) <= 0) {
                    moveToNextScreenAfterDelay(1000);
                } else {
                    // A new dialog is built on every call, replacing one still showing. Its
                    // callbacks read the field, so they act on the latest instance.
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    updateDialog = new UpdateDialog(SplashScreen.this, SessionHolder.updateInfo.force);
                    updateDialog.setListener(
                            new UpdateDialog.UpdateDialogListener() {
                                @Override
                                public void onUpdate() {
                                    try {
                                        if (updateDialog != null && updateDialog.isShowing()) {
                                            updateDialog.dismiss();
                                        }
                                        // Opening the store neither navigates nor finishes the
                                        // splash; coming back triggers onResume, which reloads and
                                        // checks again.
                                        AppHelper.openUpdateStore(SplashScreen.this, SessionHolder.updateInfo.store);
                                    } catch (Exception e) {
                                        Logger.error(TAG, "onUpdate", e);
                                    }
                                }

                                @Override
                                public void onSkip() {
                                    try {
                                        if (updateDialog != null && updateDialog.isShowing()) {
                                            updateDialog.dismiss();
                                        }
                                        // Skipping continues exactly as when no update is needed.
                                        moveToNextScreenAfterDelay(1000);
                                    } catch (Exception e) {
                                        Logger.error(TAG, "onSkip", e);
                                    }
                                }

                                @Override
                                public void onExit() {
                                    // Exit finishes the splash without starting another screen.
                                    SplashScreen.this.finish();
                                }
                            }
                    );
                    updateDialog.show();
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "onPostExecute", ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources this
        // activity loads come from the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try block, so a failure in an early step such as the layout or SDK
        // setup skips the version label, the notification cancel, the ad preloads and the
        // analytics event.
        try {
            setContentView(R.layout.app__splash_screen);

            LocaleHelper.setBaseLayoutDirectionLTR(this);

            FacebookSdk.sdkInitialize(getApplicationContext());
            AdsManager.getInstance().initAds(this);

            AppHelper.showKeyHash(this);

            // display version
            String version = AppUtils.getAppVersionName(this);
            ((TextView) findViewById(R.id.app__splash_version)).setText(version);

            // clear notification
            GoogleFirebaseMessagingService.cancelNotification();

            AdsManager.getInstance().preloadAdsInterstitial(this);
            AdsManager.getInstance().preloadAdsRewarded(this);

            Analytics.getInstance().logEvent("screen_session_splash");
        } catch (Exception e) {
            Logger.error(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detaches drawables from the splash's root view tree after super.onDestroy, then
            // requests a garbage collection.
            AppUtils.unbindDrawables(findViewById(R.id.atp__root_view_splash));
            System.gc();
        } catch (Exception ex) {
            Logger.error(TAG, "onDestroy", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Loading runs on every resume, not once in onCreate, so any return to the splash
            // restarts both the load and the update check.
            loadAppData();
        } catch (Exception e) {
            Logger.error(TAG, "onResume", e);
        }
    }
}
