/*
 * Turns content into black-on-white ARGB_8888 bitmaps in three ways. Code 128 is drawn column by
 * column onto a canvas. A plain QR code is copied pixel by pixel from zxing's scaled BitMatrix. A
 * dotted QR code is drawn as circles from zxing's raw module grid. The methods share no state. The
 * QR methods return null on WriterException, while createBarcode has no catch, so an encoding
 * failure escapes as an exception.
 */
package lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.HashMap;
import java.util.Map;

/** Black on white code bitmaps, encoded with zxing. codeType names the kind and is not read. */
public class CodeBitmapFactory {

    /**
     * Code 128 stretched to width, with margin modules of quiet zone on each side. With showText
     * the content is written under the bars in a band textHeight tall.
     */
    public static Bitmap createBarcode(Context context, String content, int width, int height, boolean showText, String codeType, int textSize, int textHeight, int margin) {
        // One boolean per module, true for a dark bar, with no quiet zone of its own.
        boolean[] code = new Code128Writer().encode(content);
        // Total modules across the bitmap: the code plus margin quiet modules on each side.
        int modules = code.length + 2 * margin;
        // With showText, the bars stop textHeight pixels above the bottom to leave the band for
        // the text.
        int barHeight = showText ? height - textHeight : height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int x = 0; x < width; x++) {
            // Maps each pixel column to a module by integer scaling, then removes the left margin.
            // With 90 code modules and margin 5 (100 modules) across 200 px, x = 13 gives 1300 /
            // 200 = 6, minus 5, which is code module 1. When width is not a multiple of modules,
            // some modules get one pixel more than others.
            int m = x * modules / width - margin;
            // Columns that fall in either margin map outside 0..code.length-1 and stay white.
            if (m >= 0 && m < code.length && code[m]) {
                canvas.drawRect(x, 0, x + 1, barHeight, paint);
            }
        }
        if (showText) {
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text is centred, with its baseline at height minus descent so that descenders end at
            // the bottom edge.
            canvas.drawText(content, width / 2f, height - paint.descent(), paint);
        }
        return bitmap;
    }

    /** Null when the content cannot be encoded. */
    public static Bitmap createQrCode(String content, int width, int height, String codeType, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN is a count of quiet-zone modules that zxing adds around the code before scaling
        // it into the requested size.
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            // zxing scales to at least width x height. If the code needs more pixels than that,
            // the matrix is larger, and the loop below copies only its top-left width x height.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A QR code of size x size whose dark modules are round dots, dotSize / 2 of a module across
     * (at most a whole module). Null when the content cannot be encoded.
     */
    public static Bitmap createDotQrCode(String content, int size, int margin, int dotSize) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // Encoder.encode returns the bare module grid at error-correction level L, with no
            // quiet zone and no scaling, so the margin and the pixel size are applied by hand
            // below.
            ByteMatrix matrix = Encoder.encode(content, ErrorCorrectionLevel.L, hints).getMatrix();
            // Pixel size of one module, margins included. Size 250 with a 21-module code and
            // margin 2 gives 250 / 25 = 10.
            float cell = size / (float) (matrix.getWidth() + 2 * margin);
            // dotSize 2 gives radius cell / 2, a dot exactly one module wide. dotSize 1 gives cell
            // / 4, half a module across. Larger values are capped at cell / 2.
            float radius = Math.min(cell / 2, cell * dotSize / 4);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // In the ByteMatrix, 1 marks a dark module; every other value leaves the cell
                    // white.
                    if (matrix.get(x, y) == 1) {
                        // Centres are offset by the margin plus half a cell. With cell 10 and
                        // margin 2, module (0, 0) is centred at (25, 25).
                        canvas.drawCircle((x + margin + 0.5f) * cell, (y + margin + 0.5f) * cell, radius, paint);
                    }
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
