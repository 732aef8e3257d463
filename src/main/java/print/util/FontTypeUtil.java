/*
 * Looks up a style name and returns its index, which matches the Typeface style constants 0 to 3
 * in the same order.
 */
package print.util;

/** Style names to the style codes of TextStyles (Typeface NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
public class FontTypeUtil {
    public static final String[] NAMES = {"normal", "bold", "italic", "bold_italic"};

    /** An unknown name gives fallback. */
    public static int create(String name, int fallback) {
        // Matching is exact and case-sensitive, so create("italic", 0) returns 2, while "Bold" or
        // null returns fallback.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return fallback;
    }
}
