/*
 * Draws a colour filter over the whole view: a grid of lines when density is 100 or less, or a
 * filled rectangle above that. The paint colour is built from the colour and opacity through
 * ColorFormatter. Each setter stores its value and calls invalidate. That override recomputes the
 * paint and the grid spacing before the next draw.
 */
package com.velvanix.screencolorfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.floating.ColorFormatter;

public class OverlayView extends View {
    private int color = Color.BLACK;
    private final Paint paint = new Paint();
    /**
     * Opacity starts at 0 and density at 100, so the grid is drawn until setDensity raises it.
     */
    private int opacity, density = 100, stepX, stepY;

    @Override
    public void invalidate() {
        super.invalidate();
        paint.setColor(Color.parseColor(ColorFormatter.applyOpacity(ColorFormatter.toHexString(color), opacity)));
        stepX = getPixelOffsetX();
        stepY = getPixelOffsetY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeOfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeOfHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(sizeOfWidth, sizeOfHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        stepX = getPixelOffsetX();
        stepY = getPixelOffsetY();
    }

    // Distance between grid lines; a lower density gives a wider spacing
    private int getPixelOffsetX(){
        // The measured width cancels out, so the step is 250 / density, truncated. A density of
        // 100 gives 2.5, which becomes 2 pixels; a density of 50 gives 5; a density of 25 gives
        // 10.
        return (int) (getMeasuredWidth() / (density / 100D * 0.4D * getMeasuredWidth()));
    }

    private int getPixelOffsetY(){
        return (int) (getMeasuredHeight() / (density / 100D * 0.4D * getMeasuredHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Densities up to 100 draw horizontal lines every stepY and vertical lines every stepX;
        // anything higher fills the whole area with the paint.
        if(density < 101) {
            for(int y = (int) getY();y <= getY() + getHeight();y += stepY){
                canvas.drawLine(0, y, getX() + getWidth(), y, paint);
            }

            for(int x = (int) getX();x <= getX() + getWidth();x += stepX){
                canvas.drawLine(x, 0, x, getY() + getHeight(), paint);
            }
        }
        else {
            canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), paint);
        }
    }

    public OverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }
}
