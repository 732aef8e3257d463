/*
 * Section divider item with its own oneWidth, oneHeight and length fields. It does not override
 * measure, so the base measure works from whatever realWidth and realHeight were set directly.
 */
package com.obbevo.baselib.bean;

/**
 * A section divider (type 7): the printer cuts the label at its right edge. The editor draws it
 * oneHeight wide and length tall, in dots.
 */
public class SectionInfo extends PrintItem {
    public int oneWidth;
    public int oneHeight;
    /**
     * Defaults to 180 dots until set.
     */
    public int length = 180;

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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
