/*
 * All reads and writes go to one private preferences file, reached through the application from
 * AppBootstrap, so every caller in the process sees the same values. Writes use apply, which
 * updates memory at once and saves to disk in the background.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.app.AppBootstrap;

/**
 * The SDK's values kept in one SharedPreferences file of the application.
 */
public abstract class PrefsUtils {

    /**
     * Changing this name would leave values already stored, such as the device id, behind in the
     * old file.
     */
    private static final String PREFS_NAME = "sf_sdk_prefs";

    private static SharedPreferences getPrefs() {
        return AppBootstrap.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * A key stored under another type makes this throw a ClassCastException rather than return the
     * default.
     */
    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        // A null value removes the key, as SharedPreferences treats a null string this way.
        getPrefs().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
