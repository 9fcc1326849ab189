/*
 * Every accessor opens the same private SharedPreferences file by name through the given Context,
 * so any Context of the app reads and writes the same values. Each setter writes one key and
 * commits it before returning, so a later getter on the same thread sees the new value. Getters
 * without a default pass one on to the overload that takes it.
 */
package cn.renrodex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one SharedPreferences file. A missing key gives null for
 * strings, -1 for numbers and false for booleans, unless the caller names a default.
 */
public class PreferencesUtils {
    /**
     * Settings are found by this file name; renaming it leaves every stored setting behind in the
     * old file.
     */
    public static final String PREFERENCE_NAME = "renrodex";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes to disk before returning, unlike apply(); its boolean success result is
        // dropped here and in every setter.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // Unlike the other getters there is no overload that takes a default, so a missing key
        // always reads false.
        return getPreferences(context).getBoolean(key, false);
    }
}
