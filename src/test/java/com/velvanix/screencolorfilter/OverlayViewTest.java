package com.velvanix.screencolorfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

public class OverlayViewTest extends AppTest {
    @Test
    public void paintsColourWithOpacityAsFillOrGrid() {
        OverlayView view = new OverlayView(app);
        view.setColor(Color.BLUE);
        view.setOpacity(20);
        view.setDensity(101);
        assertEquals(Color.argb(51, 0, 0, 255), draw(view).getPixel(3, 3));

        // set once laid out: the grid's steps follow the size
        view.setDensity(50);
        Bitmap grid = draw(view);
        assertNotEquals(Color.TRANSPARENT, grid.getPixel(2, 0));
        assertEquals(Color.TRANSPARENT, grid.getPixel(2, 2));
    }
}
