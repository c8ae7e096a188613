/*
 * Static helpers for UI text, views and device state: relative time labels built from localized
 * resource strings, money amounts scaled to millions or billions, search-text whitespace cleanup,
 * recursive detaching of view drawables, package and version lookup, and network and media-volume
 * checks. Every method catches its own exceptions, logs them through Logger and returns a fallback
 * value (null, an empty string, false or 0), so callers must handle those values rather than
 * exceptions.
 */
package com.teldezo.trieuphu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.res.R;
import com.common.log.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class AppUtils {
    private static final String TAG = "AppUtils";

    @SuppressLint("DefaultLocale")
    public static String formatDateTime(long date) {
        String text = null;
        try {
            Context context = MainApplication.appContext;
            Calendar calendarNow = Calendar.getInstance(TimeZone.getDefault());
            calendarNow.setTimeInMillis(System.currentTimeMillis());
            Calendar calendarDate = Calendar.getInstance(TimeZone.getDefault());
            calendarDate.setTimeInMillis(date);
            String[] weekdays = context.getResources().getStringArray(R.array.app__weekdays);
            int amPmHour;
            String amPmSuffix = null, dayOfWeek = null, datePrefix = null;

            // Seconds elapsed, truncated. Example: 150 gives the minutes string with "2", and 7200
            // gives the hours string with "2". Future dates give a negative delta, which the first
            // branch shows as 0.
            int delta = (int) ((calendarNow.getTimeInMillis() - date) / 1000);
            if (delta < 60) {
                return String.format(context.getString(R.string.atp__utils_previous_second),
                        String.valueOf(delta < 0 ? 0 : delta));
            } else if (delta < 60 * 60) {
                return String.format(context.getString(R.string.atp__utils_previous_minutes),
                        String.valueOf(delta / 60));
            } else if (delta < 60 * 60 * 12) {
                return String.format(context.getString(R.string.atp__utils_previous_hours),
                        String.valueOf(delta / 3600));
            } else {
                amPmHour = calendarDate.get(Calendar.HOUR_OF_DAY);
                int minute = calendarDate.get(Calendar.MINUTE);

                // get am_pm suffix
                String amSuffix = context.getString(R.string.atp__utils_morning);
                String pmSuffix = context.getString(R.string.atp__utils_afternoon);
                String nightSuffix = context.getString(R.string.atp__utils_night);
                String noonSuffix = context.getString(R.string.atp__utils_noon);
                // This branch is only reached at 12 hours or more, so this window covers 12 hours
                // up to just under 6 days. Older dates get no day-part word and keep the 24-hour
                // hour.
                if (delta < 6 * 24 * 3600) {
                    // Hour buckets: 20 to 23 is night, 15 to 19 is afternoon, 12 to 14 is noon,
                    // and 0 to 11 is morning.
                    if (amPmHour > 19) {
                        amPmSuffix = nightSuffix;
                    } else if (amPmHour > 14) {
                        amPmSuffix = pmSuffix;
                    } else if (amPmHour > 11) {
                        amPmSuffix = noonSuffix;
                    } else {
                        amPmSuffix = amSuffix;
                    }
                } else {
                    amPmSuffix = "";
                }
                if (amPmSuffix.length() > 0) {
                    // With a suffix, 12 stays 12 and other hours wrap, so 13 becomes 1, 23 becomes
                    // 11 and 0 stays 0. Without one the hour keeps its 24-hour form.
                    amPmHour = amPmHour == 12 ? 12 : amPmHour % 12;
                }

                String fullDate = String
                        .format("%02d/%02d/%d", calendarDate.get(Calendar.DAY_OF_MONTH), calendarDate.get(Calendar.MONTH) + 1,
                                calendarDate.get(Calendar.YEAR));

                if (delta < 6 * 24 * 3600) {
                    // Counts days back by weekday only, wrapping with the +7. Example: now Monday
                    // (2) and date Saturday (7) gives (2+7-7)%7 = 2, so the weekday name is used.
                    int diffDay = (calendarNow.get(Calendar.DAY_OF_WEEK) + 7 - calendarDate.get(Calendar.DAY_OF_WEEK)) % 7;
                    if (diffDay == 0) {
                        datePrefix = context.getString(R.string.atp__utils_today);
                    } else if (diffDay == 1) {
                        datePrefix = context.getString(R.string.atp__utils_yesterday);
                    } else {
                        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7, so the weekdays array must
                        // start with Sunday.
                        datePrefix = weekdays[calendarDate.get(Calendar.DAY_OF_WEEK) - 1];
                        // When the date falls in an earlier calendar week than now, the full date
                        // is added so the weekday name is not mistaken for one in the current
                        // week.
                        if (calendarNow.get(Calendar.WEEK_OF_YEAR) > calendarDate.get(Calendar.WEEK_OF_YEAR)) {
                            datePrefix = datePrefix + " " + fullDate;
                        }
                    }
                } else {
                    dayOfWeek = weekdays[calendarDate.get(Calendar.DAY_OF_WEEK) - 1];
                    datePrefix = dayOfWeek + " " + fullDate;
                }

                // The suffix and prefix are joined with no space between them, so any spacing must
                // come from the resource strings.
                return String.format("%02d:%02d %s%s", amPmHour, minute, amPmSuffix, datePrefix);
            }
        } catch (Exception e) {
            Logger.error(TAG, "formatDateTime", e);
        }
        return text;
    }

    public static String getAppPackageName(Context context) {
        String pkg = null;
        try {
            pkg = context.getPackageName();
        } catch (Exception e) {
            Logger.error(TAG, "getAppPackageName", e);
        }
        return pkg;
    }

    /**
     * When the session language defines non-empty currency, million and billion words, its unit
     * words are used. Otherwise the resource format strings are used. Example: 2,500,000 gives
     * "2.5 " plus the million word, and 1,500,000,000 gives "1.500 " plus the billion word.
     * Returns "" on failure.
     */
    public static String formatMoney(Context context, long amount) {
        String text = "";
        try {
            String format = null;
            if (SessionHolder.language != null && SessionHolder.language.currency != null && SessionHolder.language.currency.length() != 0
                    && SessionHolder.language.million != null && SessionHolder.language.million.length() != 0
                    && SessionHolder.language.billion != null && SessionHolder.language.billion.length() != 0) {
                // Integer division decides the scale. Negative amounts never pass either test, so
                // they always fall to the plain branch.
                if (amount / 1000000000 > 0) {
                    format = "%.3f " + SessionHolder.language.billion;
                    return String.format(format, amount / 1000000000.0);
                } else {
                    if (amount / 1000000 > 0) {
                        format = "%.1f " + SessionHolder.language.million;
                        return String.format(format, amount / 1000000.0);
                    } else {
                        // Grouped digits for amounts under a million, such as 950000 as "950,000".
                        // The separator follows the default locale.
                        format = "%,d";
                        return String.format(format, (int) amount);
                    }
                }
            }

            if (amount / 1000000000 > 0) {
                format = context.getString(R.string.atp__tv_money_format_billion);
                text = String.format(format, amount / 1000000000.0);
            } else {
                if (amount / 1000000 > 0) {
                    format = context.getString(R.string.atp__tv_money_format_million);
                    text = String.format(format, amount / 1000000.0);
                } else {
                    format = context.getString(R.string.atp__tv_money_format_thousand);
                    text = String.format(format, (int) amount);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return text;
    }

    /**
     * Trims the text, then collapses runs of spaces by repeated halving, for example "a    b" to
     * "a  b" to "a b". The text must not be null: trim runs outside the try, so the exception
     * reaches the caller.
     */
    public static String formatStringToSearch(String text) {
        String result = text.trim();
        try {
            while (result.contains("  ")) {
                result = result.replace("  ", " ");
            }
        } catch (Exception e) {
            Logger.error(TAG, "formatStringToSearch", e);
        }
        return result;
    }

    /**
     * Clears the background callback, recurses into the children first, and only then empties the
     * group.
     */
    public static void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (view instanceof ImageView) {
                    Drawable drawable = ((ImageView) view).getDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
                // AdapterView rejects removeAllViews, so its children are left in place.
                if (!(view instanceof AdapterView)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "unbindDrawables", e);
        }
    }

    public static String getAppVersionName(Context context) {
        String version = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Drops the last dotted segment, so "1.2.3" becomes "1.2". A version name without a
            // dot makes substring throw, and the method returns null.
            version = info.versionName.substring(0, info.versionName.lastIndexOf("."));
        } catch (Exception e) {
            Logger.error(TAG, "getAppVersionName", e);
        }
        return version;
    }

    // check networks online
    public static boolean isNetworkOnline(Context ctx) {
        boolean isOnline = false;
        try {
            if (ctx != null) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    isOnline = true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "isNetworkOnline", e);
        }
        return isOnline;
    }

    /**
     * Reads the music-stream volume. GameSounds uses a result of 0 to skip playing effects.
     */
    public static int getCurrentMediaVolume(Context context) {
        int result = 0;
        try {
            if (context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getCurrentMediaVolume", e);
        }
        return result;
    }
}
