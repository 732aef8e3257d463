/*
 * Renders one print item onto a view according to its type code: types 0, 2, 3 and 4 become rows
 * of per-character bitmaps, type 1 a scaled picture thresholded to black and transparent, types 5
 * and 6 a barcode or QR bitmap from CodeBitmapFactory, and type 7 a bundled icon. After setInfo,
 * applyScale turns the item's sizes into pixel fields and layout params, and for text types calls
 * updateLayout, which sets the font fields and fills wordBitmaps and wordOffsets through
 * renderWords. onDraw then reads those fields, rotating the canvas by the item's direction times
 * 90 degrees. measureBounds and cropToContent leave their results in shared fields that
 * renderWords reads right after each call.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.print.text.FontNames;
import app.core.print.text.TextStyles;
import app.core.print.util.FontConfig;
import lib.util.CodeBitmapFactory;

import com.obbevo.baselib.R;
import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SectionInfo;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝图渲染
 */
public class FreedonDrawImageView extends AppCompatImageView {
    public static boolean debugMode = false;
    public boolean preview = false;
    /**
     * Static, so every instance shares it; every item length is multiplied by it, then by zoom and
     * ratio, before it becomes a pixel size.
     */
    public static double scale = 3;
    public PrintItem info;
    /**
     * Characters of a text item, one bitmap per entry; renderWords reads the first char of each,
     * so entries must be non-empty.
     */
    public String[] words;
    /**
     * Cell size in pixels set by applyScale; for text types textSize is given the same value as
     * oneWordHeight.
     */
    public int oneWordWidth;
    public int oneWordHeight;
    /**
     * Decoded picture for type 1 or the icon for type 7; onDraw replaces it with its scaled copy.
     */
    public Bitmap sourceBitmap;
    public int textSize;
    /**
     * ratio and zoom are kept from the last applyScale call; onDraw reuses them for picture, code
     * and icon sizes.
     */
    public double ratio;
    /**
     * Set by updateLayout from the item: useCustomFont is true only for types 0, 2, 3 and 4, and
     * fontIndex and fontStyle then drive the typeface choice in renderWords and renderGlyphs.
     */
    public boolean useCustomFont;
    public int fontIndex;
    public int fontStyle;
    public int wordSpacing;
    public float zoom;
    /**
     * Text encoded by the code bitmap for types 5 and 6.
     */
    public String codeContent;
    public Bitmap renderedBitmap;
    /**
     * Union box of dark pixels found by measureBounds. The fields are not reset there, so each
     * call widens the box; renderWords zeroes them before a pass, and cropToBounds cuts with this
     * box.
     */
    public int boundLeft = 0;
    public int boundRight = 0;
    /**
     * Top and bottom rows per reference glyph: index 0 holds E, 1 holds a and 2 holds i, as
     * measured in renderWords for type 0.
     */
    public int tops[] = new int[3];
    public int bottoms[] = new int[3];
    public int boundTop = 0;
    public int boundBottom = 0;
    /**
     * Padding added on the right and bottom in cropToBounds; set to half a bitmap's height only
     * when the measured box collapses to one point.
     */
    public int fallbackHeight = 0;
    /**
     * Parallel lists built by updateLayout: the bitmap and the vertical shift for each drawn word,
     * read by the same index in drawWords.
     */
    public List<Bitmap> wordBitmaps;
    public List<Integer> wordOffsets;
    /**
     * Ink rows found by the last cropToContent call, before padding.
     */
    public int cropTop = 0;
    public int cropBottom = 0;
    /**
     * One-shot flag: the next onDraw clears the whole canvas, resets the flag and draws nothing
     * else.
     */
    public boolean needsClear = false;

    /**
     * Keeps the preview flag, which makes type 7 skip sizing and drawing; other fields get the
     * same empty defaults as the attribute constructors.
     */
    public FreedonDrawImageView(Context context, boolean preview) {
        super(context);
        this.preview = preview;
        oneWordWidth = 0;
        oneWordHeight = 0;
        wordSpacing = 0;
        textSize = 0;
        words = new String[]{""};
        wordBitmaps = new ArrayList<>();
        wordOffsets = new ArrayList<>();
    }

