/*
 * Passes the three Typeface style constants through unchanged and folds every other code to
 * NORMAL.
 */
package app.core.print.text;

import android.graphics.Typeface;

/** An item's style code to a Typeface style; unknown codes are NORMAL. */
public class TextStyles {
    public static int toTypefaceStyle(int fontType) {
        // Example: 3 (BOLD_ITALIC) returns 3; 7 returns NORMAL, which is 0.
        switch (fontType) {
            case Typeface.BOLD:
            case Typeface.ITALIC:
            case Typeface.BOLD_ITALIC:
                return fontType;
            default:
                return Typeface.NORMAL;
        }
    }
}
