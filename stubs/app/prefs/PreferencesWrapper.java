/*
 * Stand-in for the outside settings wrapper (no registry serves it): typed reads and writes over
 * one SharedPreferences store. Writes go through the editor, so change listeners fire at once on
 * the main thread.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lib.core.preferences.types.ValueType;

public class PreferencesWrapper {
    private final SharedPreferences preferences;

    public PreferencesWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The store that the settings screen writes. */
    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public ValueType getType(String key) {
        return preferences.getAll().get(key) instanceof Integer ? ValueType.INTEGER : ValueType.OTHER;
    }

    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    public void setBoolean(String key, boolean value) {
        putValue(key, value);
    }

    public void setInt(String key, int value) {
        putValue(key, value);
    }
}
