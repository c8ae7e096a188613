/*
 * Runs the login screen and offers three ways into the game: Facebook sign-in, Google sign-in and
 * a guest trial match. Each social path reduces the account to a uid, name and picture, rejects
 * empty values, and passes them to performSocialLogin. Its background task stores the account and
 * loads the player into SessionHolder.player. On success it opens HomeScreen; otherwise
 * handleSocialLoginFailed clears the stored state and shows an error toast. onCreate must finish
 * first, because it builds the dialogs, the Facebook callback manager, the Google client and the
 * sound manager that the later handlers use.
 */
package com.teldezo.trieuphu.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.service.GoogleFirebaseMessagingService;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.dialog.ConfirmDialog;
import com.teldezo.trieuphu.ui.dialog.LoginDialog;
import com.teldezo.trieuphu.ui.dialog.ProgressDialog;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.FacebookUtils;
import com.teldezo.trieuphu.util.GameSounds;
import com.teldezo.trieuphu.util.Toaster;
import com.meta.gui.callback.Callbacks;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

public class LoginScreen extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginScreen";
    /**
     * Shown only by onResume, and only under one package name with a non-empty flag; a click on it
     * opens LanguageScreen.
     */
    private ImageView flagImage = null;
    private GameSounds soundManager = null;
    /**
     * Shown when Facebook login starts and dismissed in each Facebook callback branch, so it never
     * stays up after a result arrives.
     */
    private ProgressDialog loadingDialog = null;
    private ConfirmDialog exitDialog = null;
    private LoginDialog loginOptionsDialog = null;

    /**
     * Receives every activity result whose request code is not googleSignInRequestCode. That
     * includes code 100 from LanguageScreen, which this screen does not otherwise handle.
     */
    private CallbackManager callbackManager = null;
    private GoogleApiClient googleApiClient = null;
    /**
     * Tells a Google sign-in result apart in onActivityResult; it must stay different from 100,
     * which the flag click uses.
     */
    private int googleSignInRequestCode = 1000;

    private View languageRoot = null;
    private TextView defaultLanguageButton = null;
    private TextView otherLanguageButton = null;

    /**
     * A missing photo falls back to a fixed default URL, so for Google only an empty id or name
     * can fail the check. Any exception, such as a null account, is only logged, and the user then
     * sees no error toast.
     */
    private void handleGoogleAccount(GoogleSignInAccount googleAccount) {
        try {
            Uri uri = googleAccount.getPhotoUrl();
            String picture = "https://avatars.example/default/avatar_256x256.png";
            if (uri != null) {
                picture = uri.toString();
            }

            String name = googleAccount.getDisplayName();
            String uid = googleAccount.getId();
            if (uid == null || uid.length() == 0 || name == null || name.length() == 0 || picture == null || picture.length() == 0) {
                handleSocialLoginFailed("g");
                return;
            }

            performSocialLogin(uid, name, picture, "g");
        } catch (Exception e) {
            Logger.error(TAG, "receiveGoogleLoginSuccess", e);
        }
    }

    /**
     * type picks the analytics event: null logs a cancel, "f" or "g" log a provider error, and any
     * other string logs nothing. Logout and the toast still happen in every case, which clears
     * anything AccountManager.login stored before the player load failed.
     */
    private void handleSocialLoginFailed(String type) {
        try {
            if (type == null) {
                Analytics.getInstance().logEvent("action_login_social_cancel");
            }
            else if (type.equals("f")) {
                Analytics.getInstance().logEvent("action_login_facebook_error");
            }
            else if (type.equals("g")) {
                Analytics.getInstance().logEvent("action_login_google_error");
            }

            PlayerInfoRepository.getInstance().logoutPlayer();
            AccountManager.getInstance().logout();
            Toaster.showOnce(this, R.string.app__login_error);
        } catch (Exception e) {
            Logger.error(TAG, "receiveSocialLoginFailed", e);
        }
    }

    /**
     * Login work runs on a background thread. Exceptions there are logged, not passed on, so
     * success is decided only by whether SessionHolder.player is non-null when onPostExecute
     * runs.
     */
    private void performSocialLogin(final String uid, final String name, final String picture, final String type) {
        // The network and storage work runs off the UI thread. Only onPostExecute, which runs on
        // the UI thread, starts activities or shows toasts.
        AsyncTask<Void, Void, Void> loginSavedTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A guest player left by a trial match must not count as this login's success.
                SessionHolder.player = null;
                try {
                    AccountManager.getInstance().login(uid, name, picture, type);
                    // The player is read only after login returns. If login throws, this line is
                    // skipped and the player stays null, so onPostExecute reports a failure.
                    SessionHolder.player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
                } catch (Exception e) {
                    Logger.error(TAG, "doInBackground", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try {
                    // A non-null player is the only success signal. A missing or unknown type
                    // still opens HomeScreen, just without a "done" event.
                    if (SessionHolder.player != null) {
                        if (type != null) {
                            if (type.equals("f")) {
                                Analytics.getInstance().logEvent("action_login_facebook_done");
                            }
                            else if (type.equals("g")) {
                                Analytics.getInstance().logEvent("action_login_google_done");
                            }
                        }

                        Intent intent = new Intent(LoginScreen.this, HomeScreen.class);
                        startActivity(intent);

                        // Finishing removes the login screen from the back stack, so Back from
                        // HomeScreen does not return here.
                        finish();
                    }
                    else {
                        handleSocialLoginFailed(type);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "onPostExecute", e);
                }
            }
        };

        loginSavedTask.execute();
    }

    /**
     * Back toggles the dialog: a press while it is showing dismisses it. The dialog is created
     * once and reused, and its listener is replaced on every call. Only onPositive exits the app;
     * onNegative and onDefault just dismiss.
     */
    private void showExitConfirmDialog() {
        // A new listener is built on every call, and it refers to the exitDialog field rather than
        // capturing the dialog.
        Callbacks exitConfirmListener = new Callbacks() {

            @Override
            public void onPositive() {
                try {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }

                    exitApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative() {
                try {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDefault() {
                try {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The dialog is created lazily and kept in the field, which lets a second Back press find
        // it showing and dismiss it.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, getString(R.string.app__confirm_dialog_exit_app_message), 2);
        }

        exitDialog.setCancelable(true);
        exitDialog.setListener(exitConfirmListener);
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else {
            exitDialog.show();
        }
    }

    /**
     * Sound players are released and the notification cancelled before finishing. This throws if
     * onCreate ended before soundManager was set, and the caller's catch absorbs it.
     */
    private void exitApp() {
        soundManager.releasePlayers();
        GoogleFirebaseMessagingService.cancelNotification();
        finish();
    }

    private void handleFacebookLoginSuccess() {
        try {
            // Both a current access token and a loaded profile are needed; if either is missing
            // the attempt counts as a Facebook error.
            boolean hasToken = AccessToken.getCurrentAccessToken() != null;
            Profile profile = Profile.getCurrentProfile();

            if (!hasToken || profile == null) {
                handleSocialLoginFailed("f");
                return;
            }

            // The picture URL is derived from the profile id before that id is checked for
            // emptiness.
            String picture = FacebookUtils.getPictureUrl(profile.getId());
            String name = profile.getName();
            String uid = profile.getId();

            if (uid == null || uid.length() == 0 || name == null || name.length() == 0 || picture == null || picture.length() == 0) {
                handleSocialLoginFailed("f");
                return;
            }

            performSocialLogin(uid, name, picture, "f");
        } catch (Exception e) {
            Logger.error(TAG, "receiveFacebookLoginSuccess", e);
        }
    }

    /**
     * The guest player replaces SessionHolder.player. This screen is not finished, so Back
     * from the match returns to login.
     */
    private void startTrialMatch() {
        try {
            Analytics.getInstance().logEvent("action_play_trial_start");
            // Trial play uses a temporary guest player
            SessionHolder.player = PlayerInfoRepository.getInstance().createGuessPlayer();
            // The guest is wrapped as this side's TopRank with a fresh, empty PlayerRecord as its
            // round.
            TopRank myRank = new TopRank();
            myRank.info = SessionHolder.player;
            myRank.round = new PlayerRecord();

            MatchNotify match = new MatchNotify();
            match.roundMe = myRank;
            match.matchType = 1;
            Intent intent = new Intent(this, MatchLoadingScreen.class);
            // The match travels to MatchLoadingScreen as a JSON string under the GAME_TRANSPORT
            // extra, not as a parcelled object.
            intent.putExtra("GAME_TRANSPORT", match.toJson().toString());
            startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "startGuessSingleMatch", e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resource is loaded, so strings and layouts
        // resolve in the language LocaleHelper chose.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        try {
            // The Google result is decoded here directly. Every other code goes to the Facebook
            // callback manager, which calls the callback registered in onCreate.
            if (requestCode == googleSignInRequestCode) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    handleGoogleAccount(acct);
                } else {
                    handleSocialLoginFailed("g");
                }
            }
            else {
                callbackManager.onActivityResult(requestCode, responseCode, intent);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onActivityResult", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            showExitConfirmDialog();
        } catch (Exception e) {
            Logger.error(TAG, "onBackPressed", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            GameSounds.getInstance(getApplicationContext()).playTouchSound();
            if (v.getId() == R.id.app__login_language_default) {
                LocaleHelper.setEnglishLanguage(this);
            }
            else if (v.getId() == R.id.app__login_language_other) {
                LocaleHelper.setNativeLanguage(this);
            }
            else if (v.getId() == R.id.atp__activity_login_facebook_button) {
                // The button with the Facebook id opens the options dialog, which offers both
                // Facebook and Google.
                loginOptionsDialog.show();
            }
            else if (v.getId() == R.id.atp__activity_login_button_trial) {
                startTrialMatch();
            } else if (v.getId() == R.id.app__screen_login_flag) {
                Intent intent = new Intent(this, LanguageScreen.class);
                intent.putExtra("REQUEST_CLASS", LoginScreen.class.getSimpleName());
                // Code 100 is not googleSignInRequestCode, so its result is forwarded to
                // callbackManager.
                startActivityForResult(intent, 100);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onClick", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.app__login_screen);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            findViewById(R.id.atp__activity_login_facebook_button).setOnClickListener(this);
            findViewById(R.id.atp__activity_login_button_trial).setOnClickListener(this);

            languageRoot = findViewById(R.id.app__login_language_root);
            defaultLanguageButton = (TextView) findViewById(R.id.app__login_language_default);
            otherLanguageButton = (TextView) findViewById(R.id.app__login_language_other);

            // Index 0 labels the default button, index 2 labels the other button, and index 1 is
            // compared with the chosen language. With no saved choice, language becomes
            // languageInfo[1], so the default button is disabled and the other enabled; the
            // disabled button marks the active language.
            String[] languageInfo = LocaleHelper.languageInfo;
            if (languageInfo != null && languageInfo.length != 0) {
                defaultLanguageButton.setText(languageInfo[0]);
                defaultLanguageButton.setOnClickListener(this);
                otherLanguageButton.setText(languageInfo[2]);
                otherLanguageButton.setOnClickListener(this);

                String language = LocaleHelper.getChooseLanguage(this);
                if (language == null) {
                    language = languageInfo[1];
                }

                if (language.equals(languageInfo[1])) {
                    defaultLanguageButton.setEnabled(false);
                    otherLanguageButton.setEnabled (true);
                }
                else {
                    defaultLanguageButton.setEnabled(true);
                    otherLanguageButton.setEnabled (false);
                }

                languageRoot.setVisibility(View.VISIBLE);
            }
            else {
                languageRoot.setVisibility(View.INVISIBLE);
            }

            flagImage = (ImageView) findViewById(R.id.app__screen_login_flag);
            flagImage.setOnClickListener(this);

            // Both dialogs are created once here and reused; loginWithFacebook and the Facebook
            // callbacks check loadingDialog for null in case this line was never reached.
            loadingDialog = new ProgressDialog(this, R.string.app__main_loading);
            loginOptionsDialog = new LoginDialog(this);
            loginOptionsDialog.setListener(new LoginDialog.LoginListener() {
                @Override
                public void loginWithFacebook() {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }

                        Analytics.getInstance().logEvent("action_login_facebook_start");
                        // Only the public_profile permission is requested. The outcome comes back
                        // through onActivityResult, then callbackManager, then the callback
                        // registered below.
                        LoginManager.getInstance().logInWithReadPermissions(LoginScreen.this, Arrays.asList("public_profile"));
                    }catch (Exception e) {
                        Logger.error(TAG, "onFacebook", e);
                    }
                }

                @Override
                public void loginWithGoogle() {
                    try {
                        Analytics.getInstance().logEvent("action_login_google_start");
                        // googleApiClient is built later in onCreate, but before any click can
                        // reach this listener.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(signInIntent, googleSignInRequestCode);
                    }catch (Exception e) {
                        Logger.error(TAG, "onGoogle", e);
                    }
                }

                @Override
                public void close() {
                    try {
                        if (loginOptionsDialog != null && loginOptionsDialog.isShowing()) {
                            loginOptionsDialog.dismiss();
                        }
                    }catch (Exception e) {
                        Logger.error(TAG, "onCancel", e);
                    }
                }
            });

            // The callback manager must exist before onActivityResult can forward Facebook results
            // to it. If onCreate failed before this line, that forwarding throws and is logged.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            try {
                                // The profile may not be loaded yet; wait for it before continuing
                                if (Profile.getCurrentProfile() == null) {
                                    // The tracker stops itself on the first profile change, so
                                    // handleFacebookLoginSuccess runs once per login. If the new
                                    // profile is null, that method reports a Facebook error.
                                    new ProfileTracker() {
                                        @Override
                                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                            stopTracking();
                                            // The received profile is stored as current because
                                            // handleFacebookLoginSuccess reads
                                            // Profile.getCurrentProfile() rather than taking a
                                            // parameter.
                                            Profile.setCurrentProfile(currentProfile);
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }

                                            handleFacebookLoginSuccess();
                                        }
                                    }.startTracking();
                                } else {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    handleFacebookLoginSuccess();
                                }
                            }
                            catch (Exception e) {
                                Logger.error(TAG, "onSuccess", e);
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                // A null type makes handleSocialLoginFailed log a cancel event
                                // rather than a Facebook error.
                                handleSocialLoginFailed(null);
                            }
                            catch (Exception e) {
                                Logger.error(TAG, "onCancel", e);
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                handleSocialLoginFailed("f");
                                Logger.error(TAG, "onError", e);
                            }
                            catch (Exception ex) {
                                Logger.error(TAG, "onError", ex);
                            }
                        }
                    });

            // Profile and id are requested because handleGoogleAccount reads the display name,
            // photo URL and id.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestId()
                    .build();

            googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            // Assigned near the end of onCreate: if an earlier step throws, this stays null.
            // onPause and onResume then throw inside their own catch blocks, while exitApp fails
            // inside the dialog listener's catch.
            soundManager = GameSounds.getInstance(getApplicationContext());
            Analytics.getInstance().logEvent("screen_session_login");
        } catch (Exception e) {
            Logger.error(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Drawables under the root view are released after super.onDestroy, and then a
            // collection is requested.
            AppUtils.unbindDrawables(findViewById(R.id.app__screen_login_root));
            System.gc();
        } catch (Exception e) {
            Logger.error(TAG, "onDestroy", e);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Music pauses before super.onPause; a failure here is logged and does not stop the
            // activity from pausing.
            soundManager.pauseBackgroundMusic();
        } catch (Exception e) {
            Logger.error(TAG, "onPause", e);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            soundManager.playBackgroundMusic();
            // When offline, a toast warns the user, but the screen stays usable.
            if (!AppUtils.isNetworkOnline(this)) {
                Toaster.showOnce(this, R.string.app__main_no_connection);
            }

            // When the package matches but there is no language or flag, the flag's visibility is
            // left as it is; under any other package it is always hidden.
            if (getPackageName().equals("com.teldezo.millionaire.oo") && SessionHolder.language != null) {
                String flag = SessionHolder.language.flag;
                if (flag != null && flag.length() != 0) {
                    ImageLoader.getInstance(this).displayImage(flag, flagImage);
                    flagImage.setVisibility(View.VISIBLE);
                }
            } else {
                flagImage.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onResume", e);
        }

        super.onResume();
    }
}
