package org.litepal;

import android.app.Application;

/** STAND-IN for LitePal's application class (LitePal is not on Maven Central). */
public class LitePalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
