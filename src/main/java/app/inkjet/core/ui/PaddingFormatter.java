/*
 * Zero-pads numbers for display.
 */
package app.inkjet.core.ui;

/** Left-pads decimal values with '0' to a minimum width. */
public class PaddingFormatter {
    public static String pad(int value, int width) {
        StringBuilder s = new StringBuilder(String.valueOf(value));
        // pad(7, 3) gives "007"; a value already as long as width, such as 100, is left whole.
        while (s.length() < width) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    /** Print-setting values up to 100, three places. */
    public static String padNumber(int value) {
        return pad(value, 3);
    }
}
