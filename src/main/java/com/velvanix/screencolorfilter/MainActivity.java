/*
 * Hosts the main screen. It loads the saved profiles and creates a default one when none exist. It
 * makes sure overlay permission is granted before starting the filter service through
 * NotificationHelper, and shows a SettingsFragment for the selected profile. Profile buttons, an
 * add-profile dialog and a delete menu item change the selection. The options menu switches
 * between two layouts depending on whether the service is running, and a receiver for the
 * service's state broadcast refreshes that menu.
 */
package com.velvanix.screencolorfilter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velvanix.materialedittext.MaterialEditText;

import app.floating.FloatingView;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    /**
     * Posts a menu refresh to the UI thread. onCreateOptionsMenu then picks the layout from the
     * current running state.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                }
            });

        }
    };
    private Profile selectedProfile;
    private LinearLayout profileContainer;
    private SettingsFragment settingsFragment;

    /**
     * Rebuilds the button row from scratch on every call, with one button per profile in
     * Profile.getAll order. Removed or renamed profiles therefore never leave stale buttons
     * behind. Each click selects its profile with immediate set to true.
     */
    private void refreshProfileButtons() {
        profileContainer.removeAllViews();
        for(Profile profile : Profile.getAll()) {
            Button button = new Button(this, null);
            button.setText(profile.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectProfile(profile, true);
                }
            });
            profileContainer.addView(button);
        }
    }

    private boolean isOverlayShown() {
        return NotificationHelper.isRunning(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Profile.loadAll(this);
            // Ensures at least one profile exists before selectProfile(Profile.getLatest()) runs
            // below. A failure while loading or saving is only printed.
            if(Profile.getAll().size() == 0) {
                new Profile(getString(R.string.default_name), 50, Color.BLACK, false, false, false).save(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        registerReceiver(stateReceiver, new IntentFilter("com.velvanix.screencolorfilter.servicestateupdate"));
        // Without permission the service is not started here. onRequestPermissionsResult starts it
        // when the request with code 1 comes back granted.
        if(!FloatingView.hasOverlayPermission(this)) {
            FloatingView.requestOverlayPermission(this, 1, true, true);
        } else {
            NotificationHelper.startService(this);
        }
        profileContainer = findViewById(R.id.profiles);
        selectProfile(Profile.getLatest(), false);
        findViewById(R.id.add_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View layout = getLayoutInflater().inflate(R.layout.dialog_profile_name, null, false);
                final EditText nameField = layout.findViewById(R.id.profile_name);
                final MaterialEditText nameLayout = layout.findViewById(R.id.met_name);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(layout);
                builder.setTitle(R.string.create_profile);
                // The positive button gets no listener here because a builder listener dismisses
                // the dialog on every click. The real listener is attached in onShow, which lets
                // an empty name keep the dialog open.
                builder.setPositiveButton(R.string.create, null);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface di) {
                        Button button = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty name marks the field as incorrect and leaves the dialog
                                // open. A non-empty name saves a new profile, selects it and
                                // closes the dialog. If saving throws IOException the dialog stays
                                // open, but the buttons are rebuilt either way.
                                if(!nameField.getText().toString().equals("")) {
                                    try {
                                        Profile profile = new Profile(nameField.getText().toString(), 50, Color.BLACK, false, false, true);
                                        profile.save(MainActivity.this);
                                        MainActivity.this.selectProfile(profile, false);
                                        di.cancel();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    refreshProfileButtons();
                                } else {
                                    nameLayout.setIndicatorState(MaterialEditText.IndicatorState.INCORRECT);
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs again after each invalidateOptionsMenu, so the menu follows the running state.
        getMenuInflater().inflate(isOverlayShown() ? R.menu.menu_overlay_shown : R.menu.menu_overlay_hidden, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateReceiver = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.overlayIndicator) {
            // The menu is invalidated right away; the service's state broadcast refreshes it again
            // once the start or stop takes effect.
            if (isOverlayShown()) NotificationHelper.stopService(this);
            else {
                System.out.println("START!!!");
                NotificationHelper.startService(this);
            }
            invalidateOptionsMenu();
            return true;
        } else if(item.getItemId() == R.id.menu_delete_profile) {
            // Deletion is refused while only one profile remains, so the list never becomes empty.
            // Afterwards the last profile in the list is selected: with three profiles, deleting
            // one leaves two and selects the one at index 1.
            if(Profile.getAll().size() > 1) {
                selectedProfile.delete(this);
                refreshProfileButtons();
                selectProfile(Profile.getAll().get(Profile.getAll().size() - 1), true);
            }
            return true;
        } else
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. No state updates arrive while the activity
        // is paused, so onResume invalidates the menu to catch up.
        unregisterReceiver(stateReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onCreate. If permission is still missing, the
        // activity finishes.
        if (requestCode == 1) {
            if (FloatingView.hasOverlayPermission(this)) {
                NotificationHelper.startService(this);
            } else finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(stateReceiver, new IntentFilter("com.velvanix.screencolorfilter.servicestateupdate"));
        invalidateOptionsMenu();
        refreshProfileButtons();
    }

    /**
     * Passes the profile with false to the current fragment, then replaces that fragment with a
     * fresh SettingsFragment. commit only schedules the replacement. With immediate set to true,
     * executePendingTransactions applies it before setProfile(profile, true) reaches the new
     * fragment; with false, the new fragment gets the profile before the transaction runs.
     */
    private void selectProfile(Profile profile, boolean immediate) {
        selectedProfile = profile;
        if(settingsFragment != null) {
            settingsFragment.setProfile(profile, false);
            getFragmentManager().beginTransaction().replace(R.id.main_content, settingsFragment = new SettingsFragment()).commit();
        } else getFragmentManager().beginTransaction().replace(R.id.main_content, settingsFragment = new SettingsFragment()).commit();
        if(immediate) getFragmentManager().executePendingTransactions();
        settingsFragment.setProfile(profile, true);
    }
}
