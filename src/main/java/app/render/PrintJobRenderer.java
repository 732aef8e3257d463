/*
 * Loads a print layout from a properties-style .config file, rasterises it on a worker thread and
 * broadcasts the result as hex text. The constructor reads the items with loadConfigItems and
 * starts RenderWorker. Its run scales each item, turns text, picture and code items into 0/1
 * matrices composited into canvasGrid, and turns serial and date items into digit glyph tables
 * through renderCharacters. run then packs a 17-byte header, the barcode-section positions, the
 * packed raster, the glyph section and the raw config file bytes into one array, patches length
 * fields into the header and sends it in 4000-byte hex chunks with an Intent. The glyph helpers
 * share instance fields rather than parameters: the font fields must be set before
 * layoutGlyphBitmaps or renderGlyphBitmaps, and measureBounds must run before cropToBounds and
 * toPrintMatrix, which read the bounds it leaves.
 */
package app.render;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import app.inkjet.core.ui.PaddingFormatter;
import app.util.DebugLog;
import app.util.PrefsUtil;
import app.core.print.text.FontNames;
import app.core.print.text.TextStyles;
import app.core.print.util.FontConfig;
import lib.util.CodeBitmapFactory;
import lib.util.CommonUtil;

import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.bean.InfoFlag;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SectionInfo;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;
import com.selrador.inkjet.MyApplication;
import com.selrador.inkjet.Socket.UdpService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Holds the whole render state of one configuration in public fields. run writes them on the
 * worker thread and the constructor returns without waiting for it, so the only completion signal
 * here is the broadcast at the end of run.
 */
public class PrintJobRenderer {

    /**
     * Name of the configuration without extension. run uses it for the .config path, for the
     * numeric id (the second '-'-separated field with its first nine characters dropped) and for
     * the file_no extra (the text before the first '-').
     */
    public String configName;
    /**
     * Scratch matrix shared by every case of run. Each branch overwrites it and then stores it on
     * its item with setMatrix, and the compositing loops reuse it to read each item's matrix back.
     */
    public byte[][] pixelMap;

    /**
     * Static, so every renderer shares it. run multiplies every item's position by it once, after
     * loadConfigItems has already applied MyApplication.fontScale.
     */
    public static float scale = 1.0f;
    /**
     * Canvas extent in pixels, grown with Math.max as items are processed. Quarter-turn pictures
     * and code images swap the running width and height, and totalHeight is capped at 152 before
     * canvasGrid is allocated.
     */
    public int totalHeight = 0;
    public int totalWidth = 0;
    /**
     * Number of serial and date items; it becomes the first byte of the glyph section.
     */
    public int elementCount = 0;
    /**
     * Number of type-7 items. It is written to header byte 16 and matches the number of 4-byte
     * entries in buffer when there are any.
     */
    public int barcodeCount = 0;
    /**
     * Barcode-section positions, placed right after the 17-byte header. When the layout has no
     * type-7 item, the header is followed by this single zero byte.
     */
    public byte[] buffer = new byte[1];
    /**
     * During the item loop it briefly holds each serial or date glyph table. From its reset after
     * compositing it holds the whole glyph section: the count byte, then per item a 17-byte record
     * and its table.
     */
    public byte[] outputData;
    /**
     * This renderer's items, which its worker iterates.
     */
    public List<PrintItem> configList;
    /**
     * These six per-type lists are rebuilt on every run from configList. Compositing and packing
     * walk them type by type, so in the glyph section every serial record comes before every date
     * record.
     */
    public List<WordInfo> wordItems;
    public List<PicInfo> picItems;
    public List<SerialNumberInfo> serialItems;
    public List<SectionInfo> barItems;
    public List<CodePicInfo> codePicItems;
    public List<DateTimeInfo> dateItems;
    /**
     * Composited 1-bit canvas, rows by columns, with 1 for ink; only word, picture and code-image
     * matrices are drawn into it.
     */
    public byte[][] canvasGrid;
    /**
     * fontType, orientation and customFont are copied from the current text item in run.
     * layoutGlyphBitmaps and renderGlyphBitmaps read them for the typeface and its style, and
     * orientation also decides the quarter-turn glyph bitmap size. Picture, code and type-7 items
     * set customFont to false.
     */
    public int fontType;
    public int orientation;
    public boolean customFont;
    /**
     * Top and bottom ink rows of the last bitmap passed to cropToContent; renderGlyphBitmaps reads
     * their difference as the current glyph's height.
     */
    public int topOffset = 0;
    public int bottomOffset = 0;

    /**
     * Ink bounding box accumulated by measureBounds, with zero in all four meaning unset, plus
     * padding. cropToBounds cuts every glyph to this one box and toPrintMatrix centres by its
     * size, so renderCharacters resets them before measuring.
     */
    public int minX = 0;
    public int maxX = 0;
    /**
     * Per-reference-glyph top and bottom rows, filled by measureBounds when it is given index 0, 1
     * or 2. renderGlyphBitmaps fills them from E, a and i and uses them for vertical offsets.
     */
    public int[] glyphTops = new int[3];
    public int[] glyphBottoms = new int[3];
    public int minY = 0;
    public int maxY = 0;
    public int padding = 0;

