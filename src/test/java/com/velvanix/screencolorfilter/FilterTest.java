/*
 * Tests the screen filter in both ways it runs, as the foreground BackgroundService and as the
 * scheduled BackgroundJob, plus NotificationHelper's choice between them and the boot receiver.
 * Each test writes settings first, then starts a component, sends the app's broadcasts and checks
 * the overlay's pixels and visibility, the foreground notification, or the pending jobs. The tests
 * expect the overlay permission to be refused until they grant it, and that permission decides
 * whether the filter starts at all.
 */
package com.velvanix.screencolorfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/** The filter as the service and the job run it, and how NotificationHelper starts and stops them. */
public class FilterTest extends AppTest {
    /**
     * Each broadcast action is this prefix plus a short name: pause_start, settingsupdate or stop.
     */
    private static final String PREFIX = "com.velvanix.screencolorfilter.";

    private ServiceController<BackgroundService> startService(Intent intent) {
        // Calls create and then startCommand with flags 0 and start id 1, as the system does. The
        // intent may be null, as it is on a restart.
        return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private String actionTitle(Notification notification, int index) {
        return notification.actions[index].title.toString();
    }

    @Test
    public void serviceShowsFilterAndFollowsBroadcasts() {
        ShadowSettings.setCanDrawOverlays(true);
        settings().setInt("opacity", 40);
        settings().setInt("color", Color.RED);
        settings().setBoolean("notification", true);
        BackgroundService service = startService(null).get();
        View filter = overlays().get(0);
        // At opacity 40 the alpha is 40 * 255 / 100 = 102, so the filter's pixel is red at alpha
        // 102. Pixel (1, 1) lies inside the 10 by 10 drawing.
        assertEquals(Color.argb(102, 255, 0, 0), draw(filter).getPixel(1, 1));

        // pause_start toggles. The first one hides the overlay and relabels the notification's
        // second action Resume, and the second one shows the overlay again and relabels the action
        // Pause.
        broadcast(PREFIX + "pause_start");
        assertEquals(View.GONE, filter.getVisibility());
        assertEquals("Resume", actionTitle(shadowOf(service).getLastForegroundNotification(), 1));
        broadcast(PREFIX + "pause_start");
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertEquals("Pause", actionTitle(shadowOf(service).getLastForegroundNotification(), 1));

        // The colour is stored as a "#0000FF" string rather than an int, so the service is
        // expected to read both forms. At opacity 100 the blue is fully opaque.
        settings().setInt("opacity", 100);
        settings().putValue("color", "#0000FF");
        broadcast(PREFIX + "settingsupdate");
        assertEquals(Color.BLUE, draw(filter).getPixel(1, 1));

        // The stop broadcast makes the service call stopSelf.
        broadcast(PREFIX + "stop");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceStopsWithoutPermissionOrWithStopExtra() {
        // Without the permission the service stops itself at once. With the permission, a stop
        // extra still stops it before any overlay is added.
        assertTrue(shadowOf(startService(null).get()).isStoppedBySelf());
        ShadowSettings.setCanDrawOverlays(true);
        BackgroundService service = startService(new Intent().putExtra("stop", true)).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void jobRunsTheFilterWhilePermitted() {
        BackgroundJob job = Robolectric.buildService(BackgroundJob.class).create().get();
        // Returning false from onStartJob means no work continues, which is the answer while the
        // permission is refused.
        assertFalse(job.onStartJob(null));
        assertFalse(NotificationHelper.isRunning(app));

        ShadowSettings.setCanDrawOverlays(true);
        // Returning true means the job keeps running, with the filter shown until a stop broadcast
        // or onStopJob.
        assertTrue(job.onStartJob(null));
        assertTrue(NotificationHelper.isRunning(app));
        View filter = overlays().get(0);
        // No opacity was set, and 128 is half of 255 rounded up, so the filter's fallback opacity
        // works out as 50 %.
        assertEquals(Color.argb(128, 0, 0, 0), draw(filter).getPixel(1, 1));
        settings().setInt("color", Color.GREEN);
        broadcast(PREFIX + "settingsupdate");
        assertEquals(Color.argb(128, 0, 255, 0), draw(filter).getPixel(1, 1));

        // The stop broadcast both clears the state that isRunning reads and removes the overlay.
        broadcast(PREFIX + "stop");
        assertFalse(NotificationHelper.isRunning(app));
        assertTrue(overlays().isEmpty());

        // A new job is used because the earlier one has ended. onStopJob alone must also tear down
        // the filter and clear the running state.
        job = Robolectric.buildService(BackgroundJob.class).create().get();
        assertTrue(job.onStartJob(null));
        job.onStopJob(null);
        assertFalse(NotificationHelper.isRunning(app));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void startServiceRunsForegroundServiceOrJob() {
        // With notification unset, starting schedules BackgroundJob. stopService then cancels that
        // job and also stops BackgroundService, whichever way the filter was started.
        NotificationHelper.startService(app);
        assertEquals(BackgroundJob.class.getName(), jobs().getAllPendingJobs().get(0).getService().getClassName());
        NotificationHelper.stopService(app);
        assertTrue(jobs().getAllPendingJobs().isEmpty());
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With notification on, a foreground service is started instead and no job is scheduled.
        settings().setBoolean("notification", true);
        NotificationHelper.startService(app);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }

    @Test
    public void notificationOffersStopAndPauseAndCanHideItsIcon() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // 44 becomes the foreground notification id, and false means not paused, giving the Stop
        // and Pause actions on defaultchannel.
        Notification notification = NotificationHelper.startForegroundNotification(service, 44, false);
        assertEquals("Stop", actionTitle(notification, 0));
        assertEquals("Pause", actionTitle(notification, 1));
        assertEquals("defaultchannel", notification.getChannelId());

        // hide_icon moves the notification to noIconChannel at minimum priority. A paused filter
        // offers Resume as its second action.
        settings().setBoolean("hide_icon", true);
        notification = NotificationHelper.startForegroundNotification(service, 44, true);
        assertEquals("Resume", actionTitle(notification, 1));
        assertEquals("noIconChannel", notification.getChannelId());
        assertEquals(Notification.PRIORITY_MIN, notification.priority);
        assertEquals(44, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void bootStartsTheFilterOnlyWhenAskedTo() {
        // With start_boot unset, boot schedules nothing. Once it is set, boot schedules the job
        // because notification is off.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(jobs().getAllPendingJobs().isEmpty());
        settings().setBoolean("start_boot", true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(BackgroundJob.class.getName(), jobs().getAllPendingJobs().get(0).getService().getClassName());
    }
}