    /**
     * Returns a bitmap for a drawable resource. A BitmapDrawable hands back its own bitmap; a
     * vector is rasterized once at its intrinsic size; any other drawable type throws
     * IllegalArgumentException, which applyScale does not catch.
     */
    public static Bitmap loadBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if ((drawable instanceof VectorDrawableCompat) || (drawable instanceof VectorDrawable)) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
        return bitmap;
    }

    /**
     * Cuts a glyph bitmap down to its inked area plus padding. A pixel counts as ink when its
     * alpha byte is above 1; the scan keeps the min and max row and column of ink. Padding is
     * width / 80, added on the right and bottom only. Example: a 200 px wide bitmap with ink in
     * columns 10 to 40 and rows 5 to 30 gets padding 2 and becomes a 32 by 27 bitmap starting at
     * (10, 5).
     */
    public Bitmap cropToContent(Bitmap bitmap) {
        byte[][] array = new byte[bitmap.getHeight()][bitmap.getWidth()];
        int[] array1 = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(array1, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        //转换成二维图形
        for (int i = 0, height = bitmap.getHeight(); i < height; i++) {
            for (int j = 0, width = bitmap.getWidth(); j < width; j++) {
                int value = i * width + j;
                if (((array1[value] >> 24) & 0xff) > 1) {
                    if (((array1[value] >> 24 & 0xff) + (array1[value] >> 16 & 0xff) + (array1[value] >> 8 & 0xff) + (array1[value] & 0xff )) > 1) {
                        array[i][j] = 1;
                    }
                }
            }
        }
        int padding = (bitmap.getWidth() / 80);
        int colMax = 0;
        int colMin = 0;
        int rowMax = 0;
        int rowMin = 0;
        // x walks rows and y walks columns, so the col values come from y.
        for (int x = 0; x < array.length; x++) {
            for (int y = 0; y < array[0].length; y++) {
                if (array[x][y] == 1) {
                    // Both values at 0 mean no ink seen yet, so the first hit seeds min and max
                    // together.
                    if (colMin == 0 && colMax == 0) {
                        colMin = y;
                        colMax = y;
                    }
                    if (rowMin == 0 && rowMax == 0) {
                        rowMin = x;
                        rowMax = x;
                    }
                    if (colMin > y) {
                        colMin = y;
                    }
                    if (colMax < y) {
                        colMax = y;
                    }
                    if (rowMin > x) {
                        rowMin = x;
                    }
                    if (rowMax < x) {
                        rowMax = x;
                    }
                }
            }
        }
        // A box of one point, which is also what a blank bitmap leaves, gets half the bitmap
        // height as padding so createBitmap gets a size above zero. Example: a blank 20 by 20
        // space bitmap becomes a 10 by 10 transparent cell at (0, 0).
        if((colMax - colMin) == 0 && (rowMax - rowMin) == 0 ){
            padding = bitmap.getHeight() / 2;
        }
        // renderWords reads these right after this call to shift the glyph vertically.
        cropTop = rowMin;
        cropBottom = rowMax;
        return Bitmap.createBitmap(bitmap, colMin, rowMin, (colMax - colMin + padding), (rowMax - rowMin + padding), null, false);
    }

    /**
     * Widens the shared bound fields to include every dark, visible pixel of the bitmap, and when
     * index is not -1 records the resulting top and bottom in tops and bottoms. Callers reset the
     * fields they want measured fresh before calling.
     */
    public void measureBounds(Bitmap bitmap, int index) {
        byte[][] array = new byte[bitmap.getHeight()][bitmap.getWidth()];
        int[] array1 = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(array1, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        //转换成二维图形
        for (int i = 0, height = bitmap.getHeight(); i < height; i++)
            for (int j = 0, width = bitmap.getWidth(); j < width; j++) {
                int value = i * width + j;
                // Low 24 bits below 100 means red and green are 0 and blue is under 100; the sum
                // test then needs alpha plus blue above 50, so faint anti-aliased edges are left
                // out. renderGlyphs draws in opaque black so its glyphs pass this test.
                if ((array1[value] & 0x00FFFFFF) < 100) {
                    if (((array1[value] >> 24 & 0xff) + (array1[value] >> 16 & 0xff) + (array1[value] >> 8 & 0xff) + (array1[value] & 0xff )) > 50) {
                        array[i][j] = 1;
                    }
                }
            }
        //寻找最左、最上、最右、最下的黑色像素点
        for (int x = 0; x < array.length; x++)
            for (int y = 0; y < array[0].length; y++)
                if (array[x][y] == 1) {
                    // The zero pair marks no hit yet, as in cropToContent.
                    if (boundLeft == 0 && boundRight == 0) {
                        boundLeft = y;
                        boundRight = y;
                    }
                    if (boundTop == 0 && boundBottom == 0) {
                        boundTop = x;
                        boundBottom = x;
                    }
                    if (boundLeft > y)
                        boundLeft = y;
                    if (boundRight < y)
                        boundRight = y;
                    if (boundTop > x)
                        boundTop = x;
                    if (boundBottom < x)
                        boundBottom = x;
                }
        // Only the digit pass in renderWords resets fallbackHeight to 0, so once set it stays for
        // later calls.
        if ((boundRight - boundLeft) == 0 && (boundBottom - boundTop) == 0) {
            fallbackHeight = bitmap.getHeight() / 2;
        }
        // -1 is passed by the digit pass, which wants only the union box.
        if (index != -1) {
            tops[index] = boundTop;
            bottoms[index] = boundBottom;
        }

    }

    /**
     * Cuts every glyph of a non-type-0 item with the same measured box, so all cells share one
     * size and the same vertical placement. Example: bounds 4 to 30 across and 6 to 34 down with
     * no fallback give a 26 by 28 bitmap starting at (4, 6).
     */
    public Bitmap cropToBounds(Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap, boundLeft, boundTop, (boundRight - boundLeft + fallbackHeight), (boundBottom - boundTop + fallbackHeight), null, false);
    }

    /**
     * Renders each word as its own bitmap in two phases. First it measures reference glyphs drawn
     * by renderGlyphs: for types other than 0 the union box of digits, dash and slash, used later
     * as a common crop; for type 0 the heights of E, a and i, used to place each glyph vertically.
     * It then resolves the typeface, draws each word, crops it, appends its vertical shift to
     * wordOffsets and flips it when the item is mirrored.
     */
    public final List<Bitmap> renderWords(int fontSize, String[] words, int letterGap, PrintItem info) {
        if (info.getType() != 0) {
            // renderGlyphs appends to the list it is given, so a fresh list here and in the type 0
            // pass keeps wordOffsets free of the measuring glyphs.
            List<Bitmap> list = renderGlyphs(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "-", "/"}, fontSize, info, new ArrayList<>(), 0);
            // Resetting before the loop lets the box grow across all twelve glyphs.
            boundLeft = 0;
            boundRight = 0;
            boundTop = 0;
            boundBottom = 0;
            fallbackHeight = 0;
            for (Bitmap bitmap : list) {
                measureBounds(bitmap, -1);
            }
        } else {
            int idx = 0;
            List<Bitmap> list = renderGlyphs(new String[]{"E", "a", "i"}, fontSize, info, new ArrayList<>(), 0);
            for (Bitmap bitmap : list) {
                // Top and bottom are zeroed for each glyph so each index holds that glyph's own
                // rows; left and right keep growing.
                boundTop = 0;
                boundBottom = 0;
                measureBounds(bitmap, idx);
                idx++;
            }
        }
        Bitmap result;
        List<Bitmap> bitmaps = new ArrayList<>();
        Typeface font;
        // The default typeface in the item's style stays unless a custom font step below finds
        // one.
        font = Typeface.defaultFromStyle(TextStyles.toTypefaceStyle(fontStyle));
        if (useCustomFont) {
            // Indexes 1 to 5 use fonts held by FontConfig, and only once it reports them loaded.
            if (fontIndex == 1) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.firstFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 2) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.secondFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 3) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.thirdFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 4) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.fourthFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 5) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.fifthFont, TextStyles.toTypefaceStyle(fontStyle));
            }
            // Any other positive index first tries the file name FontNames gives, under the Inkjet
            // folder of external storage, and loads it only if the file exists.
            if (fontIndex > 0 && fontIndex != 1 && fontIndex != 2 && fontIndex != 3 && fontIndex != 4 && fontIndex != 5) {
                String fontfamily = FontNames.getFileName(fontIndex);
                if (fontIndex >= 0) {
                    File file = new File(Environment.getExternalStorageDirectory(), "/Inkjet/" + fontfamily);
                    if (file.exists() && fontfamily != null && !fontfamily.equals("")) {
                        Typeface tt = Typeface.createFromFile(file);
                        font = Typeface.create(tt, TextStyles.toTypefaceStyle(fontStyle));
                    }
                }
                // This name match runs after the FontNames lookup, so it wins. The match strips a
                // four-character extension from each file name and checks whether the rest
                // contains the item's font name; shorter names are skipped.
                if (fontIndex > 0 && info.getFontName() != null) {
                    File[] fonts = new File(android.os.Environment.getExternalStorageDirectory(), "/Inkjet").listFiles();
                    String fontFileName = null;
                    if (fonts != null) {
                        for (File fontName : fonts) {
                            if (fontName.getName().length() >= 4 && fontName.getName().substring(0, fontName.getName().length() - 4).contains(info.getFontName())) {
                                fontFileName = fontName.getName();
                                break;
                            }
                        }
                    }
                    // If the built path does not exist, the typeface from the earlier steps is
                    // kept.
                    File file = new File(android.os.Environment.getExternalStorageDirectory(), "/Inkjet/" + fontFileName);
                    if (file.exists()) {
                        Typeface tt = Typeface.createFromFile(file);
                        font = Typeface.create(tt, TextStyles.toTypefaceStyle(fontStyle));
                    }
                }
            }
        }
        // Each word gets a canvas twice the font size square and is drawn centered on x = fontSize
        // with its baseline at fontSize plus the item's baseline offset, so glyphs of normal width
        // stay inside before cropping.
        for (String word : words) {
            Paint textPaint = new Paint();
            // c[0] and word.charAt(0) below run outside the try, so an empty word throws out of
            // the whole method.
            char c[] = word.toCharArray();
            Bitmap bitmap = Bitmap.createBitmap(2 * fontSize, 2 * fontSize, Bitmap.Config.ARGB_8888);
            textPaint.setTextSize((float) fontSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(font);
            textPaint.setAntiAlias(true);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            Rect rect = new Rect();
            textPaint.getTextBounds(word, 0, word.length(), rect);
            int deltaY = (int) (fontMetrics.bottom / 2);
            if (word.charAt(0) == ' ') {
                // A single space gets a half-size canvas; cropToContent then finds no ink and
                // returns a square a quarter of the font size wide, which serves as the gap.
                bitmap = Bitmap.createBitmap(fontSize / 2, fontSize / 2, Bitmap.Config.ARGB_8888);
            }
            if (c[0] == 'y' || (c[0] == 'g' || c[0] == 'p' || c[0] == 'q')) {
                deltaY = (int) (-fontMetrics.descent / 3);
            } else if (c[0] == 'b' || c[0] == 'd' || c[0] == 'f' || c[0] == 'h' || c[0] == 'l' || c[0] == 'k') {
                deltaY = (int) (fontMetrics.descent / 2);
            } else if (c[0] == 'i') {
                deltaY = (int) (fontMetrics.descent / 2);
            } else if (c[0] == 'j') {

            } else if (c[0] == '，' || c[0] == '.' || c[0] == '、' || c[0] == '。' || c[0] == ',') {
                deltaY = fontMetrics.descent;
            }
            // rect.top is negative above the baseline, so the first form gives the full ink
            // height.
            int height = rect.top < 0 ? rect.bottom - rect.top : rect.bottom + rect.top;
            if (height - fontSize > 4) {// shrink the font when the glyph is more than 4px taller than the font size
                // Text size drops to three quarters and the bounds are measured again for the
                // width check below; a size of 40 becomes 30.
                textPaint.setTextSize(fontSize - (fontSize / 4));
                textPaint.getTextBounds(word, 0, word.length(), rect);
            }
            int textWidth = rect.left + rect.right;
            // For fontStyle 1 or 3, text wider than the font size gets a canvas twice its width;
            // size 40 and width 50 give a 100 by 80 canvas.
            if ((fontStyle == 1 || fontStyle == 3) && textWidth > fontSize) {
                bitmap = Bitmap.createBitmap(2 * textWidth, 2 * fontSize, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            // 设置画布的抗锯齿和位图过滤标志。
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            // The item is read as a WordInfo here, so every item passed in must be a WordInfo
            // instance.
            canvas.drawText(word, (float) fontSize, fontSize + ((WordInfo) info).getBaselineOffset(), textPaint);
            // An exception in cropping or flipping is printed and that word is left out, so the
            // result can hold fewer bitmaps than there are words.
            try {
                // Type 0 crops each glyph to its own ink; other types use the shared box from the
                // digit pass.
                if (info.getType() == 0) {
                    bitmap = cropToContent(bitmap);
                } else {
                    bitmap = cropToBounds(bitmap);
                }
                // The shift lines each cropped glyph up with E, whose ink height is bottoms[0] -
                // tops[0]; drawWords adds it after centering. Uppercase letters, digits and other
                // characters keep 0.
                int wordOffset = 0;
                if (c[0] >= 'a' && c[0] <= 'z') {
                    if (c[0] == 'y' || (c[0] == 'g' || c[0] == 'p' || c[0] == 'q')) {
                        int deltaH = bottoms[0] - tops[0];
                        int offsetH = bottoms[1] - tops[1];
                        int height1 = cropBottom - cropTop;
                        // Descenders also use the height of a (index 1). Example: E 30, a 20 and g
                        // 28 rows give (30 - 40 + 28) / 2 = 9.
                        wordOffset = (deltaH - offsetH * 2 + height1) / 2;
                    } else if (c[0] == 'b' || c[0] == 'd' || c[0] == 'f' || c[0] == 'h' || c[0] == 'l' || c[0] == 'k') {
                        int deltaH = bottoms[0] - tops[0];
                        int height1 = cropBottom - cropTop;
                        // Ascenders share E's rule: a b as tall as E, 30 rows, gets 0.
                        wordOffset = (deltaH - height1) / 2;
                    } else if (c[0] == 'i') {
                        int deltaH = bottoms[0] - tops[0];
                        int height1 = cropBottom - cropTop;
                        int offsetH = (bottoms[0] - tops[0] - height1) / 2;
                        wordOffset = offsetH;
                    } else if (c[0] == 'j') {
                        int deltaH = bottoms[0] - tops[0];
                        int offsetH = bottoms[2] - tops[2];
                        int height1 = cropBottom - cropTop;
                        // j uses the height of i (index 2) in place of a.
                        wordOffset = (deltaH - offsetH * 2 + height1) / 2;
                    } else {
                        int deltaH = bottoms[0] - tops[0];
                        int height1 = cropBottom - cropTop;
                        // Other lowercase letters move down by half their height gap to E: an x of
                        // 20 rows beside an E of 30 moves down 5.
                        wordOffset = (deltaH - height1) / 2;
                    }

                } else if (c[0] == '，' || c[0] == '.' || c[0] == '、' || c[0] == '。' || c[0] == ',') {
                    int deltaH = bottoms[0] - tops[0];
                    int height1 = cropBottom - cropTop;
                    // Punctuation uses the same rule, so a period 4 rows tall beside an E of 30
                    // moves down 13.
                    wordOffset = (deltaH - height1) / 2;
                }
                // The shift is added before the flip, and only after cropping has succeeded.
                wordOffsets.add(wordOffset);
                // Mirroring flips horizontally with filtering; the flipped copy replaces the
                // glyph.
                if (info.isMirrored()) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1, 1);   // 镜像水平翻转
                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmaps.add(result);
                } else {
                    bitmaps.add(bitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmaps;
    }

    /**
     * Turns the item's lengths into pixels by multiplying by scale, zoom and ratio and truncating,
     * then sizes the view by type and invalidates it. setInfo must have been called, and the type
     * code must match the item's class or the cast throws. Example: an interval of 2 with scale 3,
     * zoom 1 and ratio 1 gives a spacing of 6 px.
     */
    public void applyScale(float zoom, double ratio) {
        this.zoom = zoom;
        this.ratio = ratio;
        switch (info.getType()) {
            case 0: {
                WordInfo info = (WordInfo) this.info;
                wordSpacing = (int) ((info.getInterval()) * scale * this.zoom * ratio);
                oneWordWidth = (int) ((info.getOneWordWidth()) * scale * this.zoom * ratio);
                textSize = oneWordHeight = (int) ((info.getOneWordHeight()) * scale * this.zoom * ratio);
                words = info.getChars();
                // When isDian is set the cell size is rebuilt from getRxx and getRx: with getRxx
                // 1, getRx 3 and a height of 7, 2*1*7 + (3 - 2)*6 = 20, which scale 3 makes 60 px.
                if (info.isDian()) {
                    int lineHeight = info.getRxx();
                    int spaceBet = info.getRx();
                    int totalH = 2 * lineHeight * info.getOneWordHeight() + (spaceBet - 2 * lineHeight) * (info.getOneWordHeight() - 1);
                    int totalW = (int) ((2 * lineHeight * info.getOneWordWidth() + (spaceBet - 2 * lineHeight) * (info.getOneWordWidth() - 1)));
                    oneWordWidth = (int) (totalW * scale * this.zoom * ratio);
                    textSize = oneWordHeight = (int) (totalH * scale * this.zoom * ratio);
                }
                // updateLayout needs textSize, words and the cell size set first, since it renders
                // the glyphs from them.
                updateLayout();
                break;
            }
            case 1: {
                PicInfo info = (PicInfo) this.info;
                // decodeFile gives null for a path it cannot read; the method then returns without
                // invalidating.
                sourceBitmap = BitmapFactory.decodeFile(info.getPath());
                if (sourceBitmap != null) {
                    int width = sourceBitmap.getWidth();
                    int height = sourceBitmap.getHeight();
                    oneWordWidth = (int) (info.getOneWidth() * scale * this.zoom * ratio);
                    oneWordHeight = (int) (info.getOneHeight() * scale * this.zoom * ratio);
                    int MAX_HEIGHT = (int) (384 * this.zoom);
                    int MAX_WIDTH;
                    if (height > MAX_HEIGHT) {
                        MAX_WIDTH = MAX_HEIGHT * width / height;
                    }
                    // Below a unitScale of 15 the drawing size is divided by 2.35, so 100 becomes
                    // 42, while the layout params below use the undivided size.
                    if (PrintItem.unitScale < 15f) {
                        oneWordHeight = (int) (oneWordHeight / 2.35);
                        oneWordWidth = (int) (oneWordWidth / 2.35);
                    }
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(0, 0);
                    }
                    layoutParams.width = (int) (info.getOneWidth() * scale * this.zoom * ratio);
                    layoutParams.height = (int) (info.getOneHeight() * scale * this.zoom * ratio);
                    this.setLayoutParams(layoutParams);
                } else {
                    return;
                }
                break;
            }
            case 2:
            case 3: {
                DateTimeInfo info = (DateTimeInfo) this.info;
                wordSpacing = (int) ((info.getInterval()) * scale * this.zoom * ratio);
                oneWordWidth = (int) ((info.getOneWordWidth()) * scale * this.zoom * ratio);
                textSize = oneWordHeight = (int) ((info.getOneWordHeight()) * scale * this.zoom * ratio);
                words = info.getChars();
                updateLayout();
                break;
            }
            case 4: {
                SerialNumberInfo info = (SerialNumberInfo) this.info;
                wordSpacing = (int) ((info.getInterval()) * scale * this.zoom * ratio);
                oneWordWidth = (int) ((info.getOneWordWidth()) * scale * this.zoom * ratio);
                textSize = oneWordHeight = (int) ((info.getOneWordHeight()) * scale * this.zoom * ratio);
                words = info.getChars();
                updateLayout();
                break;
            }
            case 5:
            case 6: {
                CodePicInfo info = (CodePicInfo) this.info;
                oneWordHeight = (int) (info.getRealHeight() * scale * this.zoom * ratio);
                oneWordWidth = (int) (info.getRealWidth() * scale * this.zoom * ratio);
                codeContent = info.getContent();
                // A view without params gets new zero-sized ones, here and in the other branches,
                // before sizes are written.
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(0, 0);
                }
                // Directions 1 and 3 are quarter turns, so the view swaps width and height to fit
                // the rotated code drawn in onDraw.
                if (this.info.getDirection() == 0 || this.info.getDirection() == 2) {
                    layoutParams.width = oneWordWidth;
                    layoutParams.height = oneWordHeight;
                } else {
                    layoutParams.width = oneWordHeight;
                    layoutParams.height = oneWordWidth;
                }
                this.setLayoutParams(layoutParams);
                break;
            }
            case 7: {
                // Preview instances skip type 7 entirely. Its sizes leave out ratio, and the cell
                // width is a fixed 20.
                if (!preview) {
                    SectionInfo info = (SectionInfo) this.info;
                    sourceBitmap = loadBitmap(this.getContext(), R.mipmap.icon_section);
                    if (sourceBitmap != null) {
                        oneWordWidth = 20;
                        oneWordHeight = (int) (150 * scale * this.zoom);
                        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new ViewGroup.LayoutParams(0, 0);
                        }
                        layoutParams.width = (int) (info.getOneHeight() * scale * this.zoom);
                        layoutParams.height = (int) (info.getLength() * scale * this.zoom);
                        this.setLayoutParams(layoutParams);
                    }
                }
                break;
            }
        }
        invalidate();
    }

    public PrintItem getInfo() {
        return info;
    }

    public int getOneWordHeight() {
        return oneWordHeight;
    }

    public int getOneWordWidth() {
        return oneWordWidth;
    }

    public String[] getWords() {
        return words;
    }

    /**
     * Draws each word in opaque black on a canvas twice the font size square, without cropping,
     * for renderWords to measure. It resolves the typeface much like renderWords, but the name
     * match keeps only files ending in ttf, TTF, otf or ttc whose full name contains the item's
     * font name. Per word it appends a vertical shift to the given list; callers in this class
     * pass a fresh list.
     */
    public List<Bitmap> renderGlyphs(String[] words, int fontSize, PrintItem info, List<Integer> wordOffsets, int mode) {
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap result;
        Typeface font;
        font = Typeface.defaultFromStyle(TextStyles.toTypefaceStyle(fontStyle));
        if (this.useCustomFont) {
            if (fontIndex == 1) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.firstFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 2) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.secondFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 3) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.thirdFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 4) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.fourthFont, TextStyles.toTypefaceStyle(fontStyle));
            } else if (fontIndex == 5) {
                if (FontConfig.loaded)
                    font = Typeface.create(FontConfig.fifthFont, TextStyles.toTypefaceStyle(fontStyle));
            }
            if (fontIndex != 0 && fontIndex != 1 & fontIndex != 2 && fontIndex != 3 && fontIndex != 4 && fontIndex != 5) {
                String fontfamily = FontNames.getFileName(fontIndex);
                // Starts from the FontNames file name and replaces it with the first matching file
                // found in the Inkjet folder.
                if (fontIndex > 0 && info.getFontName() != null) {
                    File[] fonts = new File(android.os.Environment.getExternalStorageDirectory(), "/Inkjet").listFiles();
                    if (fonts != null) {
                        for (File fontName : fonts) {
                            if (fontName.getName().endsWith("ttf") || fontName.getName().endsWith("TTF") ||
                                    fontName.getName().endsWith("otf") || fontName.getName().endsWith("ttc")) {
                                if (fontName.getName().contains(info.getFontName())) {
                                    fontfamily = fontName.getName();
                                    break;
                                }
                            }
                        }
                    }
                    File file = new File(android.os.Environment.getExternalStorageDirectory(), "/Inkjet/" + fontfamily);
                    if (file.exists()) {
                        Typeface tt = Typeface.createFromFile(file);
                        font = Typeface.create(tt, TextStyles.toTypefaceStyle(fontStyle));
                    }
                }
            }
        }
        for (String word : words) {
            Paint textPaint = new Paint();
            char c[] = word.toCharArray();
            Bitmap bitmap = Bitmap.createBitmap(2 * fontSize, 2 * fontSize, Bitmap.Config.ARGB_8888);
            textPaint.setTextSize((float) fontSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(font);
            textPaint.setAntiAlias(true);
            // Opaque black is needed: measureBounds counts only dark pixels with enough alpha.
            textPaint.setColor(Color.argb(255, 0, 0, 0));
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            Rect rect = new Rect();
            textPaint.getTextBounds(word, 0, word.length(), rect);
            float startY = (float) (fontSize - fontMetrics.bottom / 1.4);
            int deltaY = 0;
            if (c[0] == 'y' || (c[0] == 'g' || c[0] == 'p' || c[0] == 'q')) {
                int descent = fontMetrics.descent;
                startY -= (float) descent;
                deltaY = -descent / 2;
            } else if (c[0] == 'b' || c[0] == 'd' || c[0] == 'f' || c[0] == 'h' || c[0] == 'l' || c[0] == 'k') {
                deltaY = (int) (fontMetrics.descent / 2);
            } else if (c[0] == 'i') {
                deltaY = (int) (fontMetrics.descent / 3);
            } else if (c[0] == 'j') {
                startY = (float) (fontSize - (fontSize / 7) - (fontMetrics.bottom / 2));
            } else if (c[0] == '，' || c[0] == '.' || c[0] == '、' || c[0] == '。' || c[0] == ',') {
                deltaY = -fontMetrics.descent;
            }
            int height = rect.top < 0 ? rect.bottom - rect.top : rect.bottom + rect.top;
            // Text taller than the font size drops to three quarters of it; the bounds are not
            // measured again.
            if (height > fontSize) {
                textPaint.setTextSize((float) (fontSize - fontSize / 4));
            }
            wordOffsets.add(deltaY);
            int textWidth = rect.left + rect.right;
            // For fontStyle 1 or 3 with text wider than the font size, the canvas becomes
            // textWidth by fontSize.
            if ((fontStyle == 1 || fontStyle == 3) && textWidth > fontSize) {
                bitmap = Bitmap.createBitmap(textWidth, fontSize, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // 设置画布的抗锯齿和位图过滤标志。
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            canvas.drawColor(Color.argb(0, 0, 0, 0));
            // getJiancu acts as a percent change to the text size: 20 gives a factor of 1.2, so
            // size 40 draws at 48. Both this and getBaselineOffset read the item as WordInfo.
            float wid = (((WordInfo) info).getJiancu()) / 100f + 1;
            if (wid != 1) {
                textPaint.setTextSize(fontSize * wid);
                textPaint.getTextBounds(word, 0, word.length(), rect);
                int newH = rect.top < 0 ? rect.bottom - rect.top : rect.bottom + rect.top;
                if (newH > startY && (c[0] < '0' || c[0] > '9') && (c[0] >= 'A')) {
                    char first = c[0];
                }
            }
            canvas.drawText(word, (float) fontSize, fontSize + ((WordInfo) info).getBaselineOffset(), textPaint);
            // Both branches flip the glyph when the item is mirrored, so the reference glyphs are
            // measured as they will appear.
            if (info.getType() == 0) {
                try {
                    if (((WordInfo) info).isMirrored()) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(-1, 1);   // 镜像水平翻转
                        result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmaps.add(result);
                    } else {
                        bitmaps.add(bitmap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    if (((WordInfo) info).isMirrored()) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(-1, 1);   // 镜像水平翻转
                        result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmaps.add(result);
                    } else {
                        bitmaps.add(bitmap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmaps;
    }

    /**
     * Builds a matrix from the item's size over sourceBitmap's size and applies it to the given
     * region. A height of exactly 300 takes a separate path: 300 / 2.35 truncates to 127, times
     * scale 3 gives 381 over the source height. Width always uses oneWidth / 2.35 times scale.
     * Below a zoom of 0.8 both factors are halved.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height, PicInfo info) {
        float scaleH;
        if (info.getOneHeight() == 300) {
            scaleH = (float) (((int) (info.getOneHeight() / 2.35)) * scale / (float) sourceBitmap.getHeight());
        } else {
            scaleH = (float) (info.getOneHeight() * scale * zoom / (float) sourceBitmap.getHeight());
        }
        float scaleW = (float) (((int) (info.getOneWidth() / 2.35)) * scale / (float) sourceBitmap.getWidth());
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        if (this.zoom < 0.8f) {
            matrix.setScale(scaleW * 0.5f, scaleH * 0.5f);
        } else {
            matrix.setScale(scaleW, scaleH);
        }
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizeBmp;
    }

    /**
     * Draws wordBitmaps in one row, each moved by its wordOffsets entry, rotated by direction
     * times 90 degrees around the top left corner and translated back into the view. Below a
     * unitScale of 15 the cell size shrinks by 2.35 and spacing halves, but the bitmaps keep their
     * size. Example: direction 2 with a row 120 wide and a height of 40 translates by (-120, -40),
     * so after the half turn the row again spans 0 to 120.
     */
    public final void drawWords(Canvas canvas, Paint paint, int wordWidth, int wordHeight, int wordSpacing, PrintItem info) {
        if (PrintItem.unitScale < 15f) {
            wordWidth = (int) (wordWidth / 2.35);
            wordHeight = (int) (wordHeight / 2.35);
            wordSpacing = wordSpacing / 2;
        }
        // n bitmaps need n - 1 spacings, as in updateLayout's width.
        int viewWidth = -wordSpacing;
        int rotate = this.info.getDirection();
        for (int i = 0; i < wordBitmaps.size(); i++) {
            // viewWidth is the row's width. It positions the row after a 180° or -90° turn.
            viewWidth += wordBitmaps.get(i).getWidth() + wordSpacing;
        }
        canvas.save();
        if (rotate != 0) {
            canvas.rotate(rotate * 90, 0, 0);
        }
        switch (rotate) {
            case 0:
                break;
            case 1:
                // A quarter turn puts the row's height to the left of the origin; shifting by
                // -wordHeight in the turned frame brings it back.
                canvas.translate(0, -wordHeight);//90
                break;
            case 2:
                canvas.translate(-viewWidth, -wordHeight);//180
                break;
            case 3:
                canvas.translate(-viewWidth, 0);//-90
                break;
        }
        int startX = 0;
        int height = wordHeight;
        int offsetH = 0;
        // Only these types carry a baseline offset; the casts follow the same type codes as
        // applyScale.
        if (info.getType() == 0) {
            WordInfo info1 = (WordInfo) info;
            offsetH = info1.getBaselineOffset();
        } else if (info.getType() == 2 || info.getType() == 3) {
            DateTimeInfo info2 = (DateTimeInfo) info;
            offsetH = info2.getBaselineOffset();
        } else if (info.getType() == 4) {
            SerialNumberInfo info3 = (SerialNumberInfo) info;
            offsetH = info3.getBaselineOffset();
        }
        for (int i = 0; i < wordBitmaps.size(); i++) {
            Bitmap bitmap = wordBitmaps.get(i);
            // Each bitmap is centered in the cell, then moved by the baseline offset and its own
            // shift. Example: cell 60, bitmap 40, baseline offset 0 and shift 5 give y = 15.
            float startY = (height - bitmap.getHeight()) / 2 + offsetH + wordOffsets.get(i);
            // The first bitmap takes no spacing before it; later ones are placed one spacing after
            // the previous right edge.
            if (i == 0) {
                // Directions 1 and 2 lift each glyph by 0.11 of the cell width, the same factor
                // updateLayout adds to a type 0 height.
                if (rotate == 0 || rotate == 3) {
                    canvas.drawBitmap(bitmap, startX, startY, paint);
                } else {
                    canvas.drawBitmap(bitmap, startX, (float) (startY - wordWidth * 0.11), paint);
                }
                startX += bitmap.getWidth();
            } else {
                if (rotate == 0 || rotate == 3) {
                    canvas.drawBitmap(bitmap, startX + wordSpacing, startY, paint);
                } else {
                    canvas.drawBitmap(bitmap, startX + wordSpacing, (float) (startY - wordWidth * 0.11), paint);
                }
                startX += bitmap.getWidth() + wordSpacing;
            }
        }
        canvas.restore();
    }

    /**
     * Thresholds each pixel on the sum of its color bytes: below 383 it becomes opaque black,
     * anything else transparent white. Alpha is not read, so a transparent pixel with dark color
     * bytes turns black. Example: gray 127 sums to 381 and turns black, gray 128 sums to 384 and
     * vanishes.
     */
    public Bitmap binarize(Bitmap bitmap) {
        int width = bitmap.getWidth();//获取位图的宽
        int height = bitmap.getHeight();//获取位图的高
        int[] pixels = new int[width * height];//通过位图的大小创建像素点数组
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                int pixel = pixels[index];
                int rgbSum = (pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff);
                if (rgbSum < (180 + 90 + 113)) {
                    pixels[index] = 0xff000000;
                } else {
                    pixels[index] = 0x00ffffff;
                }
            }
        }
        Bitmap resultBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return resultBitmap;
    }

    /**
     * Picks the font fields for the text types, renders their glyphs into wordBitmaps and
     * wordOffsets, and sizes the view: the row length runs along x for directions 0 and 2 and
     * along y for 1 and 3. Type 0 gets extra height of 0.11 of the cell width. Below a unitScale
     * of 15 the params are set back without new sizes.
     */
    public void updateLayout() {
        useCustomFont = false;
        double offset = 0;
        switch (info.getType()) {
            case 0: {
                useCustomFont = true;
                WordInfo info = (WordInfo) this.info;
                fontIndex = info.getFont();
                fontStyle = info.getFontType();
                offset = oneWordWidth * 0.11;
                break;
            }
            case 2:
            case 3: {
                useCustomFont = true;
                DateTimeInfo info = (DateTimeInfo) this.info;
                fontIndex = info.getFont();
                fontStyle = info.getFontType();
                break;
            }
            case 4: {
                useCustomFont = true;
                SerialNumberInfo info = (SerialNumberInfo) this.info;
                fontIndex = info.getFont();
                fontStyle = info.getFontType();
                break;
            }
        }
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(0, 0);
        }
        int vLen = 0;
        if (this.info.getType() == 0 ||
                this.info.getType() == 2 ||
                this.info.getType() == 3 ||
                this.info.getType() == 4) {
            // renderWords appends to wordOffsets, so it is cleared first to stay in step with the
            // new bitmaps.
            wordOffsets.clear();
            List<Bitmap> bitmaps = renderWords(textSize, words, wordSpacing, info);
            int totalWidth = 0;
            wordBitmaps.clear();
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                totalWidth += bitmap.getWidth() + wordSpacing;
                wordBitmaps.add(bitmap);
            }
            // n bitmaps carry n - 1 spacings: widths 20, 30 and 25 with spacing 6 give 93 - 6 =
            // 87. An empty result gives -wordSpacing.
            totalWidth = totalWidth - wordSpacing;
            vLen = totalWidth;
        } else if (this.info.getType() == 2 ||
                this.info.getType() == 3 ||
                this.info.getType() == 4) {
            vLen = (oneWordWidth / 2 + wordSpacing) * words.length;
        } else {
            vLen = (oneWordWidth + wordSpacing) * words.length;
        }
        int rotate = this.info.getDirection();
        if (rotate == 0 || rotate == 2) {
            if (PrintItem.unitScale >= 15f) {
                layoutParams.height = oneWordHeight + (int) offset;
                layoutParams.width = vLen;
            }
            this.setLayoutParams(layoutParams);
        } else if (rotate == 1 || rotate == 3) {
            if (PrintItem.unitScale >= 15f) {
                layoutParams.height = vLen;
                layoutParams.width = oneWordHeight + (int) offset;
            }
            this.setLayoutParams(layoutParams);
        } else {
            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * Draws the current item by type from the fields that applyScale and updateLayout prepared;
     * with no item set only the base image view draws.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.argb(255, 0, 0, 0));
        if (needsClear) {
            paint = new Paint();
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(mode);
            canvas.drawPaint(paint);
            needsClear = false;
            return;
        }
        // Anti-alias and bitmap filtering apply to everything drawn below.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (info != null) {
            switch (info.getType()) {
                case 0:
                case 2:
                case 3:
                case 4:
                    drawWords(canvas, paint, oneWordWidth, oneWordHeight, wordSpacing, info);
                    break;
                case 1: {
                    PicInfo info = (PicInfo) this.info;
                    if (sourceBitmap != null) {
                        // Scale factors take the source bitmap to the cell size; below a zoom of
                        // 0.8 they are multiplied by zoom again. The scaled copy replaces
                        // sourceBitmap, so the next draw starts from it.
                        float scaleH = (float) ((double) oneWordHeight / (float) sourceBitmap.getHeight());
                        float scaleW = (float) ((double) oneWordWidth / (float) sourceBitmap.getWidth());
                        Matrix matrix = new Matrix();
                        if (this.zoom < 0.8f) {
                            matrix.setScale(scaleW * zoom, scaleH * zoom);
                        } else {
                            matrix.setScale(scaleW, scaleH);
                        }
                        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                        Bitmap bitmap = sourceBitmap;
                        // Below a unitScale of 15 the copy is rescaled by scaleBitmap first; both
                        // paths end in binarize, so the picture shows as black and transparent.
                        if (PrintItem.unitScale < 15f) {
                            bitmap = scaleBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), info);
                            bitmap = binarize(bitmap);
                        } else {
                            bitmap = binarize(bitmap);
                        }
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                    }
                    break;
                }
                case 5:
                case 6: {
                    CodePicInfo info = (CodePicInfo) this.info;
                    if (this.info.getType() == 5) {
                        // Text sizes scale like the cell: 16 and 18 become 48 and 54 px at zoom 1
                        // and ratio 1. The code bitmap is rebuilt on every draw.
                        renderedBitmap = CodeBitmapFactory.createBarcode(getContext(), codeContent,
                                oneWordWidth,
                                oneWordHeight,
                                (info.isShowText()),
                                info.getCodeType(), (int) (16 * scale * zoom * ratio), (int) (18 * scale * zoom * ratio), 1);
                    } else {
                        // The dotted QR variant takes only the width and getPointNum.
                        if (!info.isPoint()) {
                            renderedBitmap = CodeBitmapFactory.createQrCode(codeContent, oneWordWidth, oneWordHeight, (info.getCodeType()), 1);
                        } else {
                            renderedBitmap = CodeBitmapFactory.createDotQrCode(codeContent, oneWordWidth, 1, info.getPointNum());
                        }
                    }
                    canvas.save();
                    // Same rotate and translate scheme as drawWords, with the cell's width and
                    // height in place of the row size.
                    int mAngle = this.info.getDirection();
                    if (mAngle != 0) {
                        canvas.rotate(mAngle * 90, 0, 0);
                    }
                    switch (mAngle) {
                        case 0:
                            break;
                        case 1:
                            canvas.translate(0, -oneWordHeight);//上左
                            break;
                        case 2:
                            canvas.translate(-oneWordWidth, -oneWordHeight);//左下
                            break;
                        case 3:
                            canvas.translate(-oneWordWidth, 0);//下右
                            break;
                    }
                    if (renderedBitmap != null) {
                        canvas.drawBitmap(renderedBitmap, 0, 0, paint);
                    }
                    canvas.restore();
                    break;
                }
                // The icon is scaled to getOneHeight by getLength times scale, without zoom or
                // ratio apart from the halving below 0.8, then thresholded; the result replaces
                // sourceBitmap.
                case 7: {
                    if (!preview) {
                        SectionInfo info = (SectionInfo) this.info;
                        if (sourceBitmap != null) {
                            float scaleH = (float) (info.getLength() * scale / (float) sourceBitmap.getHeight());
                            float scaleW = (float) (info.getOneHeight() * scale / (float) sourceBitmap.getWidth());
                            Matrix matrix = new Matrix();
                            if (this.zoom < 0.8f) {
                                matrix.setScale(scaleW * 0.5f, scaleH * 0.5f);
                            } else {
                                matrix.setScale(scaleW, scaleH);
                            }
                            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                            sourceBitmap = binarize(sourceBitmap);
                            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Only stores the item; applyScale must run after it for sizes and glyphs to follow.
     */
    public void setInfo(PrintItem info) {
        this.info = info;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Used when inflating from layout: no preview, a one-entry empty word list and zero sizes
     * until applyScale runs.
     */
    public FreedonDrawImageView(Context context, AttributeSet set) {
        super(context, set);
        needsClear = false;
        oneWordWidth = 0;
        oneWordHeight = 0;
        wordSpacing = 0;
        textSize = 0;
        words = new String[]{""};
        wordBitmaps = new ArrayList<>();
        wordOffsets = new ArrayList<>();
    }

    /**
     * Same defaults as the two-argument form, with a default style attribute.
     */
    public FreedonDrawImageView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        needsClear = false;
        oneWordWidth = 0;
        oneWordHeight = 0;
        wordSpacing = 0;
        textSize = 0;
        words = new String[]{""};
        wordBitmaps = new ArrayList<>();
        wordOffsets = new ArrayList<>();
    }

    public void setInterval(int i) {}

    public void setMode(int i) {}
}
