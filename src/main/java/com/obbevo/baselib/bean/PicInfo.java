/*
 * Picture item whose printed size is fixed by oneWidth and oneHeight rather than computed from its
 * content.
 */
package com.obbevo.baselib.bean;

/** A picture item (type 1): the image file in path, printed at oneWidth x oneHeight dots. */
public class PicInfo extends PrintItem {
    public int oneWidth;
    public int oneHeight;
    /** Width over height of the source image. */
    public double scale;

    public int getOneWidth() {
        return oneWidth;
    }

    public void setOneWidth(int oneWidth) {
        this.oneWidth = oneWidth;
    }

    public int getOneHeight() {
        return oneHeight;
    }

    public void setOneHeight(int oneHeight) {
        this.oneHeight = oneHeight;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Copies the fixed dot size into realWidth and realHeight before calling the base measure,
     * which reads them to derive the pixel size; calling super first would scale the old values.
     */
    @Override
    public void measure() {
        realWidth = oneWidth;
        realHeight = oneHeight;
        super.measure();
    }
}
