/*
 * Application object that initializes LitePal, an identifier library and lifecycle tracking, and
 * holds a process-wide oaid. onCreate loads the oaid saved in preferences; if it is shorter than 3
 * characters, it asks OaidHelper for one, and the callback stores the result in the static field
 * and in preferences. getOrCreateOaid invents a random id only when enabled is false and nothing
 * is cached. onConfigurationChanged keeps a saved language and country locale in force across
 * configuration changes.
 */
package com.selrador.inkjet;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import lib.app.core.util.OaidHelper;
import lib.app.core.util.ActivityLifecycle;
import app.util.PrefsUtil;
import lib.app.core.util.StringUtil;

import com.bun.miitmdid.core.JLibrary;

import java.util.Locale;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    public static float fontScale = 1.0F;
    /**
     * Assigned in onCreate and null before that; getOrCreateOaid writes preferences through it, so
     * it relies on onCreate having run.
     */
    public static MyApplication instance;
    public static String oaid;
    public static boolean enabled = true;
    public OaidHelper.OaidCallback call = new OaidHelper.OaidCallback() {
        @Override
        public void onOaidReceived(String oaid) {
            // Stores the received id in the static field first, so the value written to
            // preferences is the same one getOaid returns.
            setOaid(oaid);
            PrefsUtil.putString(MyApplication.getInstance(), "oaid", getOaid());
        }
    };

    public static String getOaid(){
        return oaid;
    }
    public static String setOaid(String oaid){
        MyApplication.oaid = oaid;
        return oaid;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getApp() {
        return instance;
    }


    public static String getCachedOaid() {
        return oaid;
    }
    // 如果设置获取的 oaid 为空的话
    public static String getOrCreateOaid() {
        String oaid;
        // When enabled, the cached value is returned as is, even if null or short. When disabled
        // with nothing cached, a random 20-character id is cached, saved to prefs and returned.
        if (!isEnabled()) {
            if (MyApplication.oaid == null) {
                oaid = setOaid(StringUtil.randomString(20));
                PrefsUtil.putString(instance, "oaid", oaid);
            } else {
                oaid = getCachedOaid();
            }
        } else {
            oaid = getCachedOaid();
        }
        return oaid;
    }

    public static boolean isEnabled() {
        return enabled;
    }
    public static void setEnabled(boolean enabled) {
        MyApplication.enabled = enabled;
    }
    public static void setEnabledWithFlag(boolean enabled, int flag) {
        MyApplication.enabled = enabled;
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // JLibrary is initialized with the base context as soon as it is attached, before onCreate
        // runs.
        JLibrary.InitEntry(base);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics metrics = getResources().getDisplayMetrics() ;
        Configuration configuration = getResources().getConfiguration();
        String language = PrefsUtil.getString(this, "language");
        String country = PrefsUtil.getString(this, "country");

        // The locale is forced only when both language and country were saved; otherwise the
        // incoming configuration is passed through unchanged.
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            Locale locale = new Locale(language, country);
            configuration.locale = locale ;
            getResources().updateConfiguration(configuration, metrics);

            // super receives the resources' configuration with the saved locale applied, not
            // newConfig.
            super.onConfigurationChanged(getResources().getConfiguration());
        } else {
            super.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        LitePal.initialize(this);

        registerActivityLifecycleCallbacks(ActivityLifecycle.callbacks);

        oaid = PrefsUtil.getString(instance,"oaid");
        // Fewer than 3 characters counts as no saved oaid; StartActivity uses the same threshold
        // before uploading.
        if (oaid.length() < 3) {
            new OaidHelper(call).requestOaid(getApplicationContext());
        }
    }

}
