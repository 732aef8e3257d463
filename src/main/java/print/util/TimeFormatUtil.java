/*
 * Maps an index to a time pattern. Only index 0 is valid; any other throws
 * ArrayIndexOutOfBoundsException.
 */
package print.util;

/** Time patterns of a date item, by index. */
public class TimeFormatUtil {
    public static final String[] PATTERNS = {"HH:mm:ss"};

    public static String of(int index) {
        return PATTERNS[index];
    }
}
