/*
 * Wraps one private SharedPreferences file per name behind typed getters and setters. initialize
 * must run first, because getStore reads the static application context; isInitialized lets
 * callers check this. Every put and clear goes through apply, so readers see it at once while the
 * disk write happens in the background.
 */
package com.tapsdk.tapad.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** A named key/value store: the app's SharedPreferences file of that name. */
public class ExperimentStore {
    private static Context appContext;

    private final SharedPreferences preferences;

    private ExperimentStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void initialize(Context context) {
        // Keeps the application context rather than the one passed in, so an activity is not held
        // in a static field.
        appContext = context.getApplicationContext();
    }

    public static ExperimentStore getStore(String name) {
        // Returns a new wrapper on each call. The platform returns the same preferences object for
        // the same name, so these wrappers share data. Calling this before initialize throws
        // NullPointerException.
        return new ExperimentStore(appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
