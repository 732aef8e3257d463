/*
 * Reads the running app's version name from PackageManager.
 */
package common.android.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {
    /** The app's versionName from its manifest, "" if the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks only for the basic PackageInfo, which already carries versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
