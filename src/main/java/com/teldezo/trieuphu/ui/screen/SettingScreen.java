/*
 * Runs the settings screen: music and sound toggles backed by SettingsPrefs, the app version, and
 * a logout button. onCreate loads the preferences before bindViews, which wires the views and
 * calls syncToggles to match the toggles to stored settings and the device's media volume. Toggle
 * taps write the new state straight to SettingsPrefs. Logout signs out and clears cached player
 * data on a background thread, then replaces the task with LoginScreen.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.FriendRepository;
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.cache.ScoreRepository;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.SettingsPrefs;
import com.facebook.login.LoginManager;

public class SettingScreen extends BaseScreen implements View.OnClickListener {
    static private final String TAG = "SettingScreen";

    private ToggleButton musicToggle = null;
    private ToggleButton soundToggle = null;

    /**
     * Preference store from SettingsPrefs.getInstance; syncToggles and onClick both read and write
     * through it.
     */
    private SettingsPrefs settings = null;

    /**
     * Finds the toggles, shows the version and wires the logout button. settings must already be
     * set because syncToggles reads it.
     */
    private void bindViews() {
        musicToggle = (ToggleButton) this.findViewById(R.id.app__setting_music_toggle);
        soundToggle = (ToggleButton) this.findViewById(R.id.app__setting_sound_toggle);

        musicToggle.setOnClickListener(this);
        soundToggle.setOnClickListener(this);

        String version = AppUtils.getAppVersionName(this);
        TextView textVersion = (TextView) this.findViewById(R.id.app__setting_version);

        textVersion.setText(version);

        this.findViewById(R.id.atp__sp_btn_zalo_logout).setOnClickListener(this);
        syncToggles();
    }

    /**
     * At zero media volume, both preferences are written as off before the toggles are set, so
     * they stay off after the volume is raised until the user turns them on again. Any nonzero
     * volume leaves the stored values untouched. A failure while pausing music is only printed.
     */
    private void syncToggles() {
        int mediaVolume = AppUtils.getCurrentMediaVolume(this);

        // Muted device: turn music and sound off
        if (mediaVolume == 0) {
            settings.setMusicEnabled(false);
            settings.setSoundEnabled(false);

            try {
                soundManager.pauseBackgroundMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        musicToggle.setChecked(this.settings.isMusicEnabled());
        soundToggle.setChecked(this.settings.isSoundEnabled());
    }

    private void logout() {
        // Sign-out runs on a background thread through the default execute(); navigation to
        // LoginScreen happens afterwards on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return logoutInBackground(params);
            }

            protected Void logoutInBackground(Void... params) {
                // All steps share one try block, so an exception skips the remaining clears, yet
                // onPostExecute still runs and opens LoginScreen.
                try {
                    LoginManager.getInstance().logOut();

                    AccountManager.getInstance().logout();
                    PlayerInfoRepository.getInstance().logoutPlayer();
                    FriendRepository.getInstance().clear();
                    MessageRepository.getInstance().clear();
                    PlayerNotifyRepository.getInstance().clear();
                    ScoreRepository.getInstance().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    showMainLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                onLogoutFinished(result);
            }

            protected void onLogoutFinished(Void result) {
                super.onPostExecute(result);

                try {
                    hideLoading();

                    Intent intent = new Intent(SettingScreen.this, LoginScreen.class);

                    // Above GINGERBREAD, NEW_TASK with CLEAR_TASK empties the task, so back can't
                    // return to earlier screens; the older branch uses CLEAR_TOP with SINGLE_TOP
                    // instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }

                    startActivity(intent);
                    // Finishing here also removes this screen in the older branch, where CLEAR_TOP
                    // only drops activities above an existing LoginScreen.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

                .execute();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        try {
            if (view.getId() == R.id.app__setting_music_toggle) {
                // The toggle has already flipped when onClick runs, so isChecked gives the new
                // state, which is saved and applied to the music at once.
                boolean checked = musicToggle.isChecked();
                settings.setMusicEnabled(checked);

                if (checked) {
                    this.startBackgroundMusic();
                } else {
                    soundManager.pauseBackgroundMusic();
                }
            } else if (view.getId() == R.id.app__setting_sound_toggle) {
                boolean checked = soundToggle.isChecked();
                // Sound only updates the stored preference; nothing is played or stopped here.
                settings.setSoundEnabled(checked);
            } else if (view.getId() == R.id.atp__sp_btn_zalo_logout) {
                logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.inflateContent(R.layout.app__setting_screen);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            this.setTitle(this.getString(R.string.atp__settings_page));
            this.setHomeBackVisible(true);

            // Must be set before bindViews, which reads it through syncToggles.
            this.settings = SettingsPrefs.getInstance(this);

            this.bindViews();

            // Logged only once the screen is set up; an exception earlier in onCreate skips the
            // event.
            Analytics.getInstance().logEvent("screen_session_setting");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Drawables under the root view are released through AppUtils.unbindDrawables;
            // System.gc only asks the runtime to collect.
            AppUtils.unbindDrawables(this.findViewById(R.id.atp__root_view_setting));
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
