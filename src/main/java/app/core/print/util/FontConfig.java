/*
 * Process-wide static holder: a flag and five typeface slots that start null, shared by whatever
 * code draws text.
 */
package app.core.print.util;

import android.graphics.Typeface;

/**
 * The typefaces of fonts 1 to 5 of font_array. Nothing names their files, so nothing loads them:
 * while loaded is false, text in those fonts is drawn in the default typeface.
 */
public class FontConfig {
    public static boolean loaded = false;
    public static Typeface firstFont;
    public static Typeface secondFont;
    public static Typeface thirdFont;
    public static Typeface fourthFont;
    public static Typeface fifthFont;
}
