/*
 * Lazily builds one shared AppSettings around the preferences that getDefaultPrefs returns for the
 * first context passed, then returns that same instance on every later call.
 */
package com.velvanix.screencolorfilter;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.PreferencesWrapper;

public class AppSettings extends PreferencesWrapper {
    private static AppSettings instance;

    private AppSettings(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    public static AppSettings getInstance(Context context) {
        return instance == null ? (instance = new AppSettings(getDefaultPrefs(context))) : instance;
    }
}
