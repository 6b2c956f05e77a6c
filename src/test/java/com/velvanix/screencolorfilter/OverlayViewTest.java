/*
 * Checks OverlayView's drawing: at density 50 it paints a grid with clear gaps, and at 101 it
 * fills the view with the colour at the set opacity.
 */
package com.velvanix.screencolorfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class OverlayViewTest extends AppTest {
    @Test
    public void paintsColourWithOpacityAsGridOrFill() throws Exception {
        OverlayView view = new OverlayView(app);
        view.setColor(Color.BLUE);
        view.setOpacity(20);
        // set before the first layout: the grid's steps follow the measured size
        view.setDensity(50);
        // The first draw runs on another thread with a 10 second limit, so a layout or draw that
        // never ends fails the test instead of hanging it.
        FutureTask<Bitmap> drawing = new FutureTask<>(() -> draw(view));
        new Thread(drawing).start();
        Bitmap grid = drawing.get(10, TimeUnit.SECONDS);
        assertNotEquals(Color.TRANSPARENT, grid.getPixel(2, 0));
        assertEquals(Color.TRANSPARENT, grid.getPixel(2, 2));

        view.setDensity(101);
        // At opacity 20 the alpha is 20 * 255 / 100 = 51.
        assertEquals(Color.argb(51, 0, 0, 255), draw(view).getPixel(3, 3));
    }
}
