/*
 * Holds one shared ActivityLifecycleCallbacks that adds each activity to
 * ActivityCollector.activities when it is created and removes it when it is destroyed, so the
 * collection follows the activities that are alive. It works only after callbacks is registered
 * with the Application. Activities created before registration are never added.
 */
package lib.app.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ActivityCollector;

/** Feeds ActivityCollector with every activity from creation to destruction. */
public class ActivityLifecycle {
    public static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityCollector.activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityCollector.activities.remove(activity);
        }

        // The remaining lifecycle steps are required by the interface and do nothing here.
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
