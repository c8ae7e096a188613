/*
 * Chooses the UI language for each app package. Packages listed in languagesByPackage offer two
 * choices, English or one native language; the choice is kept in shared preferences and applied to
 * each Context through wrapContext. wrapContext also stores the package's language pair in
 * languageInfo, which setEnglishLanguage and setNativeLanguage read, so it must run before either
 * of them. Switching language saves the choice and restarts the process, so every screen is
 * rebuilt through wrapContext with the new locale. The setBaseLayoutDirectionLTR overloads keep
 * windows left-to-right when the saved choice is Arabic.
 */
package com.teldezo.trieuphu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.common.log.Logger;
import com.teldezo.trieuphu.ui.screen.SplashScreen;

import java.util.HashMap;
import java.util.Locale;

public class LocaleHelper {

    private static final String TAG = "LocaleHelper";

    /**
     * Holds the current package's pair as {English label, English code, native label, native
     * code}. It is set by every wrapContext call and becomes null there for an unlisted package.
     */
    public static String[] languageInfo;

    /**
     * Public map from package name to a per-package code string, filled once when the class loads.
     */
    public static HashMap<String, String> localeByPackage = new HashMap<>();
    static {
        localeByPackage.put("com.teldezo.trieuphu", "vi");
        localeByPackage.put("com.teldezo.millionaire.uk", "gen");
        localeByPackage.put("com.teldezo.millionaire.ra", "gar");
        localeByPackage.put("com.teldezo.millionaire.ff", "gfr");
        localeByPackage.put("com.teldezo.millionaire.de", "gde");
        localeByPackage.put("com.teldezo.millionaire.hu", "ghu");
        localeByPackage.put("com.teldezo.millionaire.it", "git");
        localeByPackage.put("com.teldezo.millionaire.ro", "gro");
        localeByPackage.put("com.teldezo.millionaire.ru", "gru");
        localeByPackage.put("com.teldezo.millionaire.sp", "ges");
        localeByPackage.put("com.teldezo.millionaire.my", "gmm");
        localeByPackage.put("com.teldezo.millionaire.tr", "gtr");
        localeByPackage.put("com.teldezo.millionaire.kh", "gkh");
        localeByPackage.put("com.teldezo.millionaire.cz", "gcz");
        localeByPackage.put("com.teldezo.millionaire.pt", "gpt");
        localeByPackage.put("com.teldezo.millionaire.gr", "ggr");
        localeByPackage.put("com.teldezo.millionaire.nn", "gnl");
        localeByPackage.put("com.teldezo.millionaire.sw", "gse");
        localeByPackage.put("com.teldezo.millionaire.pl", "gpl");
        localeByPackage.put("com.zapps.studios.atp", "vi");
        localeByPackage.put("com.zapps.studios.atp.uk", "gen");
        localeByPackage.put("com.zapps.studios.atp.fr", "gfr");
        localeByPackage.put("com.zapps.studios.atp.hu", "ghu");
        localeByPackage.put("com.zapps.studios.atp.cz", "gcz");
        localeByPackage.put("com.zapps.studios.atp.gr", "ggr");
        localeByPackage.put("com.zapps.studios.atp.ar", "gar");
        localeByPackage.put("com.zapps.studios.atp.de", "gde");
        localeByPackage.put("com.zapps.studios.atp.it", "git");
        localeByPackage.put("com.zapps.studios.atp.ro", "gro");
        localeByPackage.put("com.zapps.studios.atp.ru", "gru");
        localeByPackage.put("com.zapps.studios.atp.es", "ges");
        localeByPackage.put("com.zapps.studios.atp.my", "gmm");
        localeByPackage.put("com.zapps.studios.atp.tr", "gtr");
        localeByPackage.put("com.zapps.studios.atp.kh", "gkh");
        localeByPackage.put("com.zapps.studios.atp.pt", "gpt");
        localeByPackage.put("com.zapps.studios.atp.nl", "gnl");
        localeByPackage.put("com.zapps.studios.atp.se", "gse");
        localeByPackage.put("com.zapps.studios.atp.pl", "gpl");
    }

    /**
     * Reassigned on every read or write; each call opens the same "MAIN_APPLICATION" file.
     */
    private static SharedPreferences preferences;
    /**
     * Only packages listed here get a language choice. Indexes 1 and 3 of each array are the
     * locale codes that are stored and applied; indexes 0 and 2 are display labels.
     */
    private static HashMap<String, String[]> languagesByPackage = new HashMap<>();

