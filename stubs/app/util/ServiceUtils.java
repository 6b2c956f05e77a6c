/*
 * Stand-in for the outside utility library's service helper (no registry serves it).
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {
    /** Whether a service of this class, of this app, is running. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getPackageName().equals(context.getPackageName())
                    && info.service.getClassName().equals(serviceClass.getName())) return true;
        }
        return false;
    }
}
