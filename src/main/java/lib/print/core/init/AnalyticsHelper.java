/*
 * init takes a Context and returns without doing anything, so calling it has no effect.
 */
package lib.print.core.init;

import android.content.Context;

/**
 * STAND-IN for the analytics SDK set up after the privacy consent: its vendor is unknown and it is
 * not rebuilt, so init does nothing.
 */
public class AnalyticsHelper {
    public static void init(Context context) {
    }
}
