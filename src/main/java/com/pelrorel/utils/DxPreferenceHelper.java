/*
 * Wraps one private SharedPreferences file, dx_push, which every SDK class reaches by building a
 * helper from a Context. Each put is written with commit, so the value is on disk before the call
 * returns.
 */
package com.pelrorel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DxPreferenceHelper {
    private static final String PREFS_NAME = "dx_push";

    private SharedPreferences prefs;

    public DxPreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // commit blocks the calling thread until the write ends; its boolean result is dropped.
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
