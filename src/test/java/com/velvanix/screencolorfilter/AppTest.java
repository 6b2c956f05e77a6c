/*
 * Base class for the app's Robolectric tests, which run with native graphics so drawing yields
 * real pixels. Before each test it clears two private static fields so that no profiles or
 * settings object carry over from an earlier test. Its helpers deliver a broadcast and run the
 * main looper before returning. They also read back the broadcasts sent and the views added to the
 * window manager, and render a view into a small bitmap for pixel checks.
 */
package com.velvanix.screencolorfilter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Runs each test on a fresh app: Robolectric keeps static fields from one test to the next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() throws Exception {
        // Reflection is needed because both fields are private. If either field is renamed,
        // getDeclaredField throws and every test fails at setup.
        for (Field field : new Field[]{Profile.class.getDeclaredField("profiles"), AppSettings.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected AppSettings settings() {
        return AppSettings.getInstance(app);
    }

    protected void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it makes them handle the intent before the
        // caller's assertions.
        shadowOf(getMainLooper()).idle();
    }

    protected List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        // Covers every broadcast since the test began or since the last clearBroadcastIntents, in
        // order and with duplicates.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    /** The filter views shown over other apps. */
    protected List<View> overlays() {
        // The shadow keeps the views added through the window manager and not yet removed, so an
        // empty list means no overlay is shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** What a view draws when measured and laid out at 10 by 10 pixels. */
    protected static Bitmap draw(View view) {
        // EXACTLY specs force a 10 by 10 size whatever the view asks for, and layout at the origin
        // makes the drawing cover the whole bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 10, 10);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
