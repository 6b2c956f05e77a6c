/*
 * Renders MainActivity on a simulated 411 by 891 dp xxhdpi screen. The test launches the activity
 * without the overlay permission, grants the permission, and answers the settings request the
 * activity started. After the main looper finishes, it draws the window's decor view into a bitmap
 * and writes it as a PNG. It asserts nothing, so it fails only if a step throws.
 */
package com.velvanix.screencolorfilter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher's part, with Robolectric as the host: starts MainActivity, grants the overlay
 * permission it asks for, and saves a picture of the screen to target/MainActivity.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Returns null if the activity asked for nothing, and reading request.intent would then
        // throw NullPointerException.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The grant comes before the result so the activity sees it when it checks after the
        // return.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view fills the simulated display, so at xxhdpi, which is three pixels per dp,
        // 411 dp gives a bitmap 1233 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File file = new File("target/MainActivity.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
