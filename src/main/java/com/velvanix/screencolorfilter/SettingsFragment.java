/*
 * A preference screen bound to one Profile, keeping the profile and the app settings in step in
 * both directions. applySettings copies the profile into AppSettings and broadcasts
 * settingsupdate. The change listener copies changed keys back into the profile and saves it. It
 * then restarts the service for notification changes, or broadcasts settingsupdate for the rest.
 * The handleChanges flag gates the listener. setProfile can run before the fragment is attached,
 * in which case onCreate applies the profile.
 */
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
    private boolean handleChanges = true, settingsApplied = false;

    /**
     * Sets settingsApplied so that onCreate does not apply the same profile a second time.
     */
    private void applySettings() {
        PreferencesWrapper settings = AppSettings.getInstance(getActivity());
        settings.setBoolean("notification", profile.isNotification());
        settings.setBoolean("show_in_lockscreen", profile.isShowInLockscreen());
        settings.setBoolean("start_boot", profile.isStartBoot());
        settings.setInt("opacity", profile.getOpacity());
        settings.setInt("color", profile.getColor());
        getActivity().sendBroadcast(new Intent("com.velvanix.screencolorfilter.settingsupdate"));
        settingsApplied = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before the profile is applied, so its writes reach
        // onSharedPreferenceChanged, which returns early while handleChanges is false.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        if(!settingsApplied && profile != null) {
            // Changes are ignored while applying, so the values written here are not saved back
            // into the profile. Afterwards they are handled only if the profile is the active one.
            boolean active = handleChanges;
            handleChanges = false;
            applySettings();
            handleChanges = active;
        }
        // Read after the profile is applied, so the screen shows the profile's values.
        addPreferencesFromResource(R.xml.settings);

        // On O and later the lockscreen option is turned off and unchecked, and the notification
        // option is forced on. setChecked stores the value, so when handleChanges is true the
        // listener treats it like a user change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preference preference = findPreference(getString(R.string.key_show_lockscreen));
            preference.setEnabled(false);
            ((CheckBoxPreference) preference).setChecked(false);
            preference.setSummary(preference.getSummary() + "\n\n" + getString(R.string.lockscreen_android_o_explaination));
            preference = findPreference(getString(R.string.key_notification));
            preference.setEnabled(false);
            ((CheckBoxPreference) preference).setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if(!handleChanges) return;
        // The value is read untyped, so the casts below need the stored type: int for opacity and
        // color, and boolean for the flags. A value of another type, or a removed key giving null,
        // makes the cast throw.
        Object value = sharedPreferences.getAll().get(key);
        if(profile != null) {
            // Keys are matched ignoring case. Any other key leaves the profile unchanged, but the
            // profile is still saved below.
            if(key.equalsIgnoreCase("opacity")) {
                profile.setOpacity((int)value);
            } else if(key.equalsIgnoreCase("color")) {
                profile.setColor((int)value);
            } else if(key.equalsIgnoreCase("start_boot")) {
                profile.setStartBoot((boolean)value);
            } else if(key.equalsIgnoreCase("show_in_lockscreen")) {
                profile.setShowInLockscreen((boolean)value);
            } else if(key.equalsIgnoreCase("notification")) {
                profile.setNotification((boolean)value);
            }
        }

        if(profile != null) {
            try {
                // The profile is saved only while the fragment has an activity.
                if(getActivity() != null) profile.save(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Notification and hide_icon change how the service runs, so it is restarted.
        // "notification" is matched case-sensitively here. With no activity, restartService
        // returns at once for a null context. Every other key only broadcasts settingsupdate.
        if(key.equals("notification") || (key.equalsIgnoreCase("hide_icon") && getActivity() != null)) {
            NotificationHelper.restartService(getActivity());
        } else {
            if(getActivity() != null) getActivity().sendBroadcast(new Intent("com.velvanix.screencolorfilter.settingsupdate"));
        }
    }

    /**
     * Changes stay ignored while the profile is applied. If the fragment is not attached yet,
     * onCreate applies it later because settingsApplied is still false. Handling is switched back
     * on only for the active profile; an inactive one leaves handleChanges false, so later edits
     * are neither saved nor broadcast.
     */
    void setProfile(Profile profile, boolean active) {
        this.profile = profile;
        handleChanges = false;
        if(getActivity() != null)  applySettings();
        if(active) handleChanges = true;
    }
}
