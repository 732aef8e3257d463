/*
 * A process-wide registry of open activities; finishAll closes every one not already finishing,
 * then empties the list.
 */
package app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The live activities, kept by ActivityLifecycle.callbacks. */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void finishAll() {
        // Loops over a copy so that removals from activities during finish cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
