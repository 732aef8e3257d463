/*
 * Converts between byte arrays, hex text and little-endian integers, and builds command frames and
 * 1-bit packed raster rows. buildFrame assembles a frame as hex text, logs it, and converts it
 * with hexToBytes. Both packing methods first transpose the pixel matrix, so each packed row comes
 * from one input column. They then put eight 0/1 pixels into each byte, with the lowest index in
 * bit 0.
 */
package app.render;

import app.util.DebugLog;

import java.lang.reflect.Array;

public class ByteUtils {

    /**
     * Gives two lower-case hex digits per byte, e.g. {0x0A, 0xFF} becomes 0aff; null or empty
     * input returns null, not an empty string.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Writes "0x..," entries to the log, breaking after every 570 bytes and at the end, and
     * returns the last line.
     */
    public static String toHexLog(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b != null && b.length > 0) {
            int i = 0;
            for (byte value : b) {
                String hex = Integer.toHexString(value & 0xff);
                sb.append("0x");
                if (hex.length() < 2) {
                    sb.append("0");
                }
                sb = sb.append(hex).append(",");

                i++;
                // The i < b.length test skips a flush on the final byte, so an array whose length
                // is a multiple of 570 ends with one full chunk logged below rather than an empty
                // line.
                if ((i > 0 && (i % 570 == 0)) && i < b.length) {
                    DebugLog.e(sb.toString());
                    sb = new StringBuilder("");
                }
            }
            DebugLog.e(sb.toString());
            DebugLog.e(b.length + "");
            DebugLog.e(sb.toString().length() + "");
            return sb.toString();
        }
        return null;
    }

    public static int readUInt16Le(byte[] data) {
        // Reads the first two bytes as an unsigned little-endian value, e.g. {0x34, 0x12} gives
        // 0x1234 (4660).
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    public static int readUInt16LeAt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    public static int readUInt32LeAt(byte[] data, int offset) {
        // Byte offset+3 lands in the sign bit, so a value of 0x80 or more there gives a negative
        // int.
        return ((data[offset] & 0xFF) |
                ((data[offset + 1] & 0xFF) << 8) |
                ((data[offset + 2] & 0xFF) << 16) |
                ((data[offset + 3] & 0xFF) << 24));
    }

    /**
     * Hex字符转byte
     */
    public static byte hexCharToByte(char c) {
        // Accepts only 0-9 and upper-case A-F; any other character makes indexOf return -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    public static byte[] buildFrame(String code) {
        return buildFrame(code, "00","00");
    }

    public static byte[] buildFrame(String code, String data) {
        return buildFrame(code, data,"00");
    }

    /**
     * Frame layout in hex is 55AA, the from byte, a two-byte little-endian length, code, a 00
     * byte, data, then FFA8. The length is the data byte count plus four, which covers everything
     * after the length field when code is one byte; e.g. buildFrame("01") gives bytes 55 AA 00 05
     * 00 01 00 00 FF A8.
     */
    public static byte[] buildFrame(String code, String data,String from) {

        String head = "55AA" + from;
        data = head + toHexString(uInt16ToBytesLe(data.length() / 2 + 4)) + code + "00" + data + "FFA8";
        String s = "code:" + code + "  Len :" + data.toString().length() / 2 + "\tdata:" + data;
        DebugLog.d(s);
        // The spaced copy is only for the log; the returned bytes come from the unspaced data.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length() / 2; i++) {
            sb.append(data.substring(2 * i, 2 * i + 2));
            sb.append(" ");
        }
        DebugLog.d("\tdata:" + sb.toString());
        return hexToBytes(data);
    }

    /**
     * 根据位图像素打包
     */
    public static byte[] packBitRows(byte[][] arrayData) {
        logMatrix(arrayData);
        // After transposing, each row holds one input column, so len below is the input's row
        // count.
        arrayData = transposeMatrix(arrayData);
        logBitMatrix(arrayData);
        int len = arrayData[0].length;
        int i = len % 8;
        int b;
        // b is len divided by 8, rounded up; e.g. len 10 gives b 2 with i 2 leftover bits.
        if (i == 0) {
            b = len / 8;
        } else {
            b = len / 8 + 1;
        }
        byte[] bytePack = new byte[arrayData.length * b];
        for (int j = 0; j < arrayData.length; j++) {
            for (int k = 0; k < b; k++) {
                if (k == b - 1 && i != 0) {
                    // 最后一个不满8位的字节
                    for (int l = 0; l < i; l++) {
                        // Uses |= on the zero-filled new array; for len 10 the last byte gets
                        // elements 8 and 9 in bits 0 and 1, and its upper six bits stay 0.
                        bytePack[j * b + k] |= arrayData[j][k * 8 + l] << l & ~0;
                    }
                } else {
                    // Each value should be 0 or 1, since it is shifted into its own bit and ORed.
                    bytePack[j * b + k] =
                            (byte) (arrayData[j][k * 8 + 7] << 7
                                    | arrayData[j][k * 8 + 6] << 6
                                    | arrayData[j][k * 8 + 5] << 5
                                    | arrayData[j][k * 8 + 4] << 4
                                    | arrayData[j][k * 8 + 3] << 3
                                    | arrayData[j][k * 8 + 2] << 2
                                    | arrayData[j][k * 8 + 1] << 1
                                    | arrayData[j][k * 8 + 0] & ~0);
                }
            }
        }
        return bytePack;
    }

    public static byte[] packBitRowsFixed(byte[][] byteArrayFixed) {
        // Rows are always 152 bits (19 bytes) whatever the input size, so the output is 19 bytes
        // per input column.
        int outWidth = 152;
        int fixedHeightBits = outWidth;
        byte[][] arrayData = transposeClamped(byteArrayFixed);
        int b = fixedHeightBits / 8; // 19
        byte[] bytePack = new byte[arrayData.length * b];
        for (int j = 0; j < arrayData.length; j++) {
            for (int k = 0; k < b; k++) {
                bytePack[j * b + k] = (byte)(
                        arrayData[j][k*8+7] << 7
                                | arrayData[j][k*8+6] << 6
                                | arrayData[j][k*8+5] << 5
                                | arrayData[j][k*8+4] << 4
                                | arrayData[j][k*8+3] << 3
                                | arrayData[j][k*8+2] << 2
                                | arrayData[j][k*8+1] << 1
                                | arrayData[j][k*8+0] & ~0);
            }
        }
        return bytePack;
    }

    /**
     * Hex字符串转byte
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // Null or empty input returns null, and an odd-length string drops its last character.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
        }
        return result;
    }


    //记录灰度矩阵尺寸
    public static void logMatrix(byte[][] arrayData) {
        DebugLog.e("w:" + arrayData.length + "  h: " + arrayData[0].length);
        StringBuffer sb;
        for (int h = 0; h < arrayData.length; h++) {
            sb =new StringBuffer();
            for (int w = 0; w < arrayData[h].length; w++) {
                sb.append(arrayData[h][w]);
            }
        }
    }

    //记录位图矩阵尺寸
    public static void logBitMatrix(byte[][] arrayData) {
        DebugLog.e("w:" + arrayData.length + "  h: " + arrayData[0].length);
        StringBuffer sb;
        for (int h = 0; h < arrayData.length; h++) {
            sb =new StringBuffer();
            for (int w = 0; w < arrayData[h].length; w++) {

                if (arrayData[h][w] == 1) {
                    sb.append("-");
                } else {
                    sb.append(arrayData[h][w]);
                }
            }
        }
    }


    //二维数组转置
    public static byte[][] transposeMatrix(byte[][] arrayData) {
        int ha = arrayData.length;
        int wa = arrayData[0].length;
        // Builds a byte[wa][ha] array, so a 3x5 input yields a 5x3 result; all rows are taken to
        // be as long as the first, and an empty outer array fails at arrayData[0].
        byte[][] transposMatrix = (byte[][]) Array.newInstance(byte.class, wa, ha);

        for (int i = 0; i < ha; i++) {
            for (int j = 0; j < wa; j++) {
                transposMatrix[j][i] = arrayData[i][j];
            }
        }
        return transposMatrix;
    }




    public static byte[][] transposeClamped(byte[][] in) {
        int heightPx = 150;
        int outWidth = 152;
        int ha = in.length;
        int wa = in[0].length;
        // Output rows are always 152 long and only the first 150 input rows are copied, so indices
        // 150 and 151, and any past the input's row count, stay 0.
        byte[][] out = (byte[][]) Array.newInstance(byte.class, wa, outWidth);
        for (int i = 0; i < ha && i < heightPx; i++) {
            for (int j = 0; j < wa; j++) {
                out[j][i] = in[i][j];
            }
        }
        return out;
    }

    public static byte[] uInt16ToBytesLe(int value) {
        // Keeps only the low 16 bits, low byte first; e.g. 0x1234 becomes {0x34, 0x12}.
        byte[] b = new byte[2];
        b[1]= (byte) ((value >> 8) & 0xFF);
        b[0]= (byte) (value & 0xFF);
        return b;
    }

    public static byte[] uInt32ToBytesLe(int value) {
        byte[] b = new byte[4];
        b[3]= (byte) ((value >> 24) & 0xFF);
        b[2]= (byte) ((value >> 16) & 0xFF);
        b[1]= (byte) ((value >> 8) & 0xFF);
        b[0]= (byte) (value & 0xFF);
        return b;
    }



}
