/*
 * Keeps the app's default SharedPreferences in a static field and reads string and boolean values
 * with a caller default. Until initPreferenceUtils has run the field is null, so the getters throw
 * NullPointerException.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认SharedPreferences的读取，须先调用initPreferenceUtils
 */
public class PreferenceUtils {
    private static SharedPreferences mPreferences;

    public static void initPreferenceUtils(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
