/*
 * Starts, stops and reports the app's background filter work, which runs in one of three modes. On
 * Android O and later it runs as a foreground BackgroundService when the notification preference
 * is on, and otherwise as a JobScheduler job with id 0. Below O it runs as a plain started
 * BackgroundService. Restarting stops every mode first and then picks the mode again from the
 * current preference. The foreground path later builds an ongoing notification with stop and pause
 * or resume broadcast actions, and puts the service in the foreground with it.
 */
package com.velvanix.screencolorfilter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.ServiceUtils;

class NotificationHelper {

    /**
     * On O and later this registers one of two channels and returns its id: a minimum-importance
     * channel when the icon is hidden, a low-importance one otherwise. Registering an id that
     * already exists updates its name and description rather than failing. Below O channels do not
     * exist, so "defaultchannel" is returned only as a placeholder id.
     */
    private static String createChannel(Context context, boolean hideIcon) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(hideIcon) {
                NotificationChannel notificationChannel = new NotificationChannel("noIconChannel",
                        context.getString(R.string.notification_channel_hiddenicon), NotificationManager.IMPORTANCE_MIN);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setDescription(context.getString(R.string.notification_channel_hiddenicon_description));
                notificationManager.createNotificationChannel(notificationChannel);
                return "noIconChannel";
            } else {
                NotificationChannel notificationChannel = new NotificationChannel("defaultchannel",
                        context.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setDescription(context.getString(R.string.notification_channel_default_description));
                notificationManager.createNotificationChannel(notificationChannel);
                return "defaultchannel";
            }
        }
        return "defaultchannel";
    }

    /**
     * A null context returns without doing anything. Stopping first clears a pending job or a
     * running service left from the previous mode before startService picks the mode again.
     */
    public static void restartService(Context context) {
        if (context == null) return;
        stopService(context);
        startService(context);
    }

    public static void startService(Context context) {
        // The mode is read from the key_notification preference; a missing value counts as false,
        // so the job path (or the plain service below O) is used.
        boolean foreground = AppSettings.getInstance(context).getBoolean(context.getString(R.string.key_notification), false);
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, BackgroundService.class));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Id 0 is the same id that stopService cancels. A zero latency and a zero override
                // deadline ask for the job to run at once, and setPersisted keeps it scheduled
                // across reboots.
                jobScheduler.schedule(new JobInfo.Builder(0,
                        new ComponentName(context, BackgroundJob.class))
                        .setPersisted(true)
                        .setRequiresCharging(false)
                        .setMinimumLatency(0)
                        .setOverrideDeadline(0)
                        .build());
            } else
                context.startService(new Intent(context, BackgroundService.class));
        }
    }

    public static void stopService(Context context) {
        if(context == null) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Job 0 is cancelled only when the app has at least one pending job of any id.
            if(jobScheduler != null && jobScheduler.getAllPendingJobs().size() != 0) {
                jobScheduler.cancel(0);
            }
        }
        // The service is always stopped as well, because the foreground mode on O and later uses
        // the service rather than the job.
        context.stopService(new Intent(context, BackgroundService.class));
    }

    /**
     * Returns true when BackgroundService is running or when the stored "running" flag is true. A
     * missing flag counts as false.
     */
    public static boolean isRunning(Context context) {
        return ServiceUtils.isServiceRunning(context, BackgroundService.class)
                || AppSettings.getInstance(context).getBoolean("running", false);
    }

    /**
     * The hide_icon preference picks both the channel and the priority. Tapping the notification
     * opens MainActivity. The notification is passed to startForeground under the given id before
     * it is returned.
     */
    public static Notification startForegroundNotification(Service service, int id, boolean isPaused) {
        boolean hideIcon = AppSettings.getInstance(service).getBoolean("hide_icon", false);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(service, createChannel(service, hideIcon));

        notificationBuilder.setContentText(service.getString(R.string.notification_text));
        Intent openIntent = new Intent(service, MainActivity.class);
        PendingIntent openPendingIntent = PendingIntent.getActivity(service, 0, openIntent, 0);
        notificationBuilder.setContentIntent(openPendingIntent);
        notificationBuilder.setContentTitle(service.getString(R.string.app_name));
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        Intent stopIntent = new Intent("com.velvanix.screencolorfilter.stop");
        PendingIntent stopPending = PendingIntent.getBroadcast(service, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(R.drawable.ic_stat_stop, service.getString(R.string.stop), stopPending);
        Intent pauseIntent = new Intent("com.velvanix.screencolorfilter.pause_start");
        // Stop and pause use request codes 0 and 1. FLAG_UPDATE_CURRENT reuses a matching existing
        // PendingIntent instead of making a new one.
        PendingIntent pausePending = PendingIntent.getBroadcast(service, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only the icon and label change with isPaused; the same pause_start broadcast is sent in
        // both states.
        notificationBuilder.addAction(isPaused ? R.drawable.ic_resume : R.drawable.ic_pause, service.getString(isPaused ? R.string.resume : R.string.pause), pausePending);
        // Below O there are no channels, so this priority is what takes effect there. It matches
        // the importance of the channel chosen above.
        notificationBuilder.setPriority(hideIcon ? NotificationCompat.PRIORITY_MIN : NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = notificationBuilder.build();
        service.startForeground(id, notification);
        return notification;
    }
}
