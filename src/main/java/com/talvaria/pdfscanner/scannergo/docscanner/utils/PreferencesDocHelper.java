/*
 * Keeps the app's settings in one private SharedPreferences file, reached through a static
 * instance that create builds and replaces. The file is opened from the application context, so
 * the stored instance never holds on to the caller's activity. Each put writes with apply, so a
 * later get on the same instance sees the value at once while the disk write finishes in the
 * background.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in one SharedPreferences file. create sets up the instance that get returns.
 */
public class PreferencesDocHelper {
    private static PreferencesDocHelper instance;

    private final SharedPreferences preferences;

    private PreferencesDocHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("doc_preferences", Context.MODE_PRIVATE);
    }

    public static void create(Context context) {
        // A second call replaces the instance. The new one opens the same file, so earlier values
        // stay readable.
        instance = new PreferencesDocHelper(context);
    }

    /**
     * Null until create has run.
     */
    public static PreferencesDocHelper get() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Stored under the key the password dialogs read back.
     */
    public void savePasswordSecurity(String password) {
        putString("KEY_PASSWORD_SECURITY", password);
    }
}
