package com.mirelor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The typed preferences that PreferenceProvider serves to other processes. A getter gives null for
 * a key that holds no value of its type.
 */
public class PreferenceStore {
    private static final String FILE = "preferences";
    private static SharedPreferences last;

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        last = prefs;
    }

    /** The type of the value stored under key, or null when none is stored yet. */
    public static Class<?> typeOf(String key) {
        Object value = last == null ? null : last.getAll().get(key);
        return value == null ? null : value.getClass();
    }

    public String getString(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof String ? (String) value : null;
    }

    public Float getFloat(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof Float ? (Float) value : null;
    }

    public Boolean getBoolean(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public Integer getInt(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putFloat(String key, Float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, Integer value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
