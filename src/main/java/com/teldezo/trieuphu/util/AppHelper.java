/*
 * Static helpers for device-facing actions: a prefilled feedback email, opening a store or update
 * link, an SDK version check, a device summary for the feedback body, and logging the signing
 * certificate hashes. Feedback builds its body text through getAppAndDeviceInfo. Failures in the
 * link opener end in a toast shown through Toaster.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.common.log.Logger;
import com.teldezo.trieuphu.res.R;

import java.security.MessageDigest;

public class AppHelper {

    private static final String TAG = "AppHelper";

    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. setData clears the
        // type set just above, so the intent is matched by its URI alone.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.app__feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app__feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getAppAndDeviceInfo(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app__feedback_title)));
    }

    public static void openUpdateStore(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
            // application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            // A bad URL or a missing handler lands here. The toast goes through Toaster, so
            // repeated failures within 4 seconds show it only once.
            try {
                Logger.error(TAG, "moveToUpdateStore", e);
                Toaster.showOnce(context, R.string.app__main_error);
            } catch (Exception e1) {
                Logger.error(TAG, "moveToUpdateStore", e1);
                Toaster.showOnce(context, R.string.app__main_error);
            }
        }
    }

    public static boolean isHoneycomb() {
        boolean result = false;
        try {
            // Returns true on API level 11 or newer, and false if the check throws.
            result = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
        } catch (Exception e) {
            Logger.error(TAG, "isHoneycomb", e);
        }
        return result;
    }

    public static String getAppAndDeviceInfo(Context context) {
        // Starts empty so that a failure, such as a missing resource, yields an empty string
        // rather than null. The feedback_info text sits directly before the version line, so any
        // line break there must come from the resource.
        String info = "";
        try {
            info = "------------------\n"
                    + context.getString(R.string.app__feedback_info)
                    + "App version: " + AppUtils.getAppVersionName(context) + ";\n"
                    + "Manufacturer: " + android.os.Build.MANUFACTURER + ";\n"
                    + "Model: " + android.os.Build.MODEL + ";\n"
                    + "OS: " + android.os.Build.VERSION.SDK_INT + ";\n"
                    + "------------------\n";
        } catch (Exception e) {
            Logger.error(TAG, "getAppAndDeviceInfo", e);
        }
        return info;
    }

    public static void showKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made for each signature; "SHA" selects SHA-1. The Base64 form
                // of each digest is written to the debug log under the KeyHash: tag.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Logger.error(TAG, "showKeyHash", e);
        }
    }
}
