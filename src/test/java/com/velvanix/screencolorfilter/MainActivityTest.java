/*
 * Drives MainActivity through Robolectric. The tests launch it, answer its overlay permission
 * request, use its options menu, and create, apply and delete profiles from its row of buttons.
 * They then check the buttons, the files under files/profiles, the settings store, the started and
 * stopped services, and the broadcasts. Each helper idles the main looper after acting so posted
 * work and broadcasts finish before the assertions. Most tests grant the permission before launch,
 * because a refusal finishes the activity.
 */
package com.velvanix.screencolorfilter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {
    private MainActivity launch() {
        // setup takes the activity through create, start, resume and visible. Idling then runs the
        // work it posted during launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private MainActivity launchWithPermission() {
        // This must happen before launch; otherwise the activity asks for the permission by
        // starting the system settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        return launch();
    }

    private List<String> buttons(Activity activity) {
        LinearLayout profiles = activity.findViewById(R.id.profiles);
        List<String> names = new ArrayList<>();
        // Reads button labels in layout order. Any child that is not a Button makes the cast
        // throw.
        for (int i = 0; i < profiles.getChildCount(); i++) names.add(((Button) profiles.getChildAt(i)).getText().toString());
        return names;
    }

    private File[] profileFiles() {
        // listFiles returns null when the folder does not exist, so calling length on the result
        // would then throw.
        return new File(app.getFilesDir(), "profiles").listFiles();
    }

    private PreferenceFragment settingsScreen(Activity activity) {
        // findFragmentById returns null until a fragment has been added to main_content.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Two saved profiles, A (50 %, black) and B (80 %, red), before the app starts. */
    private void saveTwoProfiles() throws Exception {
        Profile.loadAll(app);
        new Profile("A", 50, Color.BLACK, false, false, false).save(app);
        // The fourth argument is start on boot, which is why applying B turns start_boot on.
        new Profile("B", 80, Color.RED, true, false, false).save(app);
    }

    private void click(Activity activity, String name) {
        ((LinearLayout) activity.findViewById(R.id.profiles)).getChildAt(buttons(activity).indexOf(name)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void select(Activity activity, int itemId) {
        // The handler is called directly with an item carrying only the id, without any menu being
        // shown.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstLaunchCreatesDefaultProfileAndShowsSettings() {
        MainActivity activity = launchWithPermission();
        // A fresh install has no profiles, so launching creates one named Default, writes its file
        // and shows its settings enabled.
        assertEquals(1, Profile.getAll().size());
        assertEquals(1, profileFiles().length);
        assertEquals(List.of("Default"), buttons(activity));
        assertTrue(settingsScreen(activity) instanceof SettingsFragment);
        assertTrue(settingsScreen(activity).findPreference("opacity").isEnabled());
    }

    @Test
    public void overlayPermissionIsRequestedThenGrantedOrRefused() {
        // Each pass uses a fresh launch. When granted, the activity keeps running and starts a
        // service; when refused, it finishes and starts none.
        for (boolean granted : new boolean[]{true, false}) {
            ShadowSettings.setCanDrawOverlays(false);
            MainActivity activity = launch();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            // Drops services started during launch so the check below sees only those started
            // after the answer.
            shadowOf(app).clearStartedServices();
            // The permission changes before the result arrives, as it would after the user
            // answered on the settings screen.
            ShadowSettings.setCanDrawOverlays(granted);
            shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
            shadowOf(getMainLooper()).idle();
            assertEquals(!granted, activity.isFinishing());
            assertEquals(granted, shadowOf(app).peekNextStartedService() != null);
        }
    }

    @Test
    public void menuTogglesTheFilterAndFollowsItsState() {
        MainActivity activity = launchWithPermission();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // While running is unset the item reads overlay_hidden, and selecting it starts
        // BackgroundService.
        assertEquals(activity.getString(R.string.overlay_hidden), menu.findItem(R.id.overlayIndicator).getTitle());

        shadowOf(app).clearStartedServices();
        select(activity, R.id.overlayIndicator);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Sets the running flag by hand. The menu is built again because its title is read when
        // the menu is created.
        settings().setBoolean("running", true);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.overlay_shown), menu.findItem(R.id.overlayIndicator).getTitle());
        select(activity, R.id.overlayIndicator);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newProfileNeedsAName() {
        MainActivity activity = launchWithPermission();
        activity.findViewById(R.id.add_profile).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button create = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Create with an empty name keeps the dialog open, colours met_name light red through its
        // incorrect state and adds no profile.
        create.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(Color.rgb(255, 205, 210), ((ColorDrawable) dialog.findViewById(R.id.met_name).getBackground()).getColor());
        assertEquals(1, Profile.getAll().size());

        ((EditText) dialog.findViewById(R.id.profile_name)).setText("Night");
        // With a name, the dialog closes and both a button and a profile file are added.
        create.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Default", "Night"), buttons(activity));
        assertEquals(2, profileFiles().length);
        // the new profile is the selected one: it is the one deleted
        select(activity, R.id.menu_delete_profile);
        assertEquals(List.of("Default"), buttons(activity));
    }

    @Test
    public void profileButtonAppliesItsSettings() throws Exception {
        saveTwoProfiles();
        // Opacity 10 is written before launch so that the check below shows launch applied a
        // profile over it.
        settings().setInt("opacity", 10);
        MainActivity activity = launchWithPermission();
        // the screen shows the profile applied at launch, not what the store held before
        assertEquals(String.valueOf(settings().getIntValue("opacity", 0)), ((IntListPreference) settingsScreen(activity).findPreference("opacity")).getValue());
        // Clears earlier broadcasts so only those sent by the click are checked.
        shadowOf(app).clearBroadcastIntents();
        // Clicking B copies its opacity, colour and start-on-boot flag into the settings store and
        // sends settingsupdate to the running filter.
        click(activity, "B");
        assertEquals(80, settings().getIntValue("opacity", 0));
        assertEquals(Color.RED, settings().getIntValue("color", 0));
        assertTrue(settings().getBoolean("start_boot", false));
        assertTrue(broadcastActions().contains("com.velvanix.screencolorfilter.settingsupdate"));
    }

    @Test
    public void deleteRemovesSelectedProfileButNeverTheLast() throws Exception {
        saveTwoProfiles();
        MainActivity activity = launchWithPermission();
        click(activity, "B");
        // Deleting the selected B makes A current, so A's 50 % goes back into the store.
        select(activity, R.id.menu_delete_profile);
        assertEquals(List.of("A"), buttons(activity));
        assertEquals(1, profileFiles().length);
        assertEquals(50, settings().getIntValue("opacity", 0));

        // With one profile left, delete keeps both its button and its file.
        select(activity, R.id.menu_delete_profile);
        assertEquals(List.of("A"), buttons(activity));
        assertEquals(1, profileFiles().length);
    }

    @Test
    public void settingsEditsAreSavedAndReachTheFilter() throws Exception {
        MainActivity activity = launchWithPermission();
        PreferenceFragment screen = settingsScreen(activity);
        CheckBoxPreference lockscreen = (CheckBoxPreference) screen.findPreference("show_in_lockscreen");
        CheckBoxPreference notification = (CheckBoxPreference) screen.findPreference("notification");
        assertFalse(lockscreen.isEnabled() || lockscreen.isChecked());
        assertTrue(!notification.isEnabled() && notification.isChecked());

        shadowOf(app).clearBroadcastIntents();
        // Drains the stopped-service records left by launch so the null check below concerns only
        // the preference edits.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the launch's restarts
        }
        ((IntListPreference) screen.findPreference("opacity")).setValue("75");
        ((IntListPreference) screen.findPreference("color")).setValue(String.valueOf(Color.RED));
        // Opacity and colour edits send settingsupdate without stopping the service, while
        // checking hide_icon stops it.
        assertTrue(broadcastActions().contains("com.velvanix.screencolorfilter.settingsupdate"));
        assertNull(shadowOf(app).getNextStoppedService());
        ((CheckBoxPreference) screen.findPreference("hide_icon")).setChecked(true);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Clearing the statics and reloading from files shows the edits were written to the
        // profile file, not only held in memory.
        resetStatics();
        Profile.loadAll(app);
        Profile saved = Profile.getAll().get(0);
        assertEquals(75, saved.getOpacity());
        assertEquals(Color.RED, saved.getColor());
        assertTrue(saved.isNotification());

        // a screen given an inactive profile before it is created leaves that profile alone
        Profile other = new Profile("Other", 30, Color.BLUE, false, false, false);
        SettingsFragment inactive = new SettingsFragment();
        inactive.setProfile(other, false);
        // commitNow adds the fragment at once so its preferences exist on the next line.
        activity.getFragmentManager().beginTransaction().replace(R.id.main_content, inactive).commitNow();
        ((IntListPreference) inactive.findPreference("opacity")).setValue("90");
        assertEquals(30, other.getOpacity());
    }
}
