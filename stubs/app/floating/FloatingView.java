/*
 * Stand-in for the outside floating-window library (no registry serves it): one view in a window
 * over other apps, shaped by the setters, and the overlay permission.
 */
package app.floating;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatingView {
    private final WindowManager windowManager;
    private final View view;
    private final LayoutParams params = new LayoutParams();
    private boolean attached, debug;

    public FloatingView(Context context, View view) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = params.height = LayoutParams.WRAP_CONTENT;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system's overlay permission screen; when the user comes back, the answer reaches
     * the activity's onRequestPermissionsResult with requestCode. The two flags of the original
     * call are not used here.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode, boolean unused1, boolean unused2) {
        Bundle arguments = new Bundle();
        arguments.putInt("requestCode", requestCode);
        Fragment request = new PermissionRequest();
        request.setArguments(arguments);
        activity.getFragmentManager().beginTransaction().add(request, "overlayPermission").commit();
    }

    public static class PermissionRequest extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), getArguments().getInt("requestCode"));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commit();
            activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                    new int[]{hasOverlayPermission(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
    }

    /** A draggable window follows the finger. */
    public void setDraggable(boolean draggable) {
        view.setOnTouchListener(!draggable ? null : new View.OnTouchListener() {
            private float startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    params.x += (int) (event.getRawX() - startX);
                    params.y += (int) (event.getRawY() - startY);
                    refresh();
                }
                startX = event.getRawX();
                startY = event.getRawY();
                return true;
            }
        });
    }

    /** Touches pass through the window to what lies below it. */
    public void setOutsideTouchable(boolean outsideTouchable) {
        setFlag(LayoutParams.FLAG_NOT_TOUCHABLE, outsideTouchable);
    }

    public void setClickable(boolean clickable) {
        view.setClickable(clickable);
    }

    public void setLongClickable(boolean longClickable) {
        view.setLongClickable(longClickable);
    }

    /** The window may extend past the screen's decorations (status and navigation bars). */
    public void setLayoutNoLimits(boolean noLimits) {
        setFlag(LayoutParams.FLAG_LAYOUT_NO_LIMITS, noLimits);
    }

    /** A system alert window below API 26; from 26 on every overlay is an application overlay. */
    public void setUseSystemAlert(boolean systemAlert) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) params.type = systemAlert ? LayoutParams.TYPE_SYSTEM_ALERT : LayoutParams.TYPE_PHONE;
        refresh();
    }

    /** The window covers the whole screen. */
    public void setFullscreen(boolean fullscreen) {
        params.width = params.height = fullscreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        setFlag(LayoutParams.FLAG_FULLSCREEN, fullscreen);
    }

    public void setWatchOutsideTouch(boolean watch) {
        setFlag(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, watch);
    }

    /** Logs each change of the window. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void attach() {
        if (debug) Log.d("FloatingView", "attach " + params);
        windowManager.addView(view, params);
        attached = true;
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /** Lays the window out again with the current parameters. */
    public void refresh() {
        if (!attached) return;
        if (debug) Log.d("FloatingView", "refresh " + params);
        windowManager.updateViewLayout(view, params);
    }

    public void destroy() {
        if (debug) Log.d("FloatingView", "destroy");
        if (attached) windowManager.removeView(view);
        attached = false;
    }

    private void setFlag(int flag, boolean on) {
        params.flags = on ? params.flags | flag : params.flags & ~flag;
        refresh();
    }
}
