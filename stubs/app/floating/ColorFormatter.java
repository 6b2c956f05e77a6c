/*
 * Stand-in for the outside floating-window library's colour formatter (no registry serves it).
 */
package app.floating;

public class ColorFormatter {
    /** "#RRGGBB"; the colour's own alpha is dropped. */
    public static String toHexString(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /** "#AARRGGBB" from "#RRGGBB", the alpha taken from opacity in percent (0 to 100). */
    public static String applyOpacity(String hex, int opacity) {
        return String.format("#%02X%s", Math.round(opacity * 255 / 100f), hex.substring(1));
    }
}
