/*
 * Runs the color-filter overlay as a scheduled job. onStartJob checks overlay permission, records
 * running in AppSettings, announces the change by broadcast and may go foreground with a
 * notification. It then loads profiles, builds an OverlayView, wraps it in a full-screen,
 * non-interactive FloatingView and attaches it. The registered receiver keeps the view in step
 * with later settings, pause, stop and configuration broadcasts. Both onStopJob and the stop
 * broadcast end in releaseResources, which destroys the overlay and unregisters the receiver.
 */
package com.velvanix.screencolorfilter;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;

import app.floating.FloatingView;
import lib.core.preferences.types.ValueType;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BackgroundJob extends JobService {
    private FloatingView overlay;
    private OverlayView filterView;
    private AppSettings settings;
    private int color, density, opacity;
    private boolean lockscreenEnabled, paused = false;
    private Notification notification;
    private JobParameters jobParameters;
    private boolean receiverRegistered = false;
    /**
     * Switch cases match by label regardless of their position. So default catches only actions
     * with no case of their own, and CONFIGURATION_CHANGED still reaches its case below default.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.velvanix.screencolorfilter.stop":
                    stopForeground(true);
                    // jobFinished does not lead to onStopJob, so the job runs its cleanup itself.
                    onStopJob(jobParameters);
                    jobFinished(jobParameters, false);
                    break;
                case "com.velvanix.screencolorfilter.pause_start":
                    // Toggles paused, passes the new flag to NotificationHelper and keeps the
                    // notification it returns. It then hides or shows the overlay and continues
                    // into the settings case so the stored values are applied again.
                    paused = !paused;
                    notification = NotificationHelper.startForegroundNotification(BackgroundJob.this, 44, paused);
                    if (paused) overlay.hide();
                    else overlay.show();
                    // falls through to apply the current settings
                case "com.velvanix.screencolorfilter.settingsupdate":
                default:
                    // Re-reads opacity (default 50), color and the lockscreen flag from settings,
                    // hands each one to the views and caches it in the matching field.
                    filterView.setOpacity(opacity = settings.getIntValue(getString(R.string.key_opacity), 50));
                    filterView.setColor(color = readColor());
                    overlay.setWatchOutsideTouch(lockscreenEnabled = settings.getBoolean(getString(R.string.key_show_lockscreen), false));
                    break;
                case "android.intent.action.CONFIGURATION_CHANGED":
                    overlay.refresh();
                    break;
            }
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false reports this run as already finished.
        if (!FloatingView.hasOverlayPermission(this)) {
            System.out.println("Permissions not granted.");
            stopSelf();
            return false;
        }
        settings = AppSettings.getInstance(this);
        jobParameters = params;
        settings.putValue("running", true);
        sendBroadcast(new Intent("com.velvanix.screencolorfilter.servicestateupdate"));
        if (settings.getBoolean(getString(R.string.key_notification), false)) {
            notification = NotificationHelper.startForegroundNotification(this, 44, paused);
            startForeground(1, notification);
        }

        try {
            Profile.loadAll(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // color and opacity must be read before createFilterView, which copies them into the view.
        // The view in turn must exist before configureOverlay wraps it in the FloatingView.
        color = readColor();
        opacity = settings.getIntValue(getString(R.string.key_opacity), 50);
        settings.getBoolean(getString(R.string.key_show_lockscreen), false);
        createFilterView();
        configureOverlay();
        overlay.attach();

        IntentFilter filter = new IntentFilter("com.velvanix.screencolorfilter.settingsupdate");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.velvanix.screencolorfilter.stop");
        filter.addAction("com.velvanix.screencolorfilter.pause_start");
        // The receiver is registered only after attach, so no broadcast reaches it while overlay
        // or filterView is still null.
        registerReceiver(stateReceiver, filter);
        receiverRegistered = true;
        // Returning true tells the scheduler that the work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        settings.putValue("running", false);
        releaseResources();
        // Returning true asks the scheduler to reschedule the job after a stop.
        return true;
    }

    private void configureOverlay() {
        overlay = new FloatingView(this, filterView);
        overlay.setDraggable(false);
        overlay.setOutsideTouchable(true);
        overlay.setClickable(false);
        overlay.setLongClickable(false);
        overlay.setLayoutNoLimits(true);
        overlay.setUseSystemAlert(true);
        overlay.setFullscreen(true);
        overlay.setWatchOutsideTouch(settings.getBoolean(getString(R.string.key_show_lockscreen), false));
    }

    private void createFilterView() {
        filterView = new OverlayView(this);
        filterView.setColor(color);
        filterView.setOpacity(opacity);
        filterView.setDensity(density = 101);
    }

    /**
     * A color stored as an integer is used as is. Otherwise the stored string goes through
     * Color.parseColor: "#FF0000" gives 0xFFFF0000, and a missing value falls back to "#000000",
     * which is opaque black. A string that parseColor cannot read throws IllegalArgumentException.
     */
    private int readColor() {
        return settings.getType(getString(R.string.key_color)) == ValueType.INTEGER ? settings.getIntValue(getString(R.string.key_color), 50) : Color.parseColor(settings.getString(getString(R.string.key_color), "#000000"));
    }

    private void releaseResources() {
        // This broadcast follows the running=false write in onStopJob, so a listener that checks
        // the state sees the job as stopped.
        sendBroadcast(new Intent("com.velvanix.screencolorfilter.servicestateupdate"));
        filterView = null;
        stopForeground(true);
        if (overlay != null) overlay.destroy();
        overlay = null;
        notification = null;
        // The flag skips unregistering a receiver that was never registered. Setting stateReceiver
        // to null afterwards keeps a second call from unregistering it again.
        if (stateReceiver != null && receiverRegistered) unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }
}
