/*
 * Converts between the four angle labels and their indexes, 0 to 3.
 */
package print.util;

/** The direction menu's labels and the item direction in quarter turns. */
public class DirectionUtil {
    public static final String[] LABELS = {"0°", "90°", "180°", "270°"};

    public static int parse(String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equals(label)) {
                return i;
            }
        }
        // An unknown or null label falls back to 0, the same as "0°".
        return 0;
    }

    public static String toLabel(int direction) {
        // direction must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return LABELS[direction];
    }
}
