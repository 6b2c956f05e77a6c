/*
 * Starts the filter through NotificationHelper when the stored start_boot setting is true. An
 * absent setting counts as false. The intent's action is not checked.
 */
package com.velvanix.screencolorfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the filter when the phone has booted, if the "start on boot" setting is on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.getInstance(context).getBoolean("start_boot", false)) {
            NotificationHelper.startService(context);
        }
    }
}
