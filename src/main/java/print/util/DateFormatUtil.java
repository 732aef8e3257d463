/*
 * Maps an index to a date pattern. Any index other than 0 or 1 throws
 * ArrayIndexOutOfBoundsException.
 */
package print.util;

/** Date patterns of a date item, by index. */
public class DateFormatUtil {
    public static final String[] PATTERNS = {"yyyy-MM-dd", "yyyy/MM/dd"};

    public static String of(int index) {
        return PATTERNS[index];
    }
}
