package com.velvanix.screencolorfilter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.prefs.PreferencesWrapper;

import java.io.IOException;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Profile profile;
    // While false, preference changes are not handled
    private boolean ignoreChanges = true, settingsApplied = false;

    /**
     * Copies the profile into the shared settings and tells the running filter to reload them.
     */
    private void applySettings() {
        PreferencesWrapper s = AppSettings.getInstance(getActivity());
        s.setBoolean("notification", profile.isNotification());
        s.setBoolean("show_in_lockscreen", profile.isShowInLockscreen());
        s.setBoolean("start_boot", profile.isStartBoot());
        s.setInt("opacity", profile.getOpacity());
        s.setInt("color", profile.getColor());
        getActivity().sendBroadcast(new Intent("com.velvanix.screencolorfilter.settingsupdate"));
        settingsApplied = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        // setProfile may run before the fragment is attached; in that case the profile is applied
        // here.
        if(!settingsApplied && profile != null) {
            // Changes are ignored while applying, so the values written here are not saved back
            // into the profile. Afterwards they are handled only if the profile is the active one.
            boolean active = ignoreChanges;
            ignoreChanges = false;
            applySettings();
            ignoreChanges = active;
        }
        // Read after the profile is applied, so the screen shows the profile's values.
        addPreferencesFromResource(R.xml.settings);

        // From API 26 the lockscreen option is turned off and greyed out, and the notification is
        // forced on.
        if (Build.VERSION.SDK_INT >= 26) {
            Preference b = findPreference(getString(R.string.key_show_lockscreen));
            b.setEnabled(false);
            ((CheckBoxPreference) b).setChecked(false);
            b.setSummary(b.getSummary() + "\n\n" + getString(R.string.lockscreen_android_o_explaination));
            b = findPreference(getString(R.string.key_notification));
            b.setEnabled(false);
            ((CheckBoxPreference) b).setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        if(!ignoreChanges) return;
        // The value keeps its stored type: the casts below expect ints for opacity and colour and
        // booleans for the other keys.
        Object value = sharedPreferences.getAll().get(s);
        if(profile != null) {
            if(s.equalsIgnoreCase("opacity")) {
                profile.setOpacity((int)value);
            } else if(s.equalsIgnoreCase("color")) {
                profile.setColor((int)value);
            } else if(s.equalsIgnoreCase("start_boot")) {
                profile.setStartBoot((boolean)value);
            } else if(s.equalsIgnoreCase("show_in_lockscreen")) {
                profile.setShowInLockscreen((boolean)value);
            } else if(s.equalsIgnoreCase("notification")) {
                profile.setNotification((boolean)value);
            }
        }

        if(profile != null) {
            try {
                if(getActivity() != null) profile.save(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Notification and hide_icon change how the service runs, so it is restarted; other keys
        // only need a reload broadcast.
        if(s.equals("notification") || (s.equalsIgnoreCase("hide_icon") && getActivity() != null)) {
            NotificationHelper.restartService(getActivity());
        } else {
            if(getActivity() != null) getActivity().sendBroadcast(new Intent("com.velvanix.screencolorfilter.settingsupdate"));
        }
    }

    void setProfile(Profile profile, boolean active) {
        this.profile = profile;
        ignoreChanges = false;
        if(getActivity() != null)  applySettings();
        // For an inactive profile, changes stay ignored, so editing settings does not overwrite
        // it.
        if(active) ignoreChanges = true;
    }
}