    /**
     * Loading happens on the calling thread and rendering on a new one. A config file that is
     * present but lacks a required key throws from here.
     */
    public PrintJobRenderer(String configName) {
        this.configName = configName;
        configList = new ArrayList<PrintItem>();
        wordItems = new ArrayList<WordInfo>();
        picItems = new ArrayList<PicInfo>();
        serialItems = new ArrayList<SerialNumberInfo>();
        barItems = new ArrayList<SectionInfo>();
        dateItems = new ArrayList<DateTimeInfo>();
        codePicItems = new ArrayList<CodePicInfo>();
        // Replaces the empty list created above. A missing or unreadable file leaves the worker
        // with no items, so, if the name parses, it sends a one-byte raster and a glyph section
        // holding only the count byte.
        configList = loadConfigItems(Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/", configName);
        try {
            // The catch only covers starting the thread. An exception inside run propagates out of
            // run, and no broadcast is sent.
            new Thread(new RenderWorker()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders configList once and broadcasts the packet; every field it uses lives on the outer
     * renderer.
     */
    public class RenderWorker implements Runnable {
        @Override
        public void run() {
            int printLength = 0;
            // Every run starts from cleared state; printLength is local and is sent after the
            // raster length.
            pixelMap = new byte[0][0];
            canvasGrid = new byte[0][0];
            buffer = new byte[1];
            totalWidth = 0;
            totalHeight = 0;
            outputData = new byte[0];
            elementCount = 0;
            barcodeCount = 0;
            wordItems.clear();
            picItems.clear();
            serialItems.clear();
            dateItems.clear();
            codePicItems.clear();
            barItems.clear();
            // Items are processed in config order. For words, pictures and code images that order
            // only affects the running extents, because compositing only ever writes ones.
            Iterator it = configList.iterator();
            while (it.hasNext()) {
                PrintItem element = (PrintItem) it.next();
                // The position is saved as the original before it is multiplied by scale. Serial
                // and date records later take |originalY| % 8 from it for their row shift.
                element.setOriginalX(element.getRealLocX());
                element.setOriginalY(element.getRealLocY());
                switch (element.getType()) {
                    case 0:
                        WordInfo wordItem = (WordInfo) element;
                        fontType = wordItem.getFont();
                        orientation = wordItem.getFontType();
                        customFont = true;
                        wordItem.setRealLocX(wordItem.getRealLocX() * scale);
                        wordItem.setRealLocY(wordItem.getRealLocY() * scale);
                        wordItem.setReady(true);
                        // Dot-mode width per character is rxx*2*w plus (rx - 2*rxx)*(w - 1), where
                        // w is the one-word width. With rxx 1, rx 3 and w 5 that is 10 + 4 = 14,
                        // so four characters at x 10 with interval 2 end at 10 + 56 - 2 = 64,
                        // which feeds both totalWidth and printLength.
                        if (wordItem.isDian()) {
                            int extraPerChar = (wordItem.getRxx() * 2 * wordItem.getOneWordWidth()) + ((wordItem.getRx() - (wordItem.getRxx() * 2)) * (wordItem.getOneWordWidth() - 1));
                            int wordHeight = wordItem.getOneWordHeight();
                            totalWidth = Math.max(totalWidth, ((int) wordItem.getRealLocX()) + (wordItem.getChars().length * extraPerChar) - wordItem.getInterval());
                            // printLength follows the same right edge as totalWidth here; it is
                            // sent after the raster length in the packet.
                            printLength = Math.max(printLength, ((int) wordItem.getRealLocX()) + (wordItem.getChars().length * extraPerChar) - wordItem.getInterval());
                            totalHeight = Math.max(totalHeight, ((int) wordItem.getRealLocY()) + wordHeight);
                        }
                        // The bitmap path runs only for a positive one-word width and height. It
                        // can raise the extents that the dot-mode block set, since both use
                        // Math.max.
                        if (wordItem.getOneWordWidth() > 0 && wordItem.getOneWordHeight() > 0) {
                            List<Integer> yarr = new ArrayList<Integer>();
                            // Glyphs are drawn at the item height times PrintItem.renderScale,
                            // with the interval scaled the same way. combineBitmaps joins them
                            // using the vertical offsets that renderGlyphBitmaps writes into yarr.
                            // The result is scaled by 1/renderScale so the matrix is back in item
                            // pixels, and scaleBitmap recycles the joined bitmap.
                            Bitmap combinedBitmap = rescaleBitmap(combineBitmaps(renderGlyphBitmaps(wordItem.getChars(), (int) (wordItem.getOneWordHeight() * PrintItem.renderScale), element, yarr), (int) (wordItem.getOneWordHeight() * PrintItem.renderScale), (int) (wordItem.getInterval() * PrintItem.renderScale), wordItem.getDirection(), element, yarr), 1.0f / PrintItem.renderScale);
                            // Pixels with alpha above 50 become ink, which works with the
                            // transparent background that combineBitmaps paints.
                            pixelMap = toBitMatrix(combinedBitmap);
                            wordItem.setRealWidth(combinedBitmap.getWidth());
                            wordItem.setRealHeight(combinedBitmap.getHeight());
                            // Bounds are refreshed after the real size is set, so getRight below
                            // reflects the rendered width.
                            wordItem.refreshBounds();
                            // Subtracting one interval offsets the interval that combineBitmaps
                            // counts after the last glyph as well.
                            totalWidth = Math.max(totalWidth, ((int) wordItem.getRight()) - wordItem.getInterval());
                            printLength = Math.max(printLength, ((int) wordItem.getRight()) - wordItem.getInterval());
                            totalHeight = Math.max(totalHeight, ((int) wordItem.getRealHeight()) + ((int) wordItem.getRealLocY()));
                        }
                        wordItem.setMatrix(pixelMap);
                        wordItems.add(wordItem);
                        break;
                    case 1:
                        // Pictures need no font state; their matrix comes from the image file at
                        // the configured size.
                        PicInfo picItem = (PicInfo) element;
                        customFont = false;
                        picItem.setReady(true);
                        picItem.setRealLocX(picItem.getRealLocX() * scale);
                        picItem.setRealLocY(picItem.getRealLocY() * scale);
                        // Arguments go height first, then width; a missing file yields a 1 x 1
                        // blank matrix.
                        pixelMap = loadImageMatrix(picItem.getPath(), picItem.getOneHeight(), picItem.getOneWidth());
                        // Real width follows the matrix, so it is 1 for a missing file, while the
                        // extents below use the configured OneWid and OneHt.
                        picItem.setRealWidth(pixelMap[0].length);
                        picItem.refreshBounds();
                        totalWidth = Math.max(totalWidth, ((int) picItem.getRealLocX()) + picItem.getOneWidth());
                        printLength = Math.max(printLength, ((int) picItem.getRealLocX()) + picItem.getOneWidth());
                        totalHeight = Math.max(totalHeight, ((int) picItem.getRealLocY()) + picItem.getOneHeight());
                        // A quarter-turn picture swaps the running totals, not just its own size,
                        // so the extents of earlier items turn with it.
                        if (picItem.getDirection() == 1 || picItem.getDirection() == 3) {
                            int ta = totalWidth;
                            totalWidth = totalHeight;
                            totalHeight = ta;
                        }
                        // After the swap, printLength takes the new height, which is the width
                        // before the swap.
                        if (picItem.getDirection() == 1 || picItem.getDirection() == 3) {
                            printLength = totalHeight;
                        }
                        picItem.setMatrix(pixelMap);
                        picItems.add(picItem);
                        break;
                    case 2:
                    case 3:
                        // Date and time items (types 2 and 3) are not drawn into canvasGrid. Each
                        // becomes an 11-glyph table plus a record in the glyph section, and they
                        // change printLength but never totalWidth or totalHeight.
                        DateTimeInfo dateTimeInfo = (DateTimeInfo) element;
                        fontType = dateTimeInfo.getFont();
                        orientation = dateTimeInfo.getFontType();
                        customFont = true;
                        dateTimeInfo.setRealLocX(dateTimeInfo.getRealLocX() * scale);
                        dateTimeInfo.setRealLocY(dateTimeInfo.getRealLocY() * scale);
                        dateTimeInfo.setReady(true);
                        dateTimeInfo.refreshBounds();
                        int wordWidth = dateTimeInfo.getOneWordWidth();
                        int interval = dateTimeInfo.getInterval();
                        int direction = dateTimeInfo.getDirection();
                        // The separator glyph follows dateType: 0 gives "-", 1 gives "/", 2 gives
                        // ":" and any other value a space. The one-word width is passed as
                        // renderCharacters' wordHeight, which sets both the text size and the
                        // paper width that toPrintMatrix centres in.
                        outputData = renderCharacters(wordWidth, interval, direction, element, dateTimeInfo.getDateType() == 0 ? "-" : dateTimeInfo.getDateType() == 1 ? "/" : dateTimeInfo.getDateType() == 2 ? ":" : " ");
                        dateTimeInfo.setDateGlyphs(outputData);
                        printLength = Math.max(printLength, ((int) dateTimeInfo.getRight()));
                        // For quarter turns printLength takes the current running totalHeight,
                        // which counts only the items processed before this one.
                        if (dateTimeInfo.getDirection() == 1 || dateTimeInfo.getDirection() == 3) {
                            printLength = totalHeight;
                        }
                        // Only date and serial items are counted here; the count goes into the
                        // first byte of the glyph section.
                        elementCount++;
                        dateItems.add(dateTimeInfo);
                        break;
                    case 4:
                        elementCount++;
                        // Serials pass "#" as the separator, which makes renderCharacters leave
                        // the separator glyph out, giving a 10-glyph table. Like dates, they leave
                        // the canvas extents unchanged.
                        SerialNumberInfo serialItem = (SerialNumberInfo) element;
                        fontType = serialItem.getFont();
                        orientation = serialItem.getFontType();
                        customFont = true;
                        serialItem.setRealLocX(serialItem.getRealLocX() * scale);
                        serialItem.setRealLocY(serialItem.getRealLocY() * scale);
                        serialItem.setReady(true);
                        serialItem.refreshBounds();
                        printLength = Math.max(printLength, ((int) serialItem.getRight()));
                        if (serialItem.getDirection() == 1 || serialItem.getDirection() == 3) {
                            printLength = totalHeight;
                        }
                        outputData = renderCharacters(serialItem.getOneWordWidth(), serialItem.getInterval(), serialItem.getDirection(), element, "#");
                        serialItem.setSerialGlyphs(outputData);
                        serialItems.add(serialItem);
                        break;
                    case 5:
                    case 6:
                        // Barcodes (type 5) and QR codes (type 6) are rendered from the content
                        // parsed out of CodePicInfo_CodeContent, at the width and height parsed
                        // with it. The item's code type goes in as renderCodeBitmap's fontFamily.
                        CodePicInfo codePicItem = (CodePicInfo) element;
                        customFont = false;
                        codePicItem.setRealLocX(codePicItem.getRealLocX() * scale);
                        codePicItem.setRealLocY(codePicItem.getRealLocY() * scale);
                        codePicItem.setReady(true);

                        pixelMap = renderCodeBitmap(codePicItem.getContent(), (int) codePicItem.getRealWidth(), (int) codePicItem.getRealHeight(), codePicItem.getType(), codePicItem.getDirection(), codePicItem.getCodeType(), codePicItem);
                        // Bounds are refreshed after rendering. The right edge and bottom then
                        // feed the running extents before any quarter-turn swap below.
                        codePicItem.refreshBounds();
                        totalWidth = Math.max(totalWidth, ((int) codePicItem.getRight()));
                        printLength = Math.max(printLength, ((int) codePicItem.getRight()));
                        totalHeight = Math.max(totalHeight, ((int) codePicItem.getRealHeight()) + ((int) codePicItem.getRealLocY()));

                        // For quarter turns (1, 3) the two swaps together leave totalWidth =
                        // previous totalHeight, totalHeight = previous printLength, and
                        // printLength = previous totalWidth; W 100, H 40, L 100 become W 40, H
                        // 100, L 100. They act on the running totals, so earlier items' extents
                        // are swapped as well.
                        if (codePicItem.getDirection() == 1 || codePicItem.getDirection() == 3) {
                            int ta = totalWidth;
                            totalWidth = totalHeight;
                            totalHeight = ta;

                        }
                        if (codePicItem.getDirection() == 1 || codePicItem.getDirection() == 3) {
                            int ta = totalHeight;
                            totalHeight = printLength;
                            printLength = ta;

                        }
                        codePicItem.setMatrix(pixelMap);
                        codePicItems.add(codePicItem);
                        break;
                    case 7:
                        // Type-7 items draw nothing; each contributes only its scaled right edge
                        // to the barcode-position section.
                        SectionInfo barcodeItem = (SectionInfo) element;
                        customFont = false;
                        barcodeItem.setRealLocX(barcodeItem.getRealLocX() * scale);
                        barcodeItem.setRealLocY(barcodeItem.getRealLocY() * scale);
                        barcodeItem.setReady(true);
                        barcodeItem.refreshBounds();
                        barcodeCount++;
                        barItems.add(barcodeItem);
                        break;
                }
            }
            // Rows at 152 and beyond are dropped, because every compositing loop checks against
            // this capped height; totalWidth has no cap.
            if (totalHeight > 152) {
                totalHeight = 152;
            }
            // Allocated after all extents are final. A zero in either dimension gives an empty
            // grid, and the raster then becomes one zero byte.
            canvasGrid = new byte[totalHeight][totalWidth];
            // Each matrix is written in at its item's truncated position. Rows above 0 are skipped
            // whole, and columns left of 0 or outside the canvas are skipped pixel by pixel, so
            // items partly off the canvas are clipped rather than rejected.
            if (!wordItems.isEmpty()) {
                for (WordInfo wordInfoEntity : wordItems) {
                    pixelMap = wordInfoEntity.getMatrix();
                    for (int row = 0; row < pixelMap.length; row++) {
                        if (((int) wordInfoEntity.getRealLocY()) + row >= 0) {
                            for (int col = 0; col < pixelMap[0].length; col++) {
                                // pixelMap[0].length serves as the width for every row, which
                                // holds for the rectangular matrices built here. A matrix with no
                                // rows never reaches this line.
                                if (((int) wordInfoEntity.getRealLocX()) + col >= 0 && ((int) wordInfoEntity.getRealLocY()) + row < totalHeight && ((int) wordInfoEntity.getRealLocX()) + col < totalWidth && pixelMap[row][col] == 1) {
                                    canvasGrid[((int) wordInfoEntity.getRealLocY()) + row][((int) wordInfoEntity.getRealLocX()) + col] = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Pictures are composited the same way after the words; only ones are written, so the
            // order does not change the result.
            if (!picItems.isEmpty()) {
                for (PicInfo picInfoEntity : picItems) {
                    pixelMap = picInfoEntity.getMatrix();
                    for (int row = 0; row < pixelMap.length; row++) {
                        if (((int) picInfoEntity.getRealLocY()) + row >= 0) {
                            for (int col = 0; col < pixelMap[0].length; col++) {
                                if (((int) picInfoEntity.getRealLocX()) + col >= 0 && ((int) picInfoEntity.getRealLocY()) + row < totalHeight && ((int) picInfoEntity.getRealLocX()) + col < totalWidth && pixelMap[row][col] == 1) {
                                    canvasGrid[((int) picInfoEntity.getRealLocY()) + row][((int) picInfoEntity.getRealLocX()) + col] = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Discards the last glyph table left from the item loop and starts the glyph section
            // with the count byte. Only the count's low eight bits survive.
            outputData = new byte[]{(byte) elementCount};
            if (!serialItems.isEmpty()) {
                for (SerialNumberInfo serialInfoEntity : serialItems) {
                    // Record layout: bytes 0-3 table length, 4 number type (16 for type 0,
                    // otherwise 32), 5 interval, 6 direction, 7-10 X, 11-14 Y, then bytes 15 and
                    // 16 set from the padded height below. Interval and direction keep only their
                    // low eight bits.
                    byte[] mySerialBuffer = new byte[17];
                    byte[] newbuffer = ByteUtils.uInt32ToBytesLe(serialInfoEntity.getSerialGlyphs().length);
                    ByteUtils.toHexLog(serialInfoEntity.getSerialGlyphs());
                    System.arraycopy(newbuffer, 0, mySerialBuffer, 0, 4);
                    mySerialBuffer[4] = (byte) (serialInfoEntity.getNumberType() == 0 ? 16 : 32);
                    mySerialBuffer[5] = (byte) serialInfoEntity.getInterval();
                    mySerialBuffer[6] = (byte) serialInfoEntity.getDirection();
                    // Positions are the scaled real locations truncated to int; only the original
                    // Y, not the scaled one, feeds the row shift below.
                    byte[] xbuffer = ByteUtils.uInt32ToBytesLe((int) serialInfoEntity.getRealLocX());
                    System.arraycopy(xbuffer, 0, mySerialBuffer, 7, 4);
                    byte[] ybuffer = ByteUtils.uInt32ToBytesLe((int) serialInfoEntity.getRealLocY());
                    System.arraycopy(ybuffer, 0, mySerialBuffer, 11, 4);
                    // glyph rows padded up to a whole number of bytes
                    int bytesPerRow = (Math.abs((int) serialInfoEntity.getOriginalY()) % 8) + serialInfoEntity.getOneWordHeight();
                    // Rounds up to the next multiple of 8. originalY 13 and height 20 give 5 + 20
                    // = 25, which is raised to 32, while 24 stays 24.
                    if (bytesPerRow % 8 != 0) {
                        bytesPerRow = ((bytesPerRow / 8) * 8) + 8;
                    }
                    // Directions 0 and 2 store the padded height in byte 15 and the per-glyph
                    // figure in byte 16; quarter turns swap them. The figure is table bits over
                    // padded height over the 10 glyphs, truncated: 400 bytes at height 32 gives
                    // 3200 / 32 / 10 = 10.
                    if (serialInfoEntity.getDirection() == 0 || serialInfoEntity.getDirection() == 2) {
                        mySerialBuffer[15] = (byte) bytesPerRow;
                        mySerialBuffer[16] = (byte) (((serialInfoEntity.getSerialGlyphs().length * 8.0d) / bytesPerRow) / 10.0d);
                    } else {
                        mySerialBuffer[16] = (byte) bytesPerRow;
                        mySerialBuffer[15] = (byte) (((serialInfoEntity.getSerialGlyphs().length * 8.0d) / bytesPerRow) / 10.0d);
                    }
                    // Each record is followed directly by its glyph table.
                    outputData = CommonUtil.concat(outputData, mySerialBuffer);
                    outputData = CommonUtil.concat(outputData, serialInfoEntity.getSerialGlyphs());
                }
            }
            if (!dateItems.isEmpty()) {
                for (DateTimeInfo dateTimeInfoEntity : dateItems) {
                    // Same 17-byte layout as the serial record except byte 4, which carries
                    // dateType unchanged.
                    byte[] mySerialBuffer2 = new byte[17];
                    byte[] dateBuffer = ByteUtils.uInt32ToBytesLe(dateTimeInfoEntity.getDateGlyphs().length);
                    ByteUtils.toHexLog(dateTimeInfoEntity.getDateGlyphs());
                    System.arraycopy(dateBuffer, 0, mySerialBuffer2, 0, 4);
                    mySerialBuffer2[4] = (byte) dateTimeInfoEntity.getDateType();
                    mySerialBuffer2[5] = (byte) dateTimeInfoEntity.getInterval();
                    mySerialBuffer2[6] = (byte) dateTimeInfoEntity.getDirection();
                    byte[] xbuffer2 = ByteUtils.uInt32ToBytesLe((int) dateTimeInfoEntity.getRealLocX());
                    System.arraycopy(xbuffer2, 0, mySerialBuffer2, 7, 4);
                    byte[] ybuffer2 = ByteUtils.uInt32ToBytesLe((int) dateTimeInfoEntity.getRealLocY());
                    System.arraycopy(ybuffer2, 0, mySerialBuffer2, 11, 4);
                    mySerialBuffer2[16] = (byte) (dateTimeInfoEntity.getOneWordWidth() / 2);
                    int bytesPerRow2 = (Math.abs((int) dateTimeInfoEntity.getOriginalY()) % 8) + dateTimeInfoEntity.getOneWordHeight();
                    if (bytesPerRow2 % 8 != 0) {
                        bytesPerRow2 = ((bytesPerRow2 / 8) * 8) + 8;
                    }
                    // Dates divide by 11 because their table holds the ten digits plus the
                    // separator glyph: 440 bytes at height 32 gives 3520 / 32 / 11 = 10.
                    if (dateTimeInfoEntity.getDirection() == 0 || dateTimeInfoEntity.getDirection() == 2) {
                        mySerialBuffer2[15] = (byte) bytesPerRow2;
                        mySerialBuffer2[16] = (byte) (((dateTimeInfoEntity.getDateGlyphs().length * 8.0d) / bytesPerRow2) / 11.0d);
                    } else {
                        mySerialBuffer2[16] = (byte) bytesPerRow2;
                        mySerialBuffer2[15] = (byte) (((dateTimeInfoEntity.getDateGlyphs().length * 8.0d) / bytesPerRow2) / 11.0d);
                    }
                    // These log calls only report the computed figure and positions; they change
                    // no state.
                    DebugLog.e(((dateTimeInfoEntity.getDateGlyphs().length * 8.0d) / bytesPerRow2) / 11.0d + "*" + bytesPerRow2 + "=" + dateTimeInfoEntity.getDateGlyphs().length);
                    DebugLog.e("ssss日期X  " + dateTimeInfoEntity.getRight() + "  Y:  " + dateTimeInfoEntity.getRealLocY());
                    DebugLog.e("ssss日期X1  " + dateTimeInfoEntity.getRealLocX() + "  Y:  " + dateTimeInfoEntity.getRealLocY());
                    DebugLog.e("ssss日期X2  " + dateTimeInfoEntity.getOriginalX() + "  Y:  " + dateTimeInfoEntity.getOriginalY());
                    outputData = CommonUtil.concat(outputData, mySerialBuffer2);
                    outputData = CommonUtil.concat(outputData, dateTimeInfoEntity.getDateGlyphs());
                }
            }

            // Replaces the single zero byte with four bytes per type-7 item, in list order. Each
            // holds that item's right edge plus 10 as an int.
            if (!barItems.isEmpty()) {
                buffer = new byte[barcodeCount];
                String strTemp = "";
                for (SectionInfo barcodeInfoEntity : barItems) {

                    // The bytes pass through a hex string and back, so buffer ends up as the
                    // concatenation of the per-item values.
                    strTemp += ByteUtils.toHexString(ByteUtils.uInt32ToBytesLe(((int) barcodeInfoEntity.getRight()) + 10));
                    DebugLog.e("ssss分段X:  " + barcodeInfoEntity.getRight() + "10");
                    DebugLog.e("ssss分段X1:  " + barcodeInfoEntity.getRealLocX());
                    DebugLog.e("ssss分段X2:  " + barcodeInfoEntity.getOriginalX());

                }
                buffer = ByteUtils.hexToBytes(strTemp);

            }
            // Code images are composited last, with the same clipping; renderCodeBitmap has
            // already rotated their matrices.
            if (!codePicItems.isEmpty()) {
                for (CodePicInfo codePicInfoEntity : codePicItems) {
                    pixelMap = codePicInfoEntity.getMatrix();
                    for (int row = 0; row < pixelMap.length; row++) {
                        if (((int) codePicInfoEntity.getRealLocY()) + row >= 0) {
                            for (int col = 0; col < pixelMap[0].length; col++) {
                                if (((int) codePicInfoEntity.getRealLocX()) + col >= 0 && ((int) codePicInfoEntity.getRealLocY()) + row < totalHeight && ((int) codePicInfoEntity.getRealLocX()) + col < totalWidth && pixelMap[row][col] == 1) {
                                    canvasGrid[((int) codePicInfoEntity.getRealLocY()) + row][((int) codePicInfoEntity.getRealLocX()) + col] = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Logs each canvas row as a string of 0 and 1 digits tagged with its row index.
            for (int i = 0; i < totalHeight; i++) {
                StringBuffer tmpBuffer = new StringBuffer();
                for (int j = 0; j < totalWidth; j++) {
                    tmpBuffer.append(canvasGrid[i][j]);
                }
                DebugLog.e(tmpBuffer.toString() + "A" + i);
            }
            // Header layout, filled in after the appends: bytes 0-3 total packet length, 4-5
            // config id, 6-7 header-plus-barcode length, 8-11 length through the raster, 12-15
            // length through the glyph section, 16 barcode count.
            byte[] headBuffer = new byte[17];
            // An empty canvas is sent as a single zero byte instead of being packed.
            byte[] myPrintBuffer = totalHeight == 0 || totalWidth == 0 ? new byte[]{0} : ByteUtils.packBitRowsFixed(canvasGrid);

            ByteUtils.toHexLog(myPrintBuffer);
            // The barcode positions sit directly after the header, so every later offset depends
            // on the length of buffer.
            byte[] printBuffer = CommonUtil.concat(headBuffer, buffer);
            printBuffer[16] = (byte) barcodeCount;

            // The id is the second '-'-separated field of configName with its first nine
            // characters dropped. A name without '-', with that field shorter than nine
            // characters, or with non-digits after them throws here, out of run, before any
            // broadcast.
            int configNameId = Integer.parseInt(configName.split("-")[1].substring(9));
            byte[] configNameIdTemp = ByteUtils.uInt16ToBytesLe(configNameId);
            printBuffer[4] = configNameIdTemp[0]; //文件编号
            printBuffer[5] = configNameIdTemp[1]; //文件编号

            // Bytes 6-7 hold 17 plus the barcode-section length, measured before anything else is
            // appended. With two type-7 items that is 17 + 8 = 25.
            byte[] printBuffernlentmp = ByteUtils.uInt16ToBytesLe(printBuffer.length);
            printBuffer[6] = printBuffernlentmp[0];
            printBuffer[7] = printBuffernlentmp[1];

            // After the header come a 4-byte raster length, the 4-byte printLength, then the
            // raster itself.
            byte[] bufferNew = CommonUtil.concat(ByteUtils.uInt32ToBytesLe(myPrintBuffer.length), ByteUtils.uInt32ToBytesLe(printLength));
            printBuffer = CommonUtil.concat(printBuffer, bufferNew);
            printBuffer = CommonUtil.concat(printBuffer, myPrintBuffer);
            // Bytes 8-11 hold the length through the raster: header, barcode section, the two
            // 4-byte lengths and the packed raster.
            byte[] lenBuffer = ByteUtils.uInt32ToBytesLe(printBuffer.length);
            printBuffer[8] = lenBuffer[0];
            printBuffer[9] = lenBuffer[1];
            printBuffer[10] = lenBuffer[2];
            printBuffer[11] = lenBuffer[3];

            // The glyph section is prefixed with its own 4-byte length before it is appended.
            bufferNew = ByteUtils.uInt32ToBytesLe(outputData.length);
            printBuffer = CommonUtil.concat(printBuffer, bufferNew);
            printBuffer = CommonUtil.concat(printBuffer, outputData);
            // Bytes 12-15 hold the length through the glyph section, so the length must be read
            // after that append and before the config file is added.
            byte[] printBuffer2 = ByteUtils.uInt32ToBytesLe(printBuffer.length);
            printBuffer[12] = printBuffer2[0]; //文件长度
            printBuffer[13] = printBuffer2[1]; //文件长度
            printBuffer[14] = printBuffer2[2]; //文件长度
            printBuffer[15] = printBuffer2[3]; //文件长度

            // The raw bytes of the same .config file follow the glyph section, read in pieces of
            // up to 4000 bytes.
            try {
                String fileName = Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/" + configName + ".config";
                File file = new File(fileName);
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.available();
                byte[] buffer2 = new byte[4000];
                while (true) {
                    int readCount = inputStream.read(buffer2);
                    if (readCount != -1) {
                        byte[] temp = UdpService.copyRange(buffer2, 0, readCount);
                        printBuffer = CommonUtil.concat(printBuffer, temp);
                    } else {
                        inputStream.close();
                        break;
                    }
                }
            } catch (IOException e) {
                // A read failure, including a missing file, is printed. The packet is then sent
                // with whatever file bytes were appended before the failure.
                e.printStackTrace();
            }

            // Bytes 0-3 get the final total length. This has to come last because the file append
            // above is the final growth of the array.
            byte[] printBufferSizeBytes = ByteUtils.uInt32ToBytesLe(printBuffer.length);
            printBuffer[0] = printBufferSizeBytes[0];
            printBuffer[1] = printBufferSizeBytes[1];
            printBuffer[2] = printBufferSizeBytes[2];
            printBuffer[3] = printBufferSizeBytes[3];

            ArrayList<String> content = new ArrayList<String>();

            // split the whole file into hex chunks of 4000 bytes
            int po = 0;
            // Ceiling division: a 9500-byte packet makes 3 chunks of 4000, 4000 and 1500 bytes,
            // and an 8000-byte packet makes exactly 2.
            int chunkCount = printBuffer.length % 4000 == 0 ? (printBuffer.length / 4000) : (printBuffer.length / 4000) + 1;

            for (int c = 0; c < chunkCount; c++) {

                int len3 = 0;
                // Every chunk except the last is full. The remainder branch is reached only when
                // the length is not a multiple of 4000, so it never yields zero.
                if (((c + 1) * 4000) <= printBuffer.length) {
                    len3 = 4000;
                } else {
                    len3 = printBuffer.length % 4000;
                }
                byte[] temp = UdpService.copyRange(printBuffer, po, len3);
                // The chunks are stored as hex strings, in order, in the file_data list.
                content.add(ByteUtils.toHexString(temp));
                po += 4000;
            }


            for (int i = 0; i < content.size(); i++) {
                DebugLog.d(content.get(i));
            }
            // file_no is the text before the first '-', with one zero added in front when it is a
            // single character, so "7-..." gives "07". Longer prefixes pass unchanged.
            String fileNo = configName.split("-")[0];
            if (fileNo.length() == 1) {
                fileNo = "0" + fileNo;
            }
            // The packet leaves this class only through this broadcast, which carries cmd 0x0109,
            // the hex chunks, file_no and the configuration name.
            Intent intent = new Intent("com.selrador.inkjet.udpService"); //发送一个广播
            intent.putExtra("cmd", 0x0109);
            intent.putStringArrayListExtra("file_data", content);
            intent.putExtra("file_no", fileNo);
            intent.putExtra("filename", configName);
            MyApplication.getApp().sendBroadcast(intent);
            DebugLog.d("ddd");


        }
    }

    /**
     * Maps each pixel to 1 or 0 by alpha. Alpha of 50 or less is blank. Above 50 the ARGB sum
     * includes that alpha, so it is always positive and the pixel is ink; colour does not matter,
     * only coverage.
     */
    public static byte[][] toBitMatrix(Bitmap img) {
        byte[][] matrix = new byte[img.getHeight()][img.getWidth()];
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < img.getHeight(); i++) {
            for (int j = 0; j < img.getWidth(); j++) {
                int pos = (i * img.getWidth()) + j;
                if (((pixels[pos] >> 24) & 255) <= 50) {
                    matrix[i][j] = 0;
                } else {
                    int pix = pixels[pos];
                    int grey = ((((pix >> 24) & 255) + ((pix >> 16) & 255)) + ((pix >> 8) & 255)) + (pix & 255);
                    if (grey > 0) {
                        matrix[i][j] = 1;
                    } else {
                        matrix[i][j] = 0;
                    }
                }
            }
        }
        return matrix;
    }

    /**
     * Rotates by quarter turns: 1 is 90 degrees, 2 is 180 and 3 is 270. 0 or any other value
     * returns the same bitmap object, not a copy.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateOrientation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int degree = 0;
        if (rotateOrientation != 0) {
            if (rotateOrientation != 1) {
                if (rotateOrientation != 2) {
                    if (rotateOrientation == 3) {
                        degree = 270;
                    }
                } else {
                    degree = 180;
                }
            } else {
                degree = 90;
            }
        }
        if (degree != 0) {
            Matrix m = new Matrix();
            m.setRotate((float) degree);
            // Filtering is on here, so rotated edges can pick up partly transparent pixels; the
            // later thresholds decide whether those count as ink.
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        }
        return bitmap;
    }

    /**
     * Behaves like scaleBitmap, including recycling the source when a new bitmap is produced, so
     * the caller must not use the argument afterwards.
     */
    public static Bitmap rescaleBitmap(Bitmap bitmap, float factor) {
        return scaleBitmap(bitmap, factor);
    }

    /**
     * Lays the glyph bitmaps side by side on one transparent bitmap in the item's direction, with
     * interval between glyphs. Each glyph is raised or lowered by its yarr entry, so yarr needs
     * one entry per glyph or get(c) throws.
     */
    public Bitmap combineBitmaps(List<Bitmap> glyphBitmaps, int wordHeight, int interval, int rotateOrientation, PrintItem element, List<Integer> yarr) {
        int totalChars = glyphBitmaps.size();
        int lineWidth = 0;
        // The width counts one interval per glyph, the last one included: widths 10, 12 and 8 with
        // interval 3 give 39.
        for (int i = 0; i < totalChars; i++) {
            lineWidth = (int) (((double) lineWidth) + ((double) glyphBitmaps.get(i).getWidth()) + ((double) interval));
        }
        Paint paint1 = new Paint();
        paint1.setColor(Color.argb(255, 0, 0, 0));
        paint1.setTextAlign(Paint.Align.CENTER);
        // The canvas is wordHeight times 1.11, truncated, so 40 gives 44. The same 0.11 factor
        // lifts the glyphs for directions 1 and 2 below.
        int canvasHeight = (int) (((double) wordHeight) * 1.11d);
        // Quarter turns make the bitmap canvasHeight wide and lineWidth tall, so the line runs
        // vertically.
        Bitmap combinedBitmap = (rotateOrientation == 1 || rotateOrientation == 3) ? Bitmap.createBitmap(canvasHeight, lineWidth, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(lineWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas comboCanvas = new Canvas(combinedBitmap);
        // Clears paint flags 1 and 2, anti-aliasing and bitmap filtering, for every draw on this
        // canvas.
        comboCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        comboCanvas.drawColor(Color.argb(0, 0, 0, 0));
        comboCanvas.save();
        // Rotating by direction * 90 about the origin and then applying the translation below
        // keeps the line inside the bitmap. A drawing point (x, y) lands at (wordHeight - y, x)
        // for direction 1, (lineWidth - x, wordHeight - y) for 2 and (y, lineWidth - x) for 3.
        if (rotateOrientation != 0) {
            comboCanvas.rotate((float) (rotateOrientation * 90), 0.0f, 0.0f);
        }
        if (rotateOrientation != 1) {
            if (rotateOrientation == 2) {
                comboCanvas.translate((float) (-lineWidth), (float) (-wordHeight));
            } else if (rotateOrientation == 3) {
                comboCanvas.translate((float) (-lineWidth), 0.0f);
            }
        } else {
            comboCanvas.translate(0.0f, (float) (-wordHeight));
        }
        int l = 0;
        for (int c = 0; c < glyphBitmaps.size(); c++) {
            Bitmap bitmap1 = glyphBitmaps.get(c);
            // y centres the glyph in wordHeight and adds its offset. A 30-pixel glyph in height 40
            // with offset 5 starts at 5 + 5 = 10, and integer division drops the half pixel when
            // the difference is odd.
            float j = (float) ((0 + ((wordHeight - bitmap1.getHeight()) / 2)) + yarr.get(c).intValue());
            // Directions 0 and 3 draw the first glyph at x 0; directions 1 and 2 start one
            // interval in and lift every glyph by 0.11 * wordHeight. Each later glyph goes at the
            // running x plus one interval, so widths 10, 12 and 8 with interval 3 start at 0, 13
            // and 28 for direction 0.
            if (c == 0) {
                if (rotateOrientation == 0 || rotateOrientation == 3) {
                    comboCanvas.drawBitmap(bitmap1, (float) l, j, paint1);
                } else {
                    comboCanvas.drawBitmap(bitmap1, (float) (l + interval), (float) (((double) j) - (0.11d * ((double) wordHeight))), paint1);
                }
                l += bitmap1.getWidth();
            } else {
                if (rotateOrientation == 0 || rotateOrientation == 3) {
                    comboCanvas.drawBitmap(bitmap1, (float) (l + interval), j, paint1);
                } else {
                    comboCanvas.drawBitmap(bitmap1, (float) (l + interval), (float) (((double) j) - (0.11d * ((double) wordHeight))), paint1);
                }
                l += bitmap1.getWidth() + interval;
            }
        }
        return combinedBitmap;
    }

    /**
     * Renders a barcode (type 5) or QR code (type 6) into a 0/1 matrix; any other type gives an
     * all-zero matrix of wordWidth by wordHeight. A zero or negative size makes the first
     * createBitmap throw.
     */
    public byte[][] renderCodeBitmap(String content, int wordWidth, int wordHeight, int wordType, int rotateOrientation, String fontFamily, CodePicInfo codePicInfoEntity) {
        Bitmap bitmap1 = Bitmap.createBitmap(wordWidth, wordHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        canvas1.drawColor(Color.argb(255, 255, 255, 255));
        if (wordType == 5) {
            // barcode is drawn on an enlarged canvas and scaled back down
            Bitmap bitmap2 = Bitmap.createBitmap(wordWidth * 4, wordHeight * 4, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            canvas2.drawColor(Color.argb(255, 255, 255, 255));
            MyApplication app = MyApplication.getApp();
            float sizeScale = PrintItem.renderScale;
            boolean showText = codePicInfoEntity.isShowText();
            float textScale = PrintItem.renderScale;
            // The barcode is drawn at wordWidth and wordHeight times renderScale, with text sizes
            // of 16 and 18 times renderScale, at the top left of the four-times canvas.
            canvas2.drawBitmap(CodeBitmapFactory.createBarcode(app, content, (int) (((float) wordWidth) * sizeScale), (int) (((float) wordHeight) * sizeScale), showText, fontFamily, (int) (16.0f * textScale), (int) (textScale * 18.0f), 1), 0.0f, 0.0f, null);
            // The scaled four-times canvas replaces bitmap1, so for barcodes the output is about 4
            // * wordWidth / renderScale by 4 * wordHeight / renderScale.
            bitmap1 = scaleBitmap(bitmap2, (float) (1.0d / ((double) PrintItem.renderScale)));
        } else if (wordType == 6) {
            // Dot-style QR codes use only the width, plus the configured point number. Both QR
            // kinds are drawn on the white base at the origin, and a null bitmap from the factory
            // raises AssertionError.
            if (codePicInfoEntity.isPoint()) {
                Bitmap bm = CodeBitmapFactory.createDotQrCode(content, wordWidth, 2, codePicInfoEntity.getPointNum());
                if (bm == null) {
                    throw new AssertionError();
                }
                canvas1.drawBitmap(bm, 0.0f, 0.0f, null);
            } else {
                Bitmap bitmap = CodeBitmapFactory.createQrCode(content, wordWidth, wordHeight, fontFamily, 2);
                if (bitmap == null) {
                    throw new AssertionError();
                }
                canvas1.drawBitmap(bitmap, 0.0f, 0.0f, null);
            }

        }
        // Any nonzero direction rotates by direction * 90 degrees with filtering; quarter turns
        // swap the matrix's width and height.
        if (rotateOrientation != 0) {
            Matrix m = new Matrix();
            m.setRotate((float) (rotateOrientation * 90));
            bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), m, true);
        }
        int w2 = bitmap1.getWidth();
        int h2 = bitmap1.getHeight();
        byte[][] rawPixels = new byte[h2][w2];
        int[] pixels = new int[(w2 * h2)];
        bitmap1.getPixels(pixels, 0, w2, 0, 0, w2, h2);
        for (int a2 = 0; a2 < h2; a2++) {
            for (int b = 0; b < w2; b++) {
                int pix = pixels[(a2 * w2) + b];
                // A pixel is ink when R + G + B is below 383, ignoring alpha. 127 in each channel
                // sums to 381 and counts, 128 sums to 384 and does not, and the opaque white base
                // sums to 765.
                if (((pix >> 16) & 255) + ((pix >> 8) & 255) + (pix & 255) < 383) {
                    rawPixels[a2][b] = 1;
                }
            }
        }
        return rawPixels;
    }

    /**
     * Places one glyph, already cut to the common box, into a matrix whose cross size is
     * paperWidth and centres it there: across the rows for directions 0 and 2, across the columns
     * for 1 and 3. The box height or width must not exceed paperWidth, or the offset goes negative
     * and indexing throws.
     */
    public byte[][] toPrintMatrix(Bitmap img, int paperWidth, int orientation2) {
        DebugLog.e((this.maxX - this.minX) + "");
        DebugLog.e((this.maxY - this.minY) + "");
        // Centring offsets: paperWidth 24 and a box 15 rows tall give (24 - 15) / 2 = 4 blank rows
        // above the glyph.
        int zhongjian = (paperWidth - (this.maxY - this.minY)) / 2;
        int zhongjianX = (paperWidth - (this.maxX - this.minX)) / 2;
        byte[][] matrix = new byte[img.getHeight()][img.getWidth()];
        // Directions 0 and 2 give paperWidth rows by the image width; 1, 3 and any other value
        // give the image height by paperWidth.
        byte[][] matrixRota = (orientation2 == 0 || orientation2 == 2) ? new byte[paperWidth][img.getWidth()] : new byte[img.getHeight()][paperWidth];
        int[] pixels = new int[(img.getWidth() * img.getHeight())];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < img.getHeight(); i++) {
            for (int j = 0; j < img.getWidth(); j++) {
                int pos = (i * img.getWidth()) + j;
                // Masking with 0xFFFFFF keeps only RGB, so the packed value is below 100 only when
                // red and green are 0 and blue is below 100. The ARGB sum test then rejects fully
                // transparent pixels, whose value is 0.
                if ((pixels[pos] & 16777215) < 100) {
                    int pix = pixels[pos];
                    if (((pix >> 24) & 255) + ((pix >> 16) & 255) + ((pix >> 8) & 255) + (pix & 255) > 50) {
                        // glyph is centered across the paper width
                        if (orientation2 == 0) {
                            matrixRota[i + zhongjian][j] = 1;
                        } else if (orientation2 == 1) {
                            matrixRota[i][j + zhongjianX] = 1;
                        } else if (orientation2 == 2) {
                            matrixRota[i + zhongjian][j] = 1;
                        } else if (orientation2 == 3) {
                            matrixRota[i][j + zhongjianX] = 1;
                        } else {
                            // Directions outside 0 to 3 copy the pixel without centring.
                            matrixRota[i][j] = 1;
                        }
                    }
                }
            }
        }
        return matrixRota;
    }

    /**
     * Decodes an image file, scales it to width by height, then thresholds it to 0/1 with the same
     * RGB-sum rule as renderCodeBitmap.
     */
    public byte[][] loadImageMatrix(String fPath, int height, int width) {
        byte[][] matrix;
        // A missing file gives a 1 x 1 blank matrix rather than an error, so the item still takes
        // part with nothing drawn.
        if (!new File(fPath).exists()) {
            matrix = new byte[1][1];
        } else {
            // decodeFile returns null for a file it cannot decode, and the next line then throws.
            Bitmap img = BitmapFactory.decodeFile(fPath);
            // Separate factors stretch the image to exactly the configured box, so the aspect
            // ratio is not kept. A 200 x 100 image scaled into 50 x 50 uses 0.25 horizontally and
            // 0.5 vertically.
            float scaleHeight = (float) height / img.getHeight();
            float scaleWidth = (float) width / img.getWidth();
            Matrix matrix2 = new Matrix();
            matrix2.setScale(scaleWidth, scaleHeight);
            img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix2, true);
            int w2 = img.getWidth();
            int h = img.getHeight();
            byte[][] matrix3 = new byte[h][w2];
            int[] pixels = new int[(w2 * h)];
            img.getPixels(pixels, 0, w2, 0, 0, w2, h);
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w2; j++) {
                    int pix = pixels[(i * w2) + j];
                    if (((pix >> 16) & 255) + ((pix >> 8) & 255) + (pix & 255) < 383) {
                        matrix3[i][j] = 1;
                    } else {
                        matrix3[i][j] = 0;
                    }
                }
            }
            matrix = matrix3;
        }
        return matrix;
    }

    /**
     * Returns null instead of throwing when the file cannot be opened or parsed;
     * try-with-resources closes the stream either way.
     */
    public static Properties loadProperties(String propFile) {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(propFile)) {
            p.load(in);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads items from <path><filename>.config with keys "list" + index + name. The first pass
     * creates one object per listNType and the second fills its fields. Integer.parseInt(null)
     * throws NumberFormatException, so every required numeric key must be present. Optional flags
     * are true only for the exact string "true"; optional ints default to 0, and pointnum to 1.
     * A missing or unreadable file gives no items.
     */
    public static List<PrintItem> loadConfigItems(String path, String filename) {
        List<PrintItem> items = new ArrayList<PrintItem>();
        Properties props = loadProperties(path + filename + ".config");
        if (props == null) {
            return items;
        }
        int size = Integer.parseInt(props.getProperty("size"));
        // First pass: one object per index, chosen by its Type. A Type outside 0 to 7 adds
        // nothing, which leaves items shorter than size, so in the second pass get fails or pairs
        // keys with the wrong object.
        for (int i = 0; i < size; i++) {
            switch (Integer.parseInt(props.getProperty("list" + String.valueOf(i) + "Type"))) {
                case 0:
                    items.add(new WordInfo());
                    break;
                case 1:
                    PicInfo temPicInfo = new PicInfo();
                    temPicInfo.setType(1);
                    items.add(temPicInfo);
                    break;
                case 2:
                    items.add(new DateTimeInfo(2));
                    break;
                case 3:
                    items.add(new DateTimeInfo(3));
                    break;
                case 4:
                    items.add(new SerialNumberInfo());
                    break;
                case 5:
                    CodePicInfo codePicInfoEntity = new CodePicInfo();
                    codePicInfoEntity.setType(5);
                    items.add(codePicInfoEntity);
                    break;
                case 6:
                    CodePicInfo codePicInfoEntity2 = new CodePicInfo();
                    codePicInfoEntity2.setType(6);
                    items.add(codePicInfoEntity2);
                    break;
                case 7:
                    SectionInfo barCodeInfo = new SectionInfo();
                    barCodeInfo.setType(7);
                    items.add(barCodeInfo);
                    break;
            }
        }
        // The second pass fills each object from the keys at the same index, so it relies on the
        // first pass having added exactly one object per index.
        for (int i2 = 0; i2 < size; i2++) {
            switch (items.get(i2).getType()) {
                case 0:
                    WordInfo wordItem = (WordInfo) items.get(i2);
                    wordItem.setOneWordHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "WordInfo_OneWordHeight")));
                    wordItem.setOneWordWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "WordInfo_OneWordWidth")));
                    wordItem.setWord(props.getProperty("list" + String.valueOf(i2) + "WordInfo_Word"));
                    wordItem.setRatioWH(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "WordInfo_RatioWH")));
                    wordItem.setInterval(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "WordInfo_Interval")));
                    wordItem.setFont(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "WordInfo_Font")));
                    wordItem.setFontType(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "WordInfo_FontType")));
                    wordItem.setId(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "id")));
                    wordItem.setItemTag(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "tag")));
                    if (props.getProperty("list" + String.valueOf(i2) + "bigkuo") == null) {
                        wordItem.setBigKuo(0);
                    } else {
                        wordItem.setBigKuo(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "bigkuo")));
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "biggao") == null) {
                        wordItem.setBigGao(0);
                    } else {
                        wordItem.setBigGao(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "biggao")));
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "isshang") == null || !props.getProperty("list" + String.valueOf(i2) + "isshang").equals("true")) {
                        wordItem.setShang(false);
                    } else {
                        wordItem.setShang(true);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "iszuo") == null || !props.getProperty("list" + String.valueOf(i2) + "iszuo").equals("true")) {
                        wordItem.setZuo(false);
                    } else {
                        wordItem.setZuo(true);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "jshang") != null) {
                        wordItem.setJShang(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jshang")));
                    } else {
                        wordItem.setJShang(0);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "jzuo") != null) {
                        wordItem.setJZuo(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jzuo")));
                    } else {
                        wordItem.setJZuo(0);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "fontname") != null) {
                        wordItem.setFontName(props.getProperty("list" + String.valueOf(i2) + "fontname"));
                    }
                    // WordInfo_fujianju has no null check, so unlike the optional flags above it
                    // must be present, or equals throws NullPointerException.
                    if (props.getProperty("list" + String.valueOf(i2) + "WordInfo_fujianju").equals("true")) {
                        wordItem.setFujianju(true);
                    } else {
                        wordItem.setFujianju(false);
                    }
                    // rxx and rx are read only in dot mode, and then both are required.
                    if (props.getProperty("list" + String.valueOf(i2) + "isDian") == null || !props.getProperty("list" + String.valueOf(i2) + "isDian").equals("true")) {
                        wordItem.setDotMode(false);
                        break;
                    } else {
                        wordItem.setDotMode(true);
                        wordItem.setRxx(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "rxx")));
                        wordItem.setRx(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "rx")));
                        break;
                    }
                case 1:
                    PicInfo picItem = (PicInfo) items.get(i2);
                    picItem.setPath(props.getProperty("list", String.valueOf(i2) + "path"));
                    picItem.setOneWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "OneWid")));
                    picItem.setOneHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "OneHt")));
                    picItem.setScale(Double.parseDouble(props.getProperty("list" + String.valueOf(i2) + "scale")));
                    break;
                case 2:
                case 3:
                    DateTimeInfo dateTimeInfoEntity = (DateTimeInfo) items.get(i2);
                    dateTimeInfoEntity.setOneWordHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_OneWordHeight")));
                    dateTimeInfoEntity.setOneWordWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_OneWordWidth")));
                    dateTimeInfoEntity.setWord(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Word"));
                    dateTimeInfoEntity.setRatioWH(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_RatioWH")));
                    dateTimeInfoEntity.setInterval(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Interval")));
                    dateTimeInfoEntity.setFont(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Font")));
                    dateTimeInfoEntity.setFontType(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_FontType")));
                    dateTimeInfoEntity.setId(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "id")));
                    dateTimeInfoEntity.setItemTag(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "tag")));
                    dateTimeInfoEntity.setDateType(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "dateType")));
                    // DateTimeInfo_fujianju is read here but tested further down. Like
                    // DateTimeInfo_isNeedDate and DateTimeInfo_isNeedTime, it has no null check
                    // and must be present.
                    String fuhao = props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_fujianju");
                    if (props.getProperty("list" + String.valueOf(i2) + "isshang") == null || !props.getProperty("list" + String.valueOf(i2) + "isshang").equals("true")) {
                        dateTimeInfoEntity.setShang(false);
                    } else {
                        dateTimeInfoEntity.setShang(true);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "fontname") != null) {
                        dateTimeInfoEntity.setFontName(props.getProperty("list" + String.valueOf(i2) + "fontname"));
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "iszuo") == null || !props.getProperty("list" + String.valueOf(i2) + "iszuo").equals("true")) {
                        dateTimeInfoEntity.setZuo(false);
                    } else {
                        dateTimeInfoEntity.setZuo(true);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "jshang") != null) {
                        dateTimeInfoEntity.setJShang(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jshang")));
                    } else {
                        dateTimeInfoEntity.setJShang(0);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "jzuo") != null) {
                        dateTimeInfoEntity.setJZuo(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jzuo")));
                    } else {
                        dateTimeInfoEntity.setJZuo(0);
                    }
                    if (fuhao.equals("true")) {
                        dateTimeInfoEntity.setFujianju(true);
                    } else {
                        dateTimeInfoEntity.setFujianju(false);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_isNeedDate").equals("true")) {
                        dateTimeInfoEntity.setNeedDate(true);
                    } else {
                        dateTimeInfoEntity.setNeedDate(false);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_isNeedTime").equals("true")) {
                        dateTimeInfoEntity.setNeedTime(true);
                    } else {
                        dateTimeInfoEntity.setNeedTime(false);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "isDian") == null || !props.getProperty("list" + String.valueOf(i2) + "isDian").equals("true")) {
                        dateTimeInfoEntity.setDotMode(false);
                    } else {
                        dateTimeInfoEntity.setDotMode(true);
                        dateTimeInfoEntity.setRxx(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "rxx")));
                        dateTimeInfoEntity.setRx(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "rx")));
                    }
                    // The separators and the three format strings are stored as read, so a missing
                    // key stores null.
                    dateTimeInfoEntity.setSeparatorYear(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_SeparatorYear"));
                    dateTimeInfoEntity.setSeparatorMonth(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_SeparatorMonth"));
                    dateTimeInfoEntity.setSeparatorDay(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_SeparatorDay"));
                    dateTimeInfoEntity.setSeparatorHour(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_SeparatorHour"));
                    dateTimeInfoEntity.setSeparatorMinute(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_SeparatorMinute"));
                    dateTimeInfoEntity.setSeparatorSecond(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_SeparatorSecond"));
                    dateTimeInfoEntity.setDatePosition(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_getDateposition")));
                    dateTimeInfoEntity.setTimePosition(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_getTimeposition")));
                    dateTimeInfoEntity.setFormat(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Format"));
                    dateTimeInfoEntity.setFormatDate(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_FormatDate"));
                    dateTimeInfoEntity.setFormatTime(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_FormatTime"));
                    dateTimeInfoEntity.setDeltaYear(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DeltaYear")));
                    dateTimeInfoEntity.setDeltaMonth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DeltaMonth")));
                    dateTimeInfoEntity.setDeltaDay(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DeltaDay")));
                    dateTimeInfoEntity.setDigitYear(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DigitYear")));
                    dateTimeInfoEntity.setDigitMonth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DigitMonth")));
                    dateTimeInfoEntity.setDigitDay(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DigitDay")));
                    dateTimeInfoEntity.setDigitHour(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DigitHour")));
                    dateTimeInfoEntity.setDigitMinute(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DigitMinute")));
                    dateTimeInfoEntity.setDigitSecond(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_DigitSecond")));
                    dateTimeInfoEntity.setTimeMode(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_TimeMode")));
                    dateTimeInfoEntity.setTheFormat(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Theformat")));
                    if (props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Isc") == null) {
                        dateTimeInfoEntity.setIsc(0);
                        break;
                    } else {
                        dateTimeInfoEntity.setIsc(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "DateTimeInfo_Isc")));
                        break;
                    }
                case 4:
                    SerialNumberInfo serialInfoEntity = (SerialNumberInfo) items.get(i2);
                    serialInfoEntity.setOneWordHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_OneWordHeight")));
                    serialInfoEntity.setOneWordWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_OneWordWidth")));
                    serialInfoEntity.setWord(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_Word"));
                    serialInfoEntity.setRatioWH(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_RatioWH")));
                    serialInfoEntity.setInterval(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_Interval")));
                    serialInfoEntity.setFont(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_Font")));
                    serialInfoEntity.setFontType(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_FontType")));
                    serialInfoEntity.setDigit(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_Digit")));
                    serialInfoEntity.setValueStart(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_ValueStart"));
                    serialInfoEntity.setValueEnd(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_ValueEnd"));
                    serialInfoEntity.setStep(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_Step")));
                    serialInfoEntity.setCirculationTime(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_CirculationTime")));
                    serialInfoEntity.setOneCirculationTime(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_oneCirculationTime")));
                    serialInfoEntity.setCirculationTime(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_CirculationTime")));
                    serialInfoEntity.setNumberType(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_numberType")));
                    // The stored Word is replaced right after it is read, with
                    // PaddingFormatter.pad(0, n). n comes from preference num_digits_1 (default 3)
                    // for numberType 0, otherwise from num_digits_2 (default 6).
                    if (Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_numberType")) == 0) {
                        serialInfoEntity.setWord(PaddingFormatter.pad(0, PrefsUtil.getIntOrDefault(MyApplication.getApp(), "num_digits_1", 3)));
                    } else {
                        serialInfoEntity.setWord(PaddingFormatter.pad(0, PrefsUtil.getIntOrDefault(MyApplication.getApp(), "num_digits_2", 6)));
                    }
                    // SerialNumberInfo_fujianju has no null check and must be present.
                    String fuhao2 = props.getProperty("list" + String.valueOf(i2) + "SerialNumberInfo_fujianju");
                    serialInfoEntity.setId(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "id")));
                    serialInfoEntity.setItemTag(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "tag")));
                    if (fuhao2.equals("true")) {
                        serialInfoEntity.setFujianju(true);
                    } else {
                        serialInfoEntity.setFujianju(false);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "isshang") == null || !props.getProperty("list" + String.valueOf(i2) + "isshang").equals("true")) {
                        serialInfoEntity.setShang(false);
                    } else {
                        serialInfoEntity.setShang(true);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "iszuo") == null || !props.getProperty("list" + String.valueOf(i2) + "iszuo").equals("true")) {
                        serialInfoEntity.setZuo(false);
                    } else {
                        serialInfoEntity.setZuo(true);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "fontname") != null) {
                        serialInfoEntity.setFontName(props.getProperty("list" + String.valueOf(i2) + "fontname"));
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "jshang") != null) {
                        serialInfoEntity.setJShang(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jshang")));
                    } else {
                        serialInfoEntity.setJShang(0);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "jzuo") != null) {
                        serialInfoEntity.setJZuo(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jzuo")));
                    } else {
                        serialInfoEntity.setJZuo(0);
                    }
                    if (props.getProperty("list" + String.valueOf(i2) + "isDian") == null || !props.getProperty("list" + String.valueOf(i2) + "isDian").equals("true")) {
                        serialInfoEntity.setDotMode(false);
                        break;
                    } else {
                        serialInfoEntity.setDotMode(true);
                        serialInfoEntity.setRxx(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "rxx")));
                        serialInfoEntity.setRx(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "rx")));
                        break;
                    }
                case 5:
                case 6:
                    CodePicInfo codePicInfoEntity = (CodePicInfo) items.get(i2);
                    codePicInfoEntity.setPath(props.getProperty("list" + String.valueOf(i2) + "CodePicInfo_CodeContent"));
                    codePicInfoEntity.setId(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "id")));
                    codePicInfoEntity.setItemTag(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "tag")));
                    // Barcodes also require codeMultiples; QR codes instead read pointbool and
                    // pointnum, both optional.
                    if (codePicInfoEntity.getType() == 5) {
                        codePicInfoEntity.setCodeMultiple(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "codeMultiples")));
                        if (props.getProperty("list" + String.valueOf(i2) + "isxian") == null) {
                            codePicInfoEntity.setShowText(false);
                        } else if (props.getProperty("list" + String.valueOf(i2) + "isxian").equals("true")) {
                            codePicInfoEntity.setShowText(true);
                        } else {
                            codePicInfoEntity.setShowText(false);
                        }
                    }
                    if (codePicInfoEntity.getType() == 6) {
                        if (props.getProperty("list" + String.valueOf(i2) + "pointbool") == null || !props.getProperty("list" + String.valueOf(i2) + "pointbool").equals("true")) {
                            codePicInfoEntity.setPointMode(false);
                        } else {
                            codePicInfoEntity.setPointMode(true);
                        }
                        if (props.getProperty("list" + String.valueOf(i2) + "pointnum") != null) {
                            codePicInfoEntity.setPointNum(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "pointnum")));
                        } else {
                            codePicInfoEntity.setPointNum(1);
                        }
                    }
                    // Content is "<code>-<width>-<height>", so "AB-12-200-80" gives code "AB-12"
                    // at 200 x 80: the width and height are the last two fields.
                    String codeContent = props.getProperty("list" + String.valueOf(i2) + "CodePicInfo_CodeContent");
                    // Fewer than two '-' makes widthAt -1, and substring then throws; both size
                    // fields must parse as floats.
                    int heightAt = codeContent.lastIndexOf('-');
                    int widthAt = codeContent.lastIndexOf('-', heightAt - 1);
                    codePicInfoEntity.setContent(codeContent.substring(0, widthAt));
                    codePicInfoEntity.setRealWidth(Float.parseFloat(codeContent.substring(widthAt + 1, heightAt)));
                    codePicInfoEntity.setRealHeight(Float.parseFloat(codeContent.substring(heightAt + 1)));
                    break;
                case 7:
                    SectionInfo barCodeInfo = (SectionInfo) items.get(i2);
                    barCodeInfo.setPath(props.getProperty("list", String.valueOf(i2) + "path"));
                    barCodeInfo.setOneWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "OneWid")));
                    barCodeInfo.setOneHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "OneHt")));
                    break;
            }
            // Keys common to every item follow. Each is required except Path and Path0to9, which
            // are stored as read.
            items.get(i2).setType(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "Type")));
            items.get(i2).setRealWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "RealWidthPX")));
            items.get(i2).setRealHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "RealHeightPX")));
            // Positions are scaled by MyApplication.fontScale here and again by the renderer's
            // scale in run. 100 with fontScale 1.5 and scale 1.0 ends at 150.
            items.get(i2).setRealLocX(((float) Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "RealLocXPX"))) * MyApplication.fontScale);
            items.get(i2).setRealLocY(((float) Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "RealLocYPX"))) * MyApplication.fontScale);
            items.get(i2).setPhoneWidth(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "PhoneWidthPX")));
            items.get(i2).setPhoneHeight(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "PhoneHeightPX")));
            items.get(i2).setPhoneLocX(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "PhoneLocXPX")));
            items.get(i2).setPhoneLocY(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "PhoneLocYPX")));
            items.get(i2).setPath(props.getProperty("list" + String.valueOf(i2) + "Path"));
            items.get(i2).setId(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "Id")));
            items.get(i2).setPath0to9(props.getProperty("list" + String.valueOf(i2) + "Path0to9"));
            items.get(i2).setDirection(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "Direction")));
            items.get(i2).setJiancu(Integer.parseInt(props.getProperty("list" + String.valueOf(i2) + "jiancu")));
            // Every item gets a fresh InfoFlag with value 7.
            InfoFlag attribute = new InfoFlag();
            attribute.setValue(7);
            items.get(i2).setFlag(attribute);
        }
        return items;
    }

    /**
     * Scales both axes by factor without filtering; a null source returns null. createBitmap may
     * hand back the source itself, so the source is recycled only when a new bitmap came back, and
     * callers must not touch it afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap source, float factor) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(factor, factor);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
        if (!bitmap.equals(source)) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * Cuts a glyph bitmap to its ink box plus a margin, and records the box's top and bottom rows
     * in topOffset and bottomOffset for renderGlyphBitmaps.
     */
    public Bitmap cropToContent(Bitmap img) {
        byte[][] whiteBoard = new byte[img.getHeight()][img.getWidth()];
        int[] pixels = new int[(img.getWidth() * img.getHeight())];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < img.getHeight(); i++) {
            for (int j = 0; j < img.getWidth(); j++) {
                int pos = (i * img.getWidth()) + j;
                // Alpha of 1 or less is blank. Above that the ARGB sum already exceeds 1, so any
                // pixel with alpha 2 or more counts as ink.
                if (((pixels[pos] >> 24) & 255) <= 1) {
                    whiteBoard[i][j] = 0;
                } else {
                    int pix = pixels[pos];
                    if (((pix >> 24) & 255) + ((pix >> 16) & 255) + ((pix >> 8) & 255) + (pix & 255) > 1) {
                        whiteBoard[i][j] = 1;
                    }
                }
            }
        }
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        // The margin is width / 80, so an 80-pixel bitmap adds 1 pixel to the crop width and
        // height. A zero-width box gets 2, and a single-point or empty box gets half the bitmap
        // height.
        int oft = img.getWidth() / 80;
        for (int k = 0; k < whiteBoard.length; k++) {
            for (int m = 0; m < whiteBoard[0].length; m++) {
                if (whiteBoard[k][m] == 1) {
                    // Zero doubles as unset for the box, so the first ink pixel seeds x, width, y
                    // and height, and later pixels only widen it.
                    if (x == 0 && width == 0) {
                        width = m;
                        x = width;
                    }
                    if (y == 0 && height == 0) {
                        height = k;
                        y = height;
                    }
                    if (x > m) {
                        x = m;
                    }
                    if (width < m) {
                        width = m;
                    }
                    if (y > k) {
                        y = k;
                    }
                    if (height < k) {
                        height = k;
                    }
                }
            }
        }
        int w2 = width - x;
        if (w2 == 0) {
            oft = 2;
        }
        int h = height - y;
        if (w2 == 0 && h == 0) {
            oft = img.getHeight() / 2;
        }
        topOffset = y;
        bottomOffset = height;
        // Worked: an 80 x 80 bitmap with ink in columns 30 to 50 and rows 20 to 60 is cropped at
        // (30, 20) to 21 x 41. The rectangle must lie inside the bitmap or createBitmap throws.
        return Bitmap.createBitmap(img, x, y, w2 + oft, h + oft, null, false);
    }

    /**
     * Builds the glyph table for serial and date items. The ten digits plus separator are drawn at
     * wordHeight, rotated by the item's direction, cropped to one common box, centred into
     * wordHeight, shifted down by |originalY| % 8 rows and packed with packBitRows. The result
     * holds 10 glyphs when separator is "#", else 11.
     */
    public byte[] renderCharacters(int wordHeight, int interval, int imgFormat, PrintItem wordInfoEntity, String separator) {
        // Eleven glyph texts; index 10 is the separator, which the "#" case leaves out of the
        // result.
        String[] numberToRender = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", separator};
        List<byte[]> pxBuffers = new ArrayList<byte[]>();
        // The offsets that layoutGlyphBitmaps computes go into a throwaway list; only the bitmaps
        // are kept.
        List<Bitmap> bitmaps = layoutGlyphBitmaps(numberToRender, wordHeight, wordInfoEntity, new ArrayList<Integer>(), 0);
        // Reset so that the bounds below cover only this table's glyphs, not text measured earlier
        // on this renderer.
        this.minX = 0;
        this.maxX = 0;
        this.minY = 0;
        this.maxY = 0;
        this.padding = 0;
        List<Bitmap> corpBitmaps = new ArrayList<Bitmap>();
        // Glyphs are rotated by the item's direction before measuring, so the common box and the
        // centring in toPrintMatrix work on the turned shapes.
        for (Bitmap img : bitmaps) {
            corpBitmaps.add(rotateBitmap(img, wordInfoEntity.getDirection()));
        }
        // common bounds over all glyphs so every digit gets the same cell
        for (Bitmap bm : corpBitmaps) {
            measureBounds(bm, -1);
        }
        DebugLog.e((this.maxX - this.minX) + "");
        DebugLog.e((this.maxY - this.minY) + "");
        for (Bitmap bm2 : corpBitmaps) {
            List<Bitmap> block = new ArrayList<Bitmap>();
            block.add(bm2);
            DebugLog.e("w:" + bm2.getWidth() + "h:" + bm2.getHeight());
            // Each glyph is cut to the common box, centred across paperWidth (the wordHeight
            // argument here), then packed; imgFormat is passed through to cropToBounds.
            byte[][] Px = toPrintMatrix(cropToBounds(bm2, imgFormat), wordHeight, wordInfoEntity.getDirection());
            // Every glyph is shifted down by |originalY| % 8 blank rows, so originalY 13 gives 5
            // and a 24-row glyph becomes 29 rows. Rows 0 to dy-1 keep the zero rows that new
            // allocated, and the rows from dy on share Px's row arrays.
            int dy = Math.abs((int) (wordInfoEntity.getOriginalY())) % 8;
            byte[][] tmp = new byte[Px.length + dy][Px[0].length];
            System.arraycopy(Px, 0, tmp, dy, Px.length);
            pxBuffers.add(ByteUtils.packBitRows(tmp));
        }
        if ("#".equals(separator)) {
            return CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(pxBuffers.get(0), pxBuffers.get(1)), pxBuffers.get(2)), pxBuffers.get(3)), pxBuffers.get(4)), pxBuffers.get(5)), pxBuffers.get(6)), pxBuffers.get(7)), pxBuffers.get(8)), pxBuffers.get(9));
        }
        return CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(CommonUtil.concat(pxBuffers.get(0), pxBuffers.get(1)), pxBuffers.get(2)), pxBuffers.get(3)), pxBuffers.get(4)), pxBuffers.get(5)), pxBuffers.get(6)), pxBuffers.get(7)), pxBuffers.get(8)), pxBuffers.get(9)), pxBuffers.get(10));
    }

    /**
     * Cuts a bitmap to the box held in minX, minY, maxX and maxY plus padding, which is the same
     * rectangle for every glyph of a table. measureBounds must have covered these glyphs first.
     */
    public Bitmap cropToBounds(Bitmap img, int gaogao) {
        int[] pixels = new int[(img.getWidth() * img.getHeight())];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        int left = this.minX;
        int top = this.minY;
        int cropWidth = this.maxX - left;
        int extra = this.padding;
        // The crop is maxX - minX plus padding wide and maxY - minY plus padding tall. Bounds
        // 3..17 by 2..26 with padding 0 give a 14 x 24 crop at (3, 2).
        return Bitmap.createBitmap(img, left, top, cropWidth + extra, this.maxY - top + extra, null, false);
    }

    /**
     * Grows the shared ink box with one bitmap's ink pixels, using the same ink test as
     * toPrintMatrix. With i from 0 to 2 it also records the box's current top and bottom in
     * glyphTops and glyphBottoms.
     */
    public void measureBounds(Bitmap img, int i) {
        byte[][] whiteboard = new byte[img.getHeight()][img.getWidth()];
        int[] pixels = new int[(img.getWidth() * img.getHeight())];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int j = 0; j < img.getHeight(); j++) {
            for (int k = 0; k < img.getWidth(); k++) {
                int pos = (j * img.getWidth()) + k;
                if ((pixels[pos] & 16777215) < 100) {
                    int pix = pixels[pos];
                    if (((pix >> 24) & 255) + ((pix >> 16) & 255) + ((pix >> 8) & 255) + (pix & 255) > 50) {
                        whiteboard[j][k] = 1;
                    }
                }
            }
        }
        // bounds accumulate in the fields across calls until they are reset
        for (int a = 0; a < whiteboard.length; a++) {
            for (int b = 0; b < whiteboard[0].length; b++) {
                if (whiteboard[a][b] == 1) {
                    if (this.minX == 0 && this.maxX == 0) {
                        this.minX = b;
                        this.maxX = b;
                    }
                    if (this.minY == 0 && this.maxY == 0) {
                        this.minY = a;
                        this.maxY = a;
                    }
                    if (this.minX > b) {
                        this.minX = b;
                    }
                    if (this.maxX < b) {
                        this.maxX = b;
                    }
                    if (this.minY > a) {
                        this.minY = a;
                    }
                    if (this.maxY < a) {
                        this.maxY = a;
                    }
                }
            }
        }
        // A box with no extent on either axis, as with no ink, sets padding to half this bitmap's
        // height so the later crop is not empty. Only callers reset padding.
        if (this.maxX - this.minX == 0 && this.maxY - this.minY == 0) {
            this.padding = img.getHeight() / 2;
        }
        // i must be -1 or 0 to 2, because the arrays hold three entries.
        if (i != -1) {
            this.glyphTops[i] = this.minY;
            this.glyphBottoms[i] = this.maxY;
        }
    }

    /**
     * Draws each text centred on a square bitmap of twice wordHeight in the chosen typeface and
     * appends a per-text vertical offset to yarr. Unlike renderGlyphBitmaps it does not crop, and
     * element must be a WordInfo for the cast below.
     */
    public List<Bitmap> layoutGlyphBitmaps(String[] texts, int wordHeight, PrintItem element, List<Integer> yarr, int gao) {
        List<Bitmap> newGlyphBitmaps = new ArrayList<Bitmap>();
        Typeface tf = Typeface.defaultFromStyle(TextStyles.toTypefaceStyle(this.orientation));
        // Fonts 1 to 5 use the FontConfig typefaces once FontConfig.loaded is set; otherwise
        // the default typeface stays.
        if (this.customFont) {
            int i = this.fontType;
            if (i == 1) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.firstFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i == 2) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.secondFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i == 3) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.thirdFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i == 4) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.fourthFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i == 5 && FontConfig.loaded) {
                tf = Typeface.create(FontConfig.fifthFont, TextStyles.toTypefaceStyle(this.orientation));
            }
            int i2 = this.fontType;
            // Font numbers 0 to 5 stop here. Any other number looks for a font file, but only when
            // fontType is positive and the item names a font.
            if (!(i2 == 0 || ((i2 == 1) | (i2 == 2)) || i2 == 3 || i2 == 4 || i2 == 5)) {
                // other fonts come from font files in the Inkjet folder
                String fontName = FontNames.getFileName(i2);
                if (this.fontType > 0 && element.getFontName() != null) {
                    // listFiles returns null if the Inkjet folder is missing, and the loop then
                    // throws. The first ttf, TTF, otf or ttc file whose name contains the item's
                    // font name wins; otherwise FontNames supplies the name, and a file that does
                    // not exist leaves the default typeface.
                    for (File F : new File(Environment.getExternalStorageDirectory(), "/Inkjet").listFiles()) {
                        if ((F.getName().endsWith("ttf") || F.getName().endsWith("TTF") || F.getName().endsWith("otf") || F.getName().endsWith("ttc")) && F.getName().contains(element.getFontName())) {
                            fontName = F.getName();
                            break;
                        }
                    }
                    File fontfile = new File(Environment.getExternalStorageDirectory(), "/Inkjet/" + fontName);
                    if (fontfile.exists()) {
                        tf = Typeface.create(Typeface.createFromFile(fontfile), TextStyles.toTypefaceStyle(this.orientation));
                    }
                }
            }
        }
        for (String text : texts) {
            // Each text is drawn centred at x = wordHeight with its baseline near y = wordHeight,
            // which leaves room on every side.
            Bitmap bitmap = Bitmap.createBitmap(wordHeight * 2, wordHeight * 2, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            char[] twc = text.toCharArray();
            paint.setTextSize((float) wordHeight);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(tf);
            paint.setColor(Color.argb(255, 0, 0, 0));
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            int oft;
            // Offset by first character, with Java's truncating division. For descent 10, 'g' gets
            // -3 and then +8 from the lowercase rule below, giving 5; 'b' gets 5 + 8 = 13 and 'j'
            // gets 8. 'A' gets 12 from the uppercase rule, which replaces the value rather than
            // adding to it.
            if (twc[0] == 'y' || twc[0] == 'g' || twc[0] == 'p' || twc[0] == 'q') {
                int descent = fontMetrics.descent;
                oft = -descent / 3;
            } else if (twc[0] == 'b' || twc[0] == 'd' || twc[0] == 'f' || twc[0] == 'h' || twc[0] == 'l' || twc[0] == 'k') {
                oft = fontMetrics.descent / 2;
            } else if (twc[0] == 'i') {
                oft = fontMetrics.descent / 2;
            } else if (twc[0] == 'j') {
                oft = 0;
            } else if (twc[0] == '，' || twc[0] == '.' || twc[0] == '、' || twc[0] == '。' || twc[0] == ',') {
                oft = -fontMetrics.descent;
            } else {
                oft = 0;
            }
            if (twc[0] >= 'A' && twc[0] <= 'Z') {
                oft = (fontMetrics.descent / 5) + 10;
            }
            if (twc[0] >= 'a' && twc[0] <= 'z') {
                oft += (-fontMetrics.descent / 5) + 10;
            }
            // Text whose bounds are more than 4 pixels taller than wordHeight is set to three
            // quarters of the size. Height 40 with bounds from -38 to 10 is 48 tall, so the size
            // becomes 30.
            if ((rect.top < 0 ? rect.bottom - rect.top : rect.bottom + rect.top) - wordHeight > 4) {
                paint.setTextSize((float) (wordHeight - (wordHeight / 4)));
                paint.getTextBounds(text, 0, text.length(), rect);
            }
            // yarr gets one entry per text, in order.
            yarr.add(Integer.valueOf(oft));
            int w2 = rect.left + rect.right;
            // When the orientation field is 1 or 3 and the text is wider than wordHeight, the
            // bitmap becomes rect.left + rect.right wide and wordHeight tall instead.
            if ((this.orientation == 1 || this.orientation == 3) && w2 > wordHeight) {
                bitmap = Bitmap.createBitmap(w2, wordHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.drawColor(Color.argb(0, 0, 0, 0));
            WordInfo wordInfoEntity = (WordInfo) element;
            // jiancu scales the text size: 20 gives 1.2 x wordHeight and -10 gives 0.9.
            float jiancu = (wordInfoEntity.getJiancu() / 100.0f) + 1.0f;
            if (jiancu != 1.0f) {
                paint.setTextSize(((float) wordHeight) * jiancu);
                paint.getTextBounds(text, 0, text.length(), rect);
            }
            canvas.drawText(text, (float) wordHeight, ((float) wordHeight) + wordInfoEntity.getBaselineOffset(), paint);
            if (element.getType() == 0) {
                try {
                    // Only type-0 items can be mirrored; the flip is horizontal, across the
                    // bitmap's full width.
                    if (wordInfoEntity.isMirrored()) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(-1.0f, 1.0f);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    newGlyphBitmaps.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    newGlyphBitmaps.add(bitmap);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return newGlyphBitmaps;
    }

    /**
     * Renders each text of a word item to a cropped glyph bitmap and writes its vertical offset
     * into yarr, one per text, measured against the reference glyphs E, a and i. combineBitmaps
     * consumes both lists.
     */
    public List<Bitmap> renderGlyphBitmaps(String[] texts, int wordHeight, PrintItem wordInfoEntity, List<Integer> yarr) {
        // measure the reference glyphs E, a and i for vertical alignment
        String[] renderlist = {"E", "a", "i"};
        List<Bitmap> bm = layoutGlyphBitmaps(renderlist, wordHeight, wordInfoEntity, new ArrayList<Integer>(), 0);
        // minY and maxY are reset before each reference glyph, so each gets its own vertical
        // bounds in glyphTops and glyphBottoms. minX and maxX are not reset and keep growing.
        int i = 0;
        for (Bitmap img : bm) {
            this.minY = 0;
            this.maxY = 0;
            measureBounds(img, i);
            i++;
        }
        List<Bitmap> newGlyphBitmaps = new ArrayList<Bitmap>();
        // The typeface choice repeats layoutGlyphBitmaps exactly, from the same fields.
        Typeface tf = Typeface.defaultFromStyle(TextStyles.toTypefaceStyle(this.orientation));
        if (this.customFont) {
            int i2 = this.fontType;
            if (i2 == 1) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.firstFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i2 == 2) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.secondFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i2 == 3) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.thirdFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i2 == 4) {
                if (FontConfig.loaded) {
                    tf = Typeface.create(FontConfig.fourthFont, TextStyles.toTypefaceStyle(this.orientation));
                }
            } else if (i2 == 5 && FontConfig.loaded) {
                tf = Typeface.create(FontConfig.fifthFont, TextStyles.toTypefaceStyle(this.orientation));
            }
            int i3 = this.fontType;
            if (!(i3 == 0 || ((i3 == 1) | (i3 == 2)) || i3 == 3 || i3 == 4 || i3 == 5)) {
                String fontName = FontNames.getFileName(i3);
                if (this.fontType > 0 && wordInfoEntity.getFontName() != null) {
                    for (File F : new File(Environment.getExternalStorageDirectory(), "/Inkjet").listFiles()) {
                        if ((F.getName().endsWith("ttf") || F.getName().endsWith("TTF") || F.getName().endsWith("otf") || F.getName().endsWith("ttc")) && F.getName().contains(wordInfoEntity.getFontName())) {
                            fontName = F.getName();
                            break;
                        }
                    }
                    File fontfile = new File(Environment.getExternalStorageDirectory(), "/Inkjet/" + fontName);
                    if (fontfile.exists()) {
                        tf = Typeface.create(Typeface.createFromFile(fontfile), TextStyles.toTypefaceStyle(this.orientation));
                    }
                }
            }
        }
        for (String text : texts) {
            Bitmap bitmap = Bitmap.createBitmap(wordHeight * 2, wordHeight * 2, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            char[] twc = text.toCharArray();
            paint.setTextSize((float) wordHeight);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(tf);
            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.getFontMetricsInt();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            // A space is drawn on a square of half wordHeight instead of the usual bitmap.
            if (twc[0] == ' ') {
                int half = wordHeight / 2;
                bitmap = Bitmap.createBitmap(half, half, Bitmap.Config.ARGB_8888);
            }
            if ((rect.top < 0 ? rect.bottom - rect.top : rect.bottom + rect.top) - wordHeight > 4) {
                paint.setTextSize((float) (wordHeight - (wordHeight / 4)));
                paint.getTextBounds(text, 0, text.length(), rect);
            }
            int w2 = rect.left + rect.right;
            if ((this.orientation == 1 || this.orientation == 3) && w2 > wordHeight) {
                bitmap = Bitmap.createBitmap(w2, wordHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.drawColor(Color.argb(0, 0, 0, 0));
            WordInfo wordInfoEntity2 = (WordInfo) wordInfoEntity;
            float jiancu = (wordInfoEntity2.getJiancu() / 100.0f) + 1.0f;
            if (jiancu != 1.0f) {
                paint.setTextSize(((float) wordHeight) * jiancu);
                paint.getTextBounds(text, 0, text.length(), rect);
            }
            canvas.drawText(text, (float) wordHeight, ((float) wordHeight) + wordInfoEntity2.getBaselineOffset(), paint);
            if (wordInfoEntity.getType() == 0) {
                try {
                    // Cropping sets topOffset and bottomOffset, which the offset below reads. For
                    // other item types those fields keep the values from an earlier crop.
                    Bitmap bitmap2 = cropToContent(bitmap);
                    if (wordInfoEntity2.isMirrored()) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(-1.0f, 1.0f);
                        bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
                    }
                    newGlyphBitmaps.add(bitmap2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    newGlyphBitmaps.add(bitmap);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // vertical offset relative to the height of the reference glyph E
            int capHeight = this.glyphBottoms[0] - this.glyphTops[0];
            int glyphHeight = bottomOffset - topOffset;
            int oft;
            if (twc[0] >= 'a' && twc[0] <= 'z') {
                if (twc[0] == 'y' || twc[0] == 'g' || twc[0] == 'p' || twc[0] == 'q') {
                    // Descenders are placed using the E height, twice the a height and their own
                    // height: E 30, a 20 and a 28-row 'g' give (30 - 40 + 28) / 2 = 9. Other
                    // lowercase letters and the listed punctuation use (E - own) / 2, so a 20-row
                    // 'a' gets 5; everything else gets 0.
                    oft = (capHeight - (this.glyphBottoms[1] - this.glyphTops[1]) * 2 + glyphHeight) / 2;
                } else if (twc[0] == 'j') {
                    oft = (capHeight - (this.glyphBottoms[2] - this.glyphTops[2]) * 2 + glyphHeight) / 2;
                } else {
                    oft = (capHeight - glyphHeight) / 2;
                }
            } else if (twc[0] == '，' || twc[0] == '.' || twc[0] == '、' || twc[0] == '。' || twc[0] == ',') {
                oft = (capHeight - glyphHeight) / 2;
            } else {
                oft = 0;
            }
            // One offset per text, in input order, matching the bitmaps that combineBitmaps
            // receives.
            yarr.add(Integer.valueOf(oft));
        }
        return newGlyphBitmaps;
    }
}
