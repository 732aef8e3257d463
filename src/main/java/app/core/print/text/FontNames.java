/*
 * Maps a font-list index to a bundled font file name by stepping past the six built-in entries.
 */
package app.core.print.text;

/**
 * The font files shipped in assets/font, which the editor copies to /Inkjet. The font list shows
 * them after the six entries of font_array, so font index 6 is the first.
 */
public class FontNames {
    public static final String[] FILES = {"DejaVuSans.ttf"};

    /** "" for an index that names no file. */
    public static String getFileName(int fontIndex) {
        // Index 6 gives i 0 and so DejaVuSans.ttf; index 7 or 3 falls outside FILES and gives "".
        int i = fontIndex - 6;
        return i >= 0 && i < FILES.length ? FILES[i] : "";
    }
}
