/*
 * Returns the device's Android release name straight from Build.
 */
package base.common.core.util;

import android.content.Context;
import android.os.Build;

public class SystemInfo {
    /** The Android release, e.g. "15". */
    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