    static {
        languagesByPackage.put("com.teldezo.millionaire.ra", new String[]{"English", "en", "عربى", "ar"});
        languagesByPackage.put("com.teldezo.millionaire.ff", new String[]{"English", "en", "Français", "fr"});
        languagesByPackage.put("com.teldezo.millionaire.de", new String[]{"English", "en", "Deutsche", "de"});
        languagesByPackage.put("com.teldezo.millionaire.hu", new String[]{"English", "en", "Magyar", "hu"});
        languagesByPackage.put("com.teldezo.millionaire.it", new String[]{"English", "en", "Italiano", "it"});
        languagesByPackage.put("com.teldezo.millionaire.ro", new String[]{"English", "en", "Română", "ro"});
        languagesByPackage.put("com.teldezo.millionaire.ru", new String[]{"English", "en", "P\u0443\u0441\u0441\u043a\u0438\u0439", "ru"});
        languagesByPackage.put("com.teldezo.millionaire.sp", new String[]{"English", "en", "Español", "es"});
        languagesByPackage.put("com.teldezo.millionaire.my", new String[]{"English", "en", "\u1019\u103c\u1014\u103a", "my"});
        languagesByPackage.put("com.teldezo.millionaire.tr", new String[]{"English", "en", "Türk", "tr"});
        languagesByPackage.put("com.teldezo.millionaire.kh", new String[]{"English", "en", "ភាសាខ្មែរ", "km"});
        languagesByPackage.put("com.teldezo.millionaire.cz", new String[]{"English", "en", "Čeština", "cs"});
        languagesByPackage.put("com.teldezo.millionaire.pt", new String[]{"English", "en", "Português", "pt"});
        languagesByPackage.put("com.teldezo.millionaire.gr", new String[]{"English", "en", "Ελληνικά", "el"});
        languagesByPackage.put("com.teldezo.millionaire.nn", new String[]{"English", "en", "Nederlands", "nl"});
        languagesByPackage.put("com.teldezo.millionaire.sw", new String[]{"English", "en", "Svenska", "sv"});
        languagesByPackage.put("com.teldezo.millionaire.pl", new String[]{"English", "en", "Polskie", "pl"});
        languagesByPackage.put("com.zapps.studios.atp.fr", new String[]{"English", "en", "Français", "fr"});
        languagesByPackage.put("com.zapps.studios.atp.hu", new String[]{"English", "en", "Magyar", "hu"});
        languagesByPackage.put("com.zapps.studios.atp.cz", new String[]{"English", "en", "Čeština", "cs"});
        languagesByPackage.put("com.zapps.studios.atp.gr", new String[]{"English", "en", "Ελληνικά", "el"});
        languagesByPackage.put("com.zapps.studios.atp.ar", new String[]{"English", "en", "عربى", "ar"});
        languagesByPackage.put("com.zapps.studios.atp.de", new String[]{"English", "en", "Deutsche", "de"});
        languagesByPackage.put("com.zapps.studios.atp.es", new String[]{"English", "en", "Español", "es"});
        languagesByPackage.put("com.zapps.studios.atp.it", new String[]{"English", "en", "Italiano", "it"});
        languagesByPackage.put("com.zapps.studios.atp.ro", new String[]{"English", "en", "Română", "ro"});
        languagesByPackage.put("com.zapps.studios.atp.ru", new String[]{"English", "en", "P\u0443\u0441\u0441\u043a\u0438\u0439", "ru"});
        languagesByPackage.put("com.zapps.studios.atp.my", new String[]{"English", "en", "\u1019\u103c\u1014\u103a\u1019\u102c", "my"});
        languagesByPackage.put("com.zapps.studios.atp.tr", new String[]{"English", "en", "Türk", "tr"});
        languagesByPackage.put("com.zapps.studios.atp.kh", new String[]{"English", "en", "ភាសាខ្មែរ", "km"});
        languagesByPackage.put("com.zapps.studios.atp.pt", new String[]{"English", "en", "Português", "pt"});
        languagesByPackage.put("com.zapps.studios.atp.nl", new String[]{"English", "en", "Nederlands", "nl"});
        languagesByPackage.put("com.zapps.studios.atp.se", new String[]{"English", "en", "Svenska", "sv"});
        languagesByPackage.put("com.zapps.studios.atp.pl", new String[]{"English", "en", "Polskie", "pl"});
    }

