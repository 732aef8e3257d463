/*
 * Thin wrappers around android.util.Log that send error, debug and info messages under one shared
 * tag.
 */
package app.util;

import android.util.Log;

/** Debug logging under one tag. */
public class DebugLog {
    private static final String TAG = "Inkjet";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
