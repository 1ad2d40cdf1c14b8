/*
 * Typed reads and writes over the default SharedPreferences. Every write goes through apply(), so
 * it is in memory at once and on disk later, and any code reading the same default preferences
 * sees it.
 */
package com.ixmemex.turkishseriesurdu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.List;

/**
 * The app's settings and stored state, kept in the default shared preferences.
 */
public class SharedPrefTVApp {
    private final SharedPreferences preferences;

    public SharedPrefTVApp(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Null when the key was never written. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key) {
        // A missing key reads as 0, so a counter such as ADS_CLICK starts from 0.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Stores the list as Gson JSON under the key. */
    public void setStringList(String key, List<?> list) {
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    public void clearStringSet(String key) {
        // Removes the key outright, so getString then gives null rather than an empty list.
        preferences.edit().remove(key).apply();
    }
}
