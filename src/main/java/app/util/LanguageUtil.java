/*
 * Saves and applies the app's language choice by changing the default locale and the resource
 * configuration.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's language: prefs "language" and "country" ("" and "" = follow the system, as
 * MyApplication reads them).
 */
public class LanguageUtil {
    /** Saves the choice and, when both parts are given, applies that locale. */
    public static void setLocale(Context context, String language, String country) {
        // Both values are saved even when empty, so setLocale(ctx, "", "") records follow-system
        // without applying anything; useSystemLanguage does that part.
        PrefsUtil.putString(context, "language", language);
        PrefsUtil.putString(context, "country", country);
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            applyLocale(context, new Locale(language, country));
        }
    }

    public static void useSystemLanguage(Context context) {
        // Takes the device's locale from the system resources, which the app's own locale change
        // does not touch.
        applyLocale(context, Resources.getSystem().getConfiguration().locale);
    }

    private static void applyLocale(Context context, Locale locale) {
        // Also changes, process-wide, any date and number formatting that uses the default locale.
        Locale.setDefault(locale);
        // Updates the given context's resources and the application's resources, since an activity
        // and the application can each hold their own.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
