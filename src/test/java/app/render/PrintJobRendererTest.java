/*
 * Writes a label file with eight items, one of each type 0 to 7, into Inkjet/DeviceConfig on
 * external storage. It then checks PrintJobRenderer three ways: parsing the file back into
 * PrintItems, the packet it broadcasts and delivers to the printer, and that two renderers keep
 * separate items. The PrinterLink rule supplies the printer whose slots receive packets. Each test
 * calls writeLabel again, so no test depends on another having run.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SectionInfo;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;
import com.selrador.inkjet.MyApplication;
import com.selrador.inkjet.PrinterLink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A label with one item of each type, written as the editor writes .config files. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobRendererTest {
    /**
     * A JUnit rule field, so each test gets a new PrinterLink, and its printer is reached through
     * link.printer.
     */
    @Rule
    public PrinterLink link = new PrinterLink();
    /**
     * The tests expect file_no "03", printer slot 3 and file number 1234 for this name, matching
     * the part before the dash and its last four digits.
     */
    static final String NAME = "3-1700000001234";

    static String dir() {
        return Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/";
    }

    /**
     * Writes one item's keys as "list" + i + key. The common keys are written first, so entries in
     * keys with the same name replace them. Phone positions are three times the real ones, which
     * the load test checks, and both Id and id get i + 1.
     */
    static void item(Properties p, int i, int type, int x, int y, int w, int h, String... keys) {
        String[] common = {"Type", "" + type, "RealLocXPX", "" + x, "RealLocYPX", "" + y, "RealWidthPX", "" + w,
                "RealHeightPX", "" + h, "PhoneLocXPX", "" + (x * 3), "PhoneLocYPX", "" + (y * 3), "PhoneWidthPX", "0",
                "PhoneHeightPX", "0", "Path", "", "Id", "" + (i + 1), "id", "" + (i + 1), "tag", "0", "Path0to9", "null",
                "Direction", "0", "jiancu", "0"};
        for (String[] kv : new String[][]{common, keys}) {
            // Keys and values alternate, so every array passed in must have an even length, or the
            // k + 1 access throws.
            for (int k = 0; k < kv.length; k += 2) {
                p.setProperty("list" + i + kv[k], kv[k + 1]);
            }
        }
    }

    /**
     * Returns the text keys under prefix with more appended after them. fontname carries no
     * prefix, so every text-based item writes the same key.
     */
    static String[] word(String prefix, String word, int size, String... more) {
        String[] keys = {prefix + "OneWordHeight", "" + size, prefix + "OneWordWidth", "" + size, prefix + "Word", word,
                prefix + "RatioWH", "0", prefix + "Interval", "2", prefix + "Font", "0", prefix + "FontType", "0",
                prefix + "fujianju", "flase", "fontname", "默认"};
        String[] all = new String[keys.length + more.length];
        System.arraycopy(keys, 0, all, 0, keys.length);
        System.arraycopy(more, 0, all, keys.length, more.length);
        return all;
    }

    /**
     * A date item built on word() with the DateTimeInfo_ prefix. dateType has no prefix, and the
     * load test reads back DeltaYear 1, the year separator and FormatTime.
     */
    static String[] date(int dateType) {
        String p = "DateTimeInfo_";
        return word(p, "2024-05-06", 24, "dateType", "" + dateType, p + "isNeedDate", "true", p + "isNeedTime", "flase",
                p + "SeparatorYear", "/", p + "SeparatorMonth", "/", p + "SeparatorDay", " ", p + "SeparatorHour", "",
                p + "SeparatorMinute", "", p + "SeparatorSecond", "", p + "getDateposition", "0", p + "getTimeposition", "0",
                p + "Format", "", p + "FormatDate", "yyyy-MM-dd", p + "FormatTime", "HH:mm:ss", p + "DeltaYear", "1",
                p + "DeltaMonth", "0", p + "DeltaDay", "0", p + "DigitYear", "4", p + "DigitMonth", "2", p + "DigitDay", "2",
                p + "DigitHour", "2", p + "DigitMinute", "2", p + "DigitSecond", "2", p + "TimeMode", "0", p + "Theformat", "0");
    }

    /**
     * Saves a 10x10 all-black PNG for the picture item, builds the eight items, stores them as
     * NAME.config, and returns the stored bytes so the packet test can compare them with the
     * packet's tail.
     */
    public static byte[] writeLabel() throws Exception {
        new File(dir()).mkdirs();
        Bitmap black = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        String picture = dir() + "black.png";
        black.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        Properties p = new Properties();
        // The item count; the third test rewrites it to 1 for its second file.
        p.setProperty("size", "8");
        item(p, 0, 0, 0, 0, 0, 0, word("WordInfo_", "AB", 30));
        // The picture item sits at (100, 10), is 20x20, and names the PNG under both path and
        // Path.
        item(p, 1, 1, 100, 10, 20, 20, "OneWid", "20", "OneHt", "20", "scale", "1.0", "path", picture, "Path", picture);
        // The two date items at x 300 and 400 use dateType 1 and 2. The packet test expects glyph
        // blocks with those types at those positions.
        item(p, 2, 2, 300, 0, 100, 24, date(1));
        item(p, 3, 3, 400, 0, 100, 24, date(2));
        // The counter at x 500 writes Word "0000", but the load test expects its word to read back
        // as "000", the ValueStart value.
        item(p, 4, 4, 500, 20, 80, 30, word("SerialNumberInfo_", "0000", 30, "SerialNumberInfo_Digit", "3",
                "SerialNumberInfo_ValueStart", "000", "SerialNumberInfo_ValueEnd", "999", "SerialNumberInfo_Step", "1",
                "SerialNumberInfo_CirculationTime", "0", "SerialNumberInfo_oneCirculationTime", "1",
                "SerialNumberInfo_numberType", "0"));
        // The barcode at x 150 is 60x40. Its content ends in "-60-40", and the load test expects
        // only "123", so the last two dash-separated fields are dropped on load.
        item(p, 5, 5, 150, 0, 60, 40, "CodePicInfo_CodeContent", "123-60-40", "codeMultiples", "1", "isxian", "false");
        // The QR item at x 250 is 80x80, drawn as dots with pointnum 2. Its content also ends in
        // two dash-separated fields that loading drops.
        item(p, 6, 6, 250, 0, 80, 80, "CodePicInfo_CodeContent", "my-shop.com-7-80-80", "pointbool", "true", "pointnum", "2");
        // The section item at x 600 has width 0 and height 384, with OneHt 20.
        item(p, 7, 7, 600, 0, 0, 384, "OneHt", "20", "OneWid", "0", "path", "");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        p.store(text, "");
        Files.write(new File(dir() + NAME + ".config").toPath(), text.toByteArray());
        return text.toByteArray();
    }

    @Test
    public void loadsEveryItemTypeWithItsValuesAndPositions() throws Exception {
        writeLabel();
        // Reads the file just written, back from the same folder.
        List<PrintItem> items = PrintJobRenderer.loadConfigItems(dir(), NAME);
        // size=8 gives eight items in list order, so index i holds the item written with type i.
        assertEquals(8, items.size());
        Class<?>[] kinds = {WordInfo.class, PicInfo.class, DateTimeInfo.class, DateTimeInfo.class,
                SerialNumberInfo.class, CodePicInfo.class, CodePicInfo.class, SectionInfo.class};
        for (int i = 0; i < 8; i++) {
            PrintItem item = items.get(i);
            assertEquals(kinds[i], item.getClass());
            assertEquals(i, item.getType());
            assertEquals(i + 1, item.getId());
            assertEquals(item.getRealLocX() * 3, item.getPhoneLocX(), 0);
            assertEquals(item.getRealLocY() * 3, item.getPhoneLocY(), 0);
            // After loading, every item's flag value is expected to be 7, whatever its type.
            assertEquals(7, item.getFlag().getValue());
        }
        WordInfo text = (WordInfo) items.get(0);
        assertEquals("AB", text.getWord());
        assertEquals(30, text.getOneWordHeight());
        assertEquals(2, text.getInterval());
        assertEquals("默认", text.getFontName());
        PicInfo picture = (PicInfo) items.get(1);
        assertEquals(dir() + "black.png", picture.getPath());
        assertEquals(20, picture.getOneWidth());
        assertEquals(100, picture.getRealLocX(), 0);
        assertEquals(10, picture.getRealLocY(), 0);
        // Index 3 is the second date item, written with dateType 2.
        DateTimeInfo time = (DateTimeInfo) items.get(3);
        assertEquals(2, time.getDateType());
        assertTrue(time.isNeedDate());
        assertEquals("/", time.getSeparatorYear());
        assertEquals("HH:mm:ss", time.getFormatTime());
        assertEquals(1, time.getDeltaYear());
        SerialNumberInfo counter = (SerialNumberInfo) items.get(4);
        assertEquals("000", counter.getWord());
        assertEquals("999", counter.getValueEnd());
        CodePicInfo barcode = (CodePicInfo) items.get(5);
        // Width and height come from RealWidthPX and RealHeightPX, not from the stripped content
        // suffix.
        assertEquals("123", barcode.getContent());
        assertEquals(60, barcode.getRealWidth(), 0);
        assertEquals(40, barcode.getRealHeight(), 0);
        CodePicInfo qr = (CodePicInfo) items.get(6);
        assertEquals("my-shop.com-7", qr.getContent());
        assertEquals(80, qr.getRealWidth(), 0);
        assertEquals(80, qr.getRealHeight(), 0);
        assertTrue(qr.isPoint());
        assertEquals(2, qr.getPointNum());
        // The section's one-line height comes from OneHt 20.
        assertEquals(20, ((SectionInfo) items.get(7)).getOneHeight());
    }

    @Test
    public void rendersThePacketThatReachesItsSlotOnThePrinter() throws Exception {
        byte[] config = writeLabel();
        // Constructing a renderer starts the whole job, and nothing is awaited. The loop below
        // polls the recorded broadcasts every 100 ms, for up to 600 tries (about 60 s), until one
        // carries the udpService action.
        new PrintJobRenderer(NAME);
        Intent sent = null;
        for (int wait = 0; sent == null && wait < 600; wait++) {
            Thread.sleep(100);
            List<Intent> intents = shadowOf(MyApplication.getApp()).getBroadcastIntents();
            for (int i = 0; sent == null && i < intents.size(); i++) {
                sent = "com.selrador.inkjet.udpService".equals(intents.get(i).getAction()) ? intents.get(i) : null;
            }
        }
        assertEquals("com.selrador.inkjet.udpService", sent.getAction());
        // Command 0x0109, with file_no and filename taken from NAME.
        assertEquals(0x0109, sent.getIntExtra("cmd", 0));
        assertEquals("03", sent.getStringExtra("file_no"));
        assertEquals(NAME, sent.getStringExtra("filename"));
        StringBuilder hex = new StringBuilder();
        // file_data is a list of hex chunks of at most 8000 characters (4000 bytes) each; joined
        // in order, they form the packet.
        for (String chunk : sent.getStringArrayListExtra("file_data")) {
            assertTrue(chunk.length() <= 8000);
            hex.append(chunk);
        }
        byte[] packet = ByteUtils.hexToBytes(hex.toString());

        // header: total length, file number, header + section data, end of raster, end of glyphs
        assertEquals(packet.length, ByteUtils.readUInt32LeAt(packet, 0));
        // Offset 0 holds the total length, offset 4 the file number 1234 from NAME, and offset 6
        // is expected to be 21.
        assertEquals(1234, ByteUtils.readUInt16LeAt(packet, 4));
        assertEquals(17 + 4, ByteUtils.readUInt16LeAt(packet, 6));
        assertEquals(1, packet[16]);
        // Byte 16 must be 1, and offset 17 must hold 600 + 10.
        assertEquals(600 + 10, ByteUtils.readUInt32LeAt(packet, 17));
        int rasterLength = ByteUtils.readUInt32LeAt(packet, 21);
        int rasterEnd = ByteUtils.readUInt32LeAt(packet, 8);
        // The raster length is at offset 21 and its bytes start at 29, so the end offset stored at
        // 8 must be 29 + rasterLength.
        assertEquals(29 + rasterLength, rasterEnd);
        int glyphLength = ByteUtils.readUInt32LeAt(packet, rasterEnd);
        int glyphEnd = ByteUtils.readUInt32LeAt(packet, 12);
        // The glyph section starts at rasterEnd with its own 4-byte length, and its end offset is
        // stored at 12.
        assertEquals(rasterEnd + 4 + glyphLength, glyphEnd);

        // raster: 19 bytes (152 rows) per column, up to the QR code's right edge
        assertEquals(330 * 19, rasterLength);
        // 330 columns, the right edge of the QR item (250 + 80). Items at x 300 and beyond go to
        // the glyph section instead of the raster.
        int[] inkPerColumn = new int[330];
        for (int x = 0; x < 330; x++) {
            for (int y = 0; y < 152; y++) {
                // Row y of column x is bit y % 8 of byte y / 8 in that column's 19 bytes, lowest
                // bit first. Row 10 is bit 2 of the column's second byte.
                inkPerColumn[x] += (packet[29 + x * 19 + y / 8] >> (y % 8)) & 1;
            }
        }
        // Column ranges of the text, picture, barcode and QR items, end exclusive; each must
        // contain some ink.
        int[][] spans = {{0, 40}, {100, 120}, {150, 210}, {250, 330}};
        for (int[] span : spans) {
            assertTrue(sum(inkPerColumn, span[0], span[1]) > 0);
        }
        // The 20x20 all-black picture must give exactly 400 ink pixels, so it is placed unscaled
        // with every pixel set.
        assertEquals(20 * 20, sum(inkPerColumn, 100, 120));
        // The gaps between items must stay blank. The gap after the barcode is checked from column
        // 212.
        assertEquals(0, sum(inkPerColumn, 80, 100) + sum(inkPerColumn, 120, 150) + sum(inkPerColumn, 212, 250));

        // glyph section: the count, then the counter's block, then the two date blocks
        int at = rasterEnd + 4;
        // The first glyph byte counts the blocks: the counter, then the two dates.
        assertEquals(3, packet[at]);
        // Each pair is the type byte expected at block offset 4 and the x expected as a 32-bit
        // value at block offset 7.
        int[][] blocks = {{16, 500}, {1, 300}, {2, 400}};
        at++;
        for (int[] block : blocks) {
            assertEquals(block[0], packet[at + 4]);
            assertEquals(block[1], ByteUtils.readUInt32LeAt(packet, at + 7));
            assertTrue(ByteUtils.readUInt32LeAt(packet, at) > 0);
            // Each block takes 17 bytes plus the length stored at its start, so the walk must land
            // exactly on glyphEnd.
            at += 17 + ByteUtils.readUInt32LeAt(packet, at);
        }
        assertEquals(glyphEnd, at);

        byte[] tail = new byte[packet.length - glyphEnd];
        System.arraycopy(packet, glyphEnd, tail, 0, tail.length);
        // After the glyph section, the packet must end with the exact .config bytes that
        // writeLabel stored. The printer must then hold this same packet in slot 3.
        assertArrayEquals(config, tail);

        // the link hands the packet to the printer's slot
        PrinterLink.await("the label in slot 3", () -> Arrays.equals(packet, link.printer.slot(3)));
    }

    @Test
    public void eachRendererKeepsItsOwnItemsAndAMissingFileHasNone() throws Exception {
        String other = "4-1700000005678";
        // ISO-8859-1 maps every byte to one char and back, so only "size=8" changes, and the copy
        // under the other name declares a single item.
        String label = new String(writeLabel(), "ISO-8859-1").replace("size=8", "size=1");
        Files.write(new File(dir() + other + ".config").toPath(), label.getBytes("ISO-8859-1"));
        PrintJobRenderer first = new PrintJobRenderer(NAME);
        new PrintJobRenderer(other);
        // The first renderer still holds all eight items even though the second file lists one, so
        // the renderers share no item list.
        assertEquals(8, first.configList.size());
        // Waits until the printer has filled both slot 3 and slot 4, the leading numbers of the
        // two names.
        PrinterLink.await("both labels", () -> link.printer.slot(3) != null && link.printer.slot(4) != null);
        // A name with no file loads as an empty list rather than throwing.
        assertTrue(PrintJobRenderer.loadConfigItems(dir(), "none").isEmpty());
    }

    /**
     * Sums values from index from up to, but not including, to; from == to gives 0.
     */
    static int sum(int[] values, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += values[i];
        }
        return sum;
    }
}
