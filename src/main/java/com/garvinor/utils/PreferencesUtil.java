/*
 * Reads and writes single values in the private preferences file named config; the short getString
 * defaults to an empty string.
 */
package com.garvinor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取，全部保存在同一个SharedPreferences文件中。
 */
public class PreferencesUtil {
    private static final String NAME = "config";

    private static SharedPreferences getSp(Context context) {
        // Going through the application context means any Context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right afterwards already sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
