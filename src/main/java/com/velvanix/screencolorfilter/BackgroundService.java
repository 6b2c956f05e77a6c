/*
 * Runs the same color-filter overlay as a started Service. onStartCommand may run many times: it
 * may go foreground, and it stops the service when overlay permission is missing or the intent
 * carries a true stop extra. It builds the OverlayView, its full-screen FloatingView and the
 * broadcast registration only while overlay is still null, so later start commands reuse them. The
 * receiver applies settings, pause and configuration changes to those views and stops the service
 * on the stop action. onDestroy then tears everything down.
 */
package com.velvanix.screencolorfilter;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.IBinder;

import app.floating.FloatingView;
import lib.core.preferences.types.ValueType;
import app.util.IntentExtras;

public class BackgroundService extends Service {
    private FloatingView overlay;
    private OverlayView filterView;
    private AppSettings settings;
    private int color, opacity;
    private boolean lockscreenEnabled, paused = false;
    private Notification notification;
    private boolean receiverRegistered = false;
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws, so broadcasts without an action are ignored.
            if(intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "com.velvanix.screencolorfilter.stop":
                    stopForeground(true);
                    // stopSelf leads to onDestroy, which releases the overlay and the receiver.
                    stopSelf();
                    break;
                case "com.velvanix.screencolorfilter.pause_start":
                    // This toggles paused the same way as the job does, then falls through so the
                    // stored settings are applied again.
                    paused = !paused;
                    notification = NotificationHelper.startForegroundNotification(BackgroundService.this, 44, paused);
                    if (paused) overlay.hide();
                    else overlay.show();
                    // falls through to apply the current settings
                case "com.velvanix.screencolorfilter.settingsupdate":
                default:
                    filterView.setOpacity(opacity = settings.getIntValue(getString(R.string.key_opacity), 50));
                    filterView.setColor(color = readColor());
                    overlay.setWatchOutsideTouch(lockscreenEnabled = settings.getBoolean(getString(R.string.key_show_lockscreen), false));
                    break;
                // This case sits below default but is still matched by its label, and it only
                // refreshes the overlay.
                case "android.intent.action.CONFIGURATION_CHANGED":
                    overlay.refresh();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MainActivity listens for this broadcast to refresh its menu. The receiverRegistered
        // check below covers runs that stopped before the overlay setup registered the receiver.
        sendBroadcast(new Intent("com.velvanix.screencolorfilter.servicestateupdate"));
        filterView = null;
        stopForeground(true);
        if (overlay != null) overlay.destroy();
        overlay = null;
        notification = null;
        if (stateReceiver != null && receiverRegistered) unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        settings = AppSettings.getInstance(this);
        sendBroadcast(new Intent("com.velvanix.screencolorfilter.servicestateupdate"));
        if (settings.getBoolean(getString(R.string.key_notification), false)) {
            // The notification is built only once and then reused on later start commands. A later
            // start therefore shows the one from the first start or from the last pause toggle.
            if (notification == null) notification = NotificationHelper.startForegroundNotification(this, 44, paused);
            startForeground(1, notification);
        }
        // This check comes after startForeground, so the foreground start has completed before the
        // service stops itself.
        if (!FloatingView.hasOverlayPermission( this)) {
            System.out.println("Permissions not granted.");
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        if (IntentExtras.readBooleanExtra("stop", intent) || !FloatingView.hasOverlayPermission( this)) {
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        } else if (overlay == null) {
            try {
                Profile.loadAll(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            filterView = new OverlayView(this);
            color = readColor();
            opacity = settings.getIntValue(getString(R.string.key_opacity), 50);
            settings.getBoolean(getString(R.string.key_show_lockscreen), false);
            filterView.setColor(color);
            filterView.setOpacity(opacity);
            filterView.setDensity(101);

            overlay = new FloatingView(this, filterView);
            overlay.setDraggable(false);
            // Unlike the job, this service creates the overlay with debug enabled.
            overlay.setDebug(true);
            overlay.setOutsideTouchable(true);
            overlay.setClickable(false);
            overlay.setLongClickable(false);
            overlay.setLayoutNoLimits(true);
            overlay.setUseSystemAlert(true);
            overlay.setFullscreen(true);
            overlay.setWatchOutsideTouch(settings.getBoolean(getString(R.string.key_show_lockscreen), false));
            overlay.attach();
            IntentFilter filter = new IntentFilter("com.velvanix.screencolorfilter.settingsupdate");
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            filter.addAction("com.velvanix.screencolorfilter.stop");
            filter.addAction("com.velvanix.screencolorfilter.pause_start");
            registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    /**
     * This reads color the same way as the job: an integer is used directly, and otherwise a
     * string is parsed with "#000000" as the fallback.
     */
    private int readColor() {
        return settings.getType(getString(R.string.key_color)) == ValueType.INTEGER ? settings.getIntValue(getString(R.string.key_color), 50) : Color.parseColor(settings.getString(getString(R.string.key_color), "#000000"));
    }
}
