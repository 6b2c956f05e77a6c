/*
 * Stand-in for the outside utility library's intent helper (no registry serves it).
 */
package app.util;

import android.content.Intent;

public class IntentExtras {
    /** The boolean extra; false when it is absent or there is no intent (a restarted sticky service). */
    public static boolean readBooleanExtra(String name, Intent intent) {
        return intent != null && intent.getBooleanExtra(name, false);
    }
}