    /**
     * Returns a Context whose resources use the saved language, or English when nothing is saved
     * yet. Example: in com.teldezo.millionaire.de with no saved choice, language becomes "en";
     * after setNativeLanguage it becomes "de". An unlisted package gets the original context back,
     * and a failure is logged instead of thrown.
     */
    public static Context wrapContext(Context context) {
        String language;
        try {
            String packageName = context.getPackageName();
            languageInfo = languagesByPackage.get(packageName);
            // This return also leaves languageInfo null, so setEnglishLanguage and
            // setNativeLanguage need a listed package.
            if (languageInfo == null) {
                return context;
            }

            language = getChooseLanguage(context);
            if (language == null || language.length() == 0) {
                language = languageInfo[1];
            }

            context = updateResources(context, language);
        } catch (Exception ex) {
            Logger.logError(TAG, "getBaseContext", ex);
        }

        return context;
    }

    @SuppressLint("NewApi")
    private static Context createLocaleContext(Context context, Locale locale) {

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * On the activity's decor view, forces left-to-right layout when the saved choice is "ar"; any
     * other choice leaves the direction as it was. setLayoutDirection exists only from API 17,
     * hence the version check.
     */
    public static void setBaseLayoutDirectionLTR(Activity baseActivity) {
        String currentLanguage;
        try {
            currentLanguage = getChooseLanguage(baseActivity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (currentLanguage != null && currentLanguage.equals("ar")) {
                    baseActivity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "setBaseLayoutDirectionLTR", ex);
        }
    }

    /**
     * Does the same check for a dialog, reading the choice through the dialog's context and
     * setting the direction on the dialog window's decor view.
     */
    public static void setBaseLayoutDirectionLTR(Dialog baseDialog) {
        String currentLanguage;
        try {
            currentLanguage = getChooseLanguage(baseDialog.getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (currentLanguage != null && currentLanguage.equals("ar")) {
                    baseDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "setBaseLayoutDirectionLTR", ex);
        }
    }

    // Stores the chosen language in the preferences
    private static boolean setChooseLanguage(Context context, String language) {
        // commit writes synchronously and returns whether the write succeeded; the key is the one
        // getChooseLanguage reads.
        boolean changed = false;
        try {
            preferences = context.getSharedPreferences("MAIN_APPLICATION", Context.MODE_PRIVATE);
            changed = preferences.edit().putString("CHOOSE_LANGUAGE", language).commit();
        } catch (Exception ex) {
            Logger.logError(TAG, "setChooseLanguage", ex);
        }
        return changed;
    }

    private static Context updateResources(Context context, String language) {
        try {
            Locale locale = new Locale(language);
            // Locale.setDefault also changes the process-wide default locale, which
            // locale-dependent formatting then follows.
            Locale.setDefault(locale);

            // From API 24 a new configured Context is created; older versions change the existing
            // Resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context = createLocaleContext(context, locale);
            } else {
                context = updateResourcesLegacy(context, locale);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "updateResources", ex);
        }
        return context;
    }

    /**
     * Changes the locale on the existing Resources configuration and returns the same context
     * object.
     */
    private static Context updateResourcesLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    public static void setEnglishLanguage(Context context) {
        // Saves the English code at index 1 and restarts; languageInfo must already be set by
        // wrapContext.
        setChooseLanguage(context, languageInfo[1]);
        restartApplication(context);
    }

    public static void setNativeLanguage(Context context) {
        // Saves the native code at index 3, such as "fr" for com.teldezo.millionaire.ff, then
        // restarts.
        setChooseLanguage(context, languageInfo[3]);
        restartApplication(context);
    }

    /**
     * Returns null when nothing has been chosen yet or the read fails; wrapContext then uses
     * English, and the layout methods treat null as not Arabic.
     */
    public static String getChooseLanguage(Context context) {
        String language = null;
        try {
            preferences = context.getSharedPreferences("MAIN_APPLICATION", Context.MODE_PRIVATE);
            language = preferences.getString("CHOOSE_LANGUAGE", null);
        } catch (Exception ex) {
            Logger.logError(TAG, "getChooseLanguage", ex);
        }
        return language;
    }

    /**
     * Schedules SplashScreen to open 100 ms from now through AlarmManager, then ends the process
     * with System.exit, so the new process reads the saved language from the start. When exit
     * succeeds the method never returns; false comes back only if something before it throws.
     * Request code 123456 with FLAG_CANCEL_CURRENT replaces any earlier pending restart that uses
     * the same code.
     */
    private static boolean restartApplication(Context context) {
        boolean success = true;
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, SplashScreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            System.exit(0);
        } catch (Exception ex) {
            Logger.logError(TAG, "restartApplication", ex);
            success = false;
        }
        return success;
    }

}
