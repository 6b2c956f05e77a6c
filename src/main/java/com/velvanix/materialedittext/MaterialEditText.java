/*
 * A FrameLayout whose background turns light red when set to the INCORRECT state and is
 * transparent otherwise.
 */
package com.velvanix.materialedittext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Wraps a text field and marks it when its input is wrong.
 */
public class MaterialEditText extends FrameLayout {
    public enum IndicatorState {
        NONE, INCORRECT
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any state other than INCORRECT, including NONE or null, clears the background to
     * transparent.
     */
    public void setIndicatorState(IndicatorState state) {
        // A light red background marks a wrong input and keeps the text readable.
        setBackgroundColor(state == IndicatorState.INCORRECT ? Color.rgb(255, 205, 210) : Color.TRANSPARENT);
    }
}
