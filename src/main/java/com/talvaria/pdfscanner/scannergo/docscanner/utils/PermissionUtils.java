package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. The system tells "never ask again" apart from "not
 * asked yet" only after a request, so each denied result is recorded here.
 */
public class PermissionUtils {

    private static SharedPreferences neverAskAgainPreferences(Activity activity) {
        return activity.getSharedPreferences("permission_never_ask_again", Context.MODE_PRIVATE);
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when one of the permissions is still denied after the user refused it with "never ask
     * again", so the system shows no prompt any more.
     */
    public static boolean clickedOnNeverAskAgain(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)
                    && neverAskAgainPreferences(activity).getBoolean(permission, false)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * A denied result with no rationale to show means the user chose "never ask again".
     */
    public static void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        SharedPreferences.Editor editor = neverAskAgainPreferences(activity).edit();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            editor.putBoolean(permissions[i], grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]));
        }
        editor.apply();
    }
}
